/*
 * Robolectric tests of ExitAdHelper's ad and exit behaviour, run through App against the test
 * database. They cover when an interstitial is loaded and shown, the preference counters that gate
 * it, the exit dialog's texts, other-app rows and share action, the retry dialog, and the client
 * id. Each test starts from App.start, which resets ExitAdHelper's statics, and then sets
 * preferences or statics directly to reach its case. Database counts are read before and after an
 * action, so values left by earlier runs do not matter.
 */
package ssdn.shrianandpur.satsang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndExitTest {

    /**
     * An absent path counts as 0, so the first recorded show or share still compares as before +
     * 1.
     */
    private static int count(String path) {
        Object value = App.read(path);
        return value == null ? 0 : (Integer) value;
    }

    private static boolean adLoaded() {
        return ExitAdHelper.mInterstitialAd.a.a();
    }

    @Test
    public void anAdIsLoadedAtStartAndShownOnBackWhenItsIntervalIsDue() {
        GroupActivity group = App.openGroup(0);
        SharedPreferences prefs = ExitAdHelper.prefs;
        // Start loads the ad once, because proceedAfterSignIn calls loadInterstitialAd a single
        // time.
        assertEquals(1, prefs.getInt("AdsLoadedCounter", 0));
        assertTrue(adLoaded());
        // The usage path depends on the date label, so it is read before the back press and
        // compared afterwards.
        String usage = "02_SSDN/01_Usage/" + ExitAdHelper.getDateLabel() + "_(Ads)";
        int shown = count(usage);

        // Setting the counter to the interval makes this back press the one that shows the ad.
        prefs.edit().putInt(ExitAdHelper.COUNTER_KEY, ExitAdHelper.fixedAdShowInterval).commit();
        group.onBackPressed();
        // Runs queued main-looper work before the counters are checked.
        App.run(0);
        assertFalse(adLoaded());
        // After a show, both the interval counter and the load counter go back to 0, and the day's
        // usage count rises by one.
        assertEquals(0, prefs.getInt(ExitAdHelper.COUNTER_KEY, -1));
        assertEquals(0, prefs.getInt("AdsLoadedCounter", -1));
        assertEquals(shown + 1, count(usage));
    }

    @Test
    public void rulesAdIntervalMaxShowsExitShowAndTheHourAfterAClick() {
        GroupActivity group = App.openGroup(0);
        SharedPreferences prefs = ExitAdHelper.prefs;
        // One short of the interval: the call raises the counter to exactly the interval without
        // showing the ad, so the ad stays loaded.
        prefs.edit().putInt(ExitAdHelper.COUNTER_KEY, ExitAdHelper.fixedAdShowInterval - 1).commit();
        ExitAdHelper.showAdIfDue(false);
        assertTrue("one call before the interval", adLoaded());
        assertEquals(ExitAdHelper.fixedAdShowInterval, prefs.getInt(ExitAdHelper.COUNTER_KEY, 0));
        // With countShown at maxAdShows, no interval check can show the ad.
        ExitAdHelper.countShown = ExitAdHelper.maxAdShows;
        ExitAdHelper.showAdIfDue(false);
        assertTrue("maxAdShows reached", adLoaded());
        // A load count of 3 is more than two, which makes the back press show the ad whatever the
        // other counters say.
        prefs.edit().putInt("AdsLoadedCounter", 3).commit();
        group.onBackPressed(); // more than two loads: the exit show, whatever the counters
        assertFalse(adLoaded());

        // A click 3 590 000 ms ago is ten seconds inside the hour, so the load is skipped and the
        // counter stays 0. At 3 600 000 ms the load goes ahead and the counter becomes 1.
        prefs.edit().putLong(ExitAdHelper.LAST_CLICKED_TIME_KEY, System.currentTimeMillis() - 3590000L).commit();
        ExitAdHelper.loadInterstitialAd(group);
        assertEquals(0, prefs.getInt("AdsLoadedCounter", -1));
        assertFalse(adLoaded());
        prefs.edit().putLong(ExitAdHelper.LAST_CLICKED_TIME_KEY, System.currentTimeMillis() - 3600000L).commit();
        ExitAdHelper.loadInterstitialAd(group);
        assertEquals(1, prefs.getInt("AdsLoadedCounter", -1));
        assertTrue(adLoaded());
    }

    @Test
    public void exitDialogShowsTheMessageOtherAppsAndShares() throws Exception {
        SplashActivity splash = App.start();
        splash.onBackPressed();
        // The first back press after start shows the loaded ad, so no dialog exists until the
        // second press.
        assertFalse("the first exit shows the loaded ad", adLoaded());
        assertNull(ShadowDialog.getLatestDialog());
        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Thank you for listening.\nPlease share the app with your friends.\nCome back soon!",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Bhajan Book", ((TextView) dialog.findViewById(R.id.tvOtherAppTitle1)).getText().toString());
        assertEquals("Dates of the coming satsangs", ((TextView) dialog.findViewById(R.id.tvOtherAppDetail2)).getText().toString());
        ImageView image = dialog.findViewById(R.id.ivOtherAppImg2);
        // Polls for at most 200 rounds of a 10 ms sleep plus 50 ms of looper time, and stops as
        // soon as the image arrives.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10); // the image loader answers from its own threads
            App.run(50);
        }
        assertNotNull(image.getDrawable());

        dialog.findViewById(R.id.rlOtherApp1).performClick();
        // Tapping the first other-app row starts a view intent for that app's link.
        assertEquals("market://details?id=ssdn.shrianandpur.bhajan", shadowOf(splash).getNextStartedActivity().getDataString());

        // Shares are counted per client id, and the count is read before the tap.
        String sharePath = "02_SSDN/3_ShareInfo/" + ExitAdHelper.getClientId();
        int shares = count(sharePath);
        dialog.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the shareLink read at start.
        assertEquals(ExitAdHelper.shareLink, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shares + 1, count(sharePath));
    }

    @Test
    public void rulesBlankTextsHideAndAMissingImageLeavesTheRow() {
        SplashActivity splash = App.start();
        // A blank message and an empty share link each hide their view. A row whose image path is
        // missing still shows, but with no drawable.
        ExitAdHelper.message = " ";
        ExitAdHelper.shareLink = "";
        ExitAdHelper.imgUrlOtherApp1 = "OtherApps/missing.png";
        ExitAdHelper.countShown = 1;
        ExitAdHelper.showExitDialog(splash);
        App.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvShare).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlOtherApp1).getVisibility());
        assertNull(((ImageView) dialog.findViewById(R.id.ivOtherAppImg1)).getDrawable());

        // Each '#' becomes a line break, and the lines are coloured black, blue and red in turn.
        // "One#Two#Three" gives spans ending at 4, 8 and 13, covering "One\n", "Two\n" and
        // "Three".
        Spannable text = ExitAdHelper.formatColoredText("One#Two#Three");
        assertEquals("One\nTwo\nThree", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        int[] colours = new int[spans.length];
        int[] ends = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            colours[i] = spans[i].getForegroundColor();
            ends[i] = text.getSpanEnd(spans[i]);
        }
        assertArrayEquals(new int[] {Color.BLACK, Color.BLUE, Color.RED}, colours);
        assertArrayEquals(new int[] {4, 8, 13}, ends);
    }

    @Test
    public void retryDialogStartsTheAppAgain() {
        SplashActivity splash = App.start();
        ExitAdHelper.showRetryDialog(splash);
        // The retry dialog's view is a LinearLayout: child 0 is the coloured text with two spans,
        // and child 1 is the retry control.
        LinearLayout content = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        TextView text = (TextView) content.getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Unable To Load."));
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length);
        content.getChildAt(1).performClick();
        Intent retry = shadowOf(splash).peekNextStartedActivity();
        // Retry restarts SplashActivity with NEW_TASK and CLEAR_TOP, and following that intent
        // lists the two test groups again.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, retry.getFlags());
        SplashActivity again = App.follow(SplashActivity.class);
        assertEquals(2, ((ListView) again.findViewById(R.id.lvGroups)).getAdapter().getCount());
    }

    @Test
    public void clientIdIsMadeOnceCleanedAndStored() {
        App.start();
        // Non-alphanumeric characters are dropped from the model, so "Model.7#[$]" becomes
        // "Model7".
        ShadowBuild.setModel("Model.7#[$]");
        String id = ExitAdHelper.getClientId();
        assertTrue(id, id.startsWith(ExitAdHelper.getDateLabel() + " - "));
        // The id is the date label, " - ", the manufacturer, the cleaned model, and a number from
        // 1 to 99.
        assertTrue(id, id.matches(".* - " + android.os.Build.MANUFACTURER + "-Model7-([1-9]|[1-9][0-9])"));
        assertEquals(id, ExitAdHelper.prefs.getString("Client_Id", ""));
        // Clearing the cached field makes getClientId return the stored id instead of building a
        // new one.
        ExitAdHelper.clientId = "";
        assertEquals(id, ExitAdHelper.getClientId());
    }
}
