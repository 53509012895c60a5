/*
 * Robolectric tests of the launch screen. The first checks that start signs in, shares the default
 * preferences and lists the two test groups in database order. The second checks that a tapped row
 * passes the group's key and name to GroupActivity, then walks the exit: the first back press
 * shows the loaded ad, the second opens the exit dialog, and its Exit finishes the activity.
 */
package ssdn.shrianandpur.satsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startSignsInAndListsTheGroups() {
        SplashActivity splash = App.start();
        assertSame(PreferenceManager.getDefaultSharedPreferences(splash), ExitAdHelper.prefs);
        assertNotNull(splash.user);
        ListView groups = splash.findViewById(R.id.lvGroups);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Morning Satsang", groups.getAdapter().getItem(0));
        assertEquals("Evening Bhajan", groups.getAdapter().getItem(1));
    }

    @Test
    public void aTappedGroupOpensAndBackOffersTheExitDialog() {
        SplashActivity splash = App.start();
        ListView groups = splash.findViewById(R.id.lvGroups);
        groups.performItemClick(null, 1, 0);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        // The key arrives as the string "1", not as a row position.
        assertEquals("1", intent.getStringExtra("GrpIndex"));
        assertEquals("Evening Bhajan", intent.getStringExtra("Group_Name"));

        splash.onBackPressed(); // the first exit shows the loaded ad instead
        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Exit sets exitApp before pressing back, so the press reaches super.onBackPressed and
        // finishes the activity.
        dialog.findViewById(R.id.tvExit).performClick();
        assertTrue(splash.isFinishing());
    }
}
