/*
 * Starts the app: onCreate stores the default preferences in ExitAdHelper, puts the database root
 * in the static rootRef and begins an anonymous sign-in, whose listener later calls
 * proceedAfterSignIn. That method starts the ad load and registers two database listeners that
 * answer independently. The first copies the exit dialog's message, share link and two other-app
 * entries into ExitAdHelper's static fields. The second fills the group list and wires each row to
 * GroupActivity. An empty list or a cancelled read shows ExitAdHelper's retry dialog instead.
 */
package ssdn.shrianandpur.satsang;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The launcher: signs in anonymously, reads the exit dialog's texts and lists the groups. A tapped
 * group opens GroupActivity.
 */
public class SplashActivity extends AppCompatActivity {

    /** The database root, shared by every screen. */
    static DatabaseReference rootRef;
    FirebaseAuth auth;
    /**
     * Stays null until SplashSignInListener has run; HomeTest expects it to be set once App.start
     * returns.
     */
    FirebaseUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Kept static so that code outside this activity reads and writes the same preferences;
        // the tests also take the ad counters from here.
        ExitAdHelper.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // GroupActivity and the tests reach the database through this static field, so this
        // activity has to have run first.
        rootRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        // SplashSignInListener sets user and calls proceedAfterSignIn once signed in.
        auth.signInAnonymously().addOnCompleteListener(new SplashSignInListener(this));
    }

    /**
     * Called only after sign-in completes, so both reads below run as the signed-in user. Their
     * answers may arrive in either order.
     */
    final void proceedAfterSignIn() {
        ExitAdHelper.loadInterstitialAd(this);
        // Each text field falls back to "" through textOf, and each visibility flag falls back to
        // 0 in the same way.
        rootRef.a("02_SSDN/ExitInfo").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ExitAdHelper.message = textOf(snapshot, "message");
                ExitAdHelper.shareLink = textOf(snapshot, "shareLink");
                ExitAdHelper.visibleOtherApp1 = snapshot.a("visibleOtherApp1").a() ? snapshot.a("visibleOtherApp1").a(Integer.class) : 0;
                ExitAdHelper.imgUrlOtherApp1 = textOf(snapshot, "imgUrlOtherApp1");
                ExitAdHelper.titleOtherApp1 = textOf(snapshot, "titleOtherApp1");
                ExitAdHelper.detailOtherApp1 = textOf(snapshot, "detailOtherApp1");
                ExitAdHelper.linkOtherApp1 = textOf(snapshot, "linkOtherApp1");
                ExitAdHelper.visibleOtherApp2 = snapshot.a("visibleOtherApp2").a() ? snapshot.a("visibleOtherApp2").a(Integer.class) : 0;
                ExitAdHelper.imgUrlOtherApp2 = textOf(snapshot, "imgUrlOtherApp2");
                ExitAdHelper.titleOtherApp2 = textOf(snapshot, "titleOtherApp2");
                ExitAdHelper.detailOtherApp2 = textOf(snapshot, "detailOtherApp2");
                ExitAdHelper.linkOtherApp2 = textOf(snapshot, "linkOtherApp2");
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        rootRef.a("02_SSDN/GroupInfo").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // These are parallel lists: adapter row i shows groupNames.get(i), and its click
                // sends groupIndices.get(i), which is the child's key.
                final ArrayList<String> groupIndices = new ArrayList<>();
                final ArrayList<String> groupNames = new ArrayList<>();
                // Rows follow the snapshot's child order. A child without Group_Name is still
                // listed, with an empty row.
                for (DataSnapshot group : snapshot.e()) {
                    groupIndices.add(group.getKey());
                    groupNames.add(textOf(group, "Group_Name"));
                }
                // With no groups, the retry dialog is shown and the adapter is never set.
                if (groupIndices.size() == 0) {
                    ExitAdHelper.showRetryDialog(SplashActivity.this);
                    return;
                }
                ListView groupList = (ListView) findViewById(R.id.lvGroups);
                groupList.setAdapter(new ArrayAdapter<>(SplashActivity.this, android.R.layout.simple_list_item_1, groupNames));
                groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(SplashActivity.this, GroupActivity.class);
                        // The key is sent rather than the row position. For example, row 1 of the
                        // test data sends "1" with "Evening Bhajan".
                        intent.putExtra("GrpIndex", groupIndices.get(position));
                        intent.putExtra("Group_Name", groupNames.get(position));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read is handled like an empty group list.
                ExitAdHelper.showRetryDialog(SplashActivity.this);
            }
        });
    }

    // A missing child reads as "".
    private static String textOf(DataSnapshot snapshot, String name) {
        return snapshot.a(name).a() ? snapshot.a(name).a(String.class) : "";
    }

    @Override
    public void onBackPressed() {
        // The exit dialog's Exit sets exitApp before it presses back.
        if (ExitAdHelper.exitApp) super.onBackPressed();
        else ExitAdHelper.showExitDialog(this);
    }
}
