/*
 * Robolectric tests of GroupActivity and VideoActivityNew against the test database. They cover
 * the grid's order, colours and group image, empty and unnamed groups, a tapped cell, playback
 * labels and controls, the end of a video, and failures and errors. openVideo builds
 * VideoActivityNew with a CurrentItemIndex after openGroup has filled ExitAdHelper.groupItems, so
 * the index refers to that list. recordingPlayer builds a proxy of d that captures the listeners
 * the activity registers and returns a fixed position and total.
 */
package ssdn.shrianandpur.satsang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupAndVideoTest {

    /**
     * These are group 1's vids in the test database; opening the group must write one of them as
     * Group_Img.
     */
    private static final List<String> EVENING_VIDS = Arrays.asList("eveVid00001", "eveVid00002", "eveVid00003");

    @Test
    public void groupGridShowsWatchedItemsFirstInBlackAndWritesTheGroupImage() {
        App.start();
        // Marks the third evening video watched, so it should lead the grid.
        ExitAdHelper.prefs.edit().putBoolean("WatchedeveVid00003", true).commit();
        // Clears Group_Img first, so the value read at the end can only have been written by
        // opening the group.
        SplashActivity.rootRef.a("02_SSDN/GroupInfo/1/Group_Img").a((Object) null);
        GroupActivity group = App.openGroup(1);

        GridView grid = group.findViewById(R.id.gvGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // The watched first cell is drawn black and the unwatched second one blue.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Closing Kirtan", ((TextView) first.findViewById(R.id.tvGameNameGI)).getText().toString());
        assertEquals("20:05", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.tvGameNameGI)).getCurrentTextColor());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(Color.BLUE, ((TextView) second.findViewById(R.id.tvGameNameGI)).getCurrentTextColor());
        assertTrue(EVENING_VIDS.contains(App.read("02_SSDN/GroupInfo/1/Group_Img")));
    }

    @Test
    public void aGroupWithoutItemsOffersRetryAndOneWithoutNameCloses() {
        App.start();
        // Group "7" gives no items, so the retry dialog shows. An intent without Group_Name
        // instead toasts "Nothing Found" and finishes at once.
        Intent empty = new Intent().putExtra("GrpIndex", "7").putExtra("Group_Name", "No Such Group");
        Robolectric.buildActivity(GroupActivity.class, empty).setup();
        App.run(1000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        GroupActivity unnamed = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("GrpIndex", "1")).setup().get();
        assertEquals("Nothing Found", ShadowToast.getTextOfLatestToast());
        assertTrue(unnamed.isFinishing());
    }

    @Test
    public void aTappedCellOpensItsVideo() {
        GroupActivity group = App.openGroup(0);
        ((GridView) group.findViewById(R.id.gvGrid)).performItemClick(null, 1, 0);
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(VideoActivityNew.class.getName(), intent.getComponent().getClassName());
        // The extra is the tapped position, used as an index into ExitAdHelper.groupItems.
        assertEquals(1, intent.getIntExtra("CurrentItemIndex", -1));
    }

    private static VideoActivityNew openVideo(int index) {
        App.openGroup(0); // group "0" keeps the database order
        return Robolectric.buildActivity(VideoActivityNew.class, new Intent().putExtra("CurrentItemIndex", index)).setup().get();
    }

    @Test
    public void videoPlaysFromItsStartTimeWithMovingLabels() {
        VideoActivityNew video = openVideo(1);
        assertEquals("Satsang Part 2\nSecond morning", ((TextView) video.findViewById(R.id.tvAlarmTitle)).getText().toString());
        assertEquals("Next \nSatsang Part 3", ((TextView) video.findViewById(R.id.ivVidNextText)).getText().toString());

        App.run(3000);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivVidPlayPause).getVisibility());
        int second = ((SeekBar) video.findViewById(R.id.seekBar2)).getProgress();
        // Item 1 starts at 30 s, so after 3 s of looper time the bar reads 31 to 34. The end label
        // shows 120 − s, so at 32 s the labels read "00:32" and "01:28".
        assertTrue("starts at StartTime 30 s: " + second, second >= 31 && second <= 34);
        assertEquals(String.format("00:%02d", second), ((TextView) video.findViewById(R.id.tvSTime)).getText().toString());
        assertEquals(String.format("01:%02d", 60 - second), ((TextView) video.findViewById(R.id.tvETime)).getText().toString());
    }

    @Test
    public void videoControlsPauseSeekGoFullscreenAndClose() {
        VideoActivityNew video = openVideo(0);
        App.run(1000);
        video.findViewById(R.id.ivVidPlayPause).performClick();
        assertEquals("Video Paused !", ShadowToast.getTextOfLatestToast());
        assertFalse(video.player.d());
        video.findViewById(R.id.ivVidPlayPause).performClick();
        assertEquals("Playing ...", ShadowToast.getTextOfLatestToast());

        SeekBar seekBar = video.findViewById(R.id.seekBar2);
        // The bar counts seconds, so releasing it at 90 should seek to 90 000 or later.
        seekBar.setProgress(90);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        App.run(100);
        assertTrue(video.player.e() >= 90000);

        video.findViewById(R.id.ivVidFulSize).performClick();
        // While fullscreen, back only leaves fullscreen; the close button is what finishes the
        // screen.
        video.onBackPressed();
        assertFalse(video.isFinishing());
        assertFalse(video.fullscreen);
        video.findViewById(R.id.ivVidClose).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void theEndMarksTheVideoWatchedAndOpensTheNextWrappingToTheFirst() {
        VideoActivityNew video = openVideo(2);
        assertEquals("Next \nSatsang Part 1", ((TextView) video.findViewById(R.id.ivVidNextText)).getText().toString());
        // 125 s runs past the end of the 120 s item. The item is then stored as "Watched" + its
        // VID, and the next index opens; index 2 is the last of three, so it wraps to 0.
        App.run(125000);
        assertTrue(ExitAdHelper.prefs.getBoolean("WatchedmornVid0003", false));
        Intent next = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("CurrentItemIndex", -1));

        // An index past the end of the list finishes the activity at once.
        VideoActivityNew pastTheEnd = Robolectric.buildActivity(VideoActivityNew.class, new Intent().putExtra("CurrentItemIndex", 3)).setup().get();
        assertTrue(pastTheEnd.isFinishing());
    }

    @Test
    public void serviceFailuresOfferRecoveryAndRequestOneInitialisesAgain() {
        VideoActivityNew video = openVideo(0);
        App.run(1000);
        // SERVICE_MISSING leads, through the dialog's positive button, to a market activity for
        // result with request code 1. SERVICE_DISABLED leads to the app details settings.
        video.a(c.SERVICE_MISSING);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.run(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult recovery = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(1, recovery.requestCode);
        assertEquals("market://details?id=com.google.android.youtube", recovery.intent.getDataString());

        video.a(c.SERVICE_DISABLED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.run(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(video).getNextStartedActivityForResult().intent.getAction());

        d first = video.player;
        // A result for request 1 makes the activity initialise again, so video.player becomes a
        // different object.
        video.onActivityResult(1, Activity.RESULT_OK, null);
        App.run(1000);
        assertNotNull(video.player);
        assertNotSame(first, video.player);
    }

    @Test
    public void otherFailuresAndErrorsBeforeLoadingOpenTheStandalonePlayer() {
        VideoActivityNew video = openVideo(0);
        // NETWORK_ERROR starts the vnd.youtube: URI for the item's VID and finishes the screen.
        video.a(c.NETWORK_ERROR);
        assertEquals("vnd.youtube:mornVid0001", shadowOf(video).getNextStartedActivity().getDataString());
        assertTrue(video.isFinishing());

        ExitAdHelper.loadingAd = false;
        // Item 0 is copied with an empty VID and appended as index 3, so the URI ends right after
        // the scheme.
        HashMap<String, String> unplayable = new HashMap<>(ExitAdHelper.groupItems.get(0));
        unplayable.put("VID", "");
        ExitAdHelper.groupItems.add(unplayable);
        VideoActivityNew broken = Robolectric.buildActivity(VideoActivityNew.class, new Intent().putExtra("CurrentItemIndex", 3)).setup().get();
        App.run(1000);
        assertEquals("vnd.youtube:", shadowOf(broken).getNextStartedActivity().getDataString());
        assertTrue(broken.isFinishing());
    }

    // A player that records its listeners, at 1:02:05 of a two-hour video.
    private static d recordingPlayer(final Map<Class<?>, Object> listeners) {
        return (d) Proxy.newProxyInstance(d.class.getClassLoader(), new Class<?>[] {d.class}, (proxy, method, args) -> {
            // Any one-argument call is stored under its parameter type, so a test can fetch that
            // listener by interface later.
            if (args != null && args.length == 1) listeners.put(method.getParameterTypes()[0], args[0]);
            switch (method.getName()) {
                // 3 725 000 ms is 3 600 000 + 120 000 + 5 000, that is 1:02:05, and 7 200 000 ms
                // is two hours.
                case "d": return true;
                case "e": return 3725000;
                case "f": return 7200000;
                default: return null;
            }
        });
    }

    @Test
    public void errorsAfterLoadingAndDisconnectionLeaveTheScreen() {
        // Each value of d.a is passed after state.a(); every time, the screen must finish without
        // starting another activity.
        for (d.a reason : d.a.values()) {
            VideoActivityNew video = openVideo(0);
            Map<Class<?>, Object> listeners = new HashMap<>();
            video.a(recordingPlayer(listeners), false);
            d.e state = (d.e) listeners.get(d.e.class);
            state.a();
            state.a(reason);
            assertTrue(video.isFinishing());
            assertNull(shadowOf(video).getNextStartedActivity());
        }
        // Only the last toast is checked.
        assertEquals("Unexpected Disconnection!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rulesWatchedFirstGroupZeroOrderGroupImageAndHourLabels() {
        App.start();
        // With B watched, group "1" moves B to the front, while group "0" keeps the order A, B, C.
        ExitAdHelper.prefs.edit().putBoolean("WatchedB", true).commit();
        for (String index : new String[] {"1", "0"}) {
            ExitAdHelper.groupItems = new ArrayList<>();
            for (String vid : new String[] {"A", "B", "C"}) {
                HashMap<String, String> item = new HashMap<>();
                item.put("VID", vid);
                ExitAdHelper.groupItems.add(item);
            }
            GroupActivity.groupIndex = index;
            GroupActivity.moveWatchedToFront();
            assertEquals(index.equals("1") ? "B" : "A", ExitAdHelper.groupItems.get(0).get("VID"));
        }

        // rand is replaced so that the group image is predictable, and restored in finally so
        // later tests get the real one.
        Random random = ExitAdHelper.rand;
        ExitAdHelper.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1; // the last child of group "0", which is not shuffled
            }
        };
        try {
            App.openGroup(0);
        } finally {
            ExitAdHelper.rand = random;
        }
        // Because nextInt returns bound − 1, the last of group 0's three items is written.
        assertEquals("mornVid0003", App.read("02_SSDN/GroupInfo/0/Group_Img"));

        VideoActivityNew video = openVideo(0);
        Map<Class<?>, Object> listeners = new HashMap<>();
        video.a(recordingPlayer(listeners), false);
        ((d.d_2) listeners.get(d.d_2.class)).a();
        // After 2.5 s the start label reads 1:02:05. The end label shows 7 200 000 − 3 725 000 = 3
        // 475 000 ms, which is 57:55, with the hour part left out when it is zero.
        App.run(2500);
        assertEquals("1:02:05", ((TextView) video.findViewById(R.id.tvSTime)).getText().toString());
        assertEquals("57:55", ((TextView) video.findViewById(R.id.tvETime)).getText().toString());
    }
}
