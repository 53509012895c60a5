// Stand-in for the Firebase Realtime Database: an in-memory JSON tree, loaded once from the
// sample data in stubs/database.json. Children come in key order as the server gives them:
// integer keys first, numerically, then the others.
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String x, String y) {
            boolean xInt = isIntegerKey(x), yInt = isIntegerKey(y);
            if (xInt && yInt) return Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
            if (xInt != yInt) return xInt ? -1 : 1;
            return x.compareTo(y);
        }
    };

    private static FirebaseDatabase instance;

    private Map<String, Object> root; // null when the sample data can't be read

    private FirebaseDatabase() {
        try {
            File file = new File("stubs/database.json");
            root = toTree(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // root stays null, so every read fails
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    boolean loaded() {
        return root != null;
    }

    Object get(String path) {
        return find(root, path);
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        Map<String, Object> node = root;
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            if (names[i].isEmpty()) continue;
            Object child = node.get(names[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>(KEY_ORDER);
                node.put(names[i], child);
            }
            node = (Map<String, Object>) child;
        }
        // Removing a last child leaves its parent as an empty map that still reads as present,
        // whereas Firebase drops empty nodes.
        if (value == null) node.remove(names[names.length - 1]);
        else node.put(names[names.length - 1], value);
    }

    static Object find(Object node, String path) {
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    private static boolean isIntegerKey(String key) {
        // Allows at most nine digits, so keys from 1000000000 to 2147483647 sort as strings here,
        // while Firebase sorts every 32-bit integer key numerically.
        return key.matches("0|-?[1-9][0-9]{0,8}");
    }

    private static Map<String, Object> toTree(JSONObject json) throws Exception {
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) value = toTree((JSONObject) value);
            if (value != JSONObject.NULL) node.put(key, value);
        }
        return node;
    }
}
