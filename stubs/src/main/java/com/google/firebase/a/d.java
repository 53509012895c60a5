// Stand-in for Firebase Storage's StorageReference: a file under stubs/storage/.
package com.google.firebase.a;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public final class d {

    private final File file;

    d(File file) {
        this.file = file;
    }

    /** The child at the given relative path. */
    public d a(String path) {
        return new d(new File(file, path));
    }

    /** The download Uri of this file: a file:// Uri, or a failure when the file is absent. */
    public Task<Uri> a() {
        if (!file.isFile()) return Tasks.forException(new FileNotFoundException(file.getPath()));
        return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
    }
}
