/*
 * Shows interstitial ads on a usage count, builds the app's exit dialog, and keeps per-device
 * counters in local preferences and in a Firebase Realtime Database tree. All state lives in
 * static fields shared by every caller, and prefs must be assigned before any method that reads
 * preferences runs. loadInterstitialAd creates mInterstitialAd; showAdIfDue and showExitDialog
 * only display it after that and after mInterstitialAd.a.a() is true. getClientId and getDateLabel
 * produce the node names used under the database paths. formatColoredText turns '#'-separated text
 * into multi-coloured lines for the dialogs.
 */
package ssdn.shrianandpur.satsang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.a.d;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Helper class to manage interstitial ads and the exit dialog.
 */
public final class ExitAdHelper {

    public static Random rand = new Random();
    /**
     * Read and written with no null check by getClientId, showAdIfDue, loadInterstitialAd,
     * showInterstitialAndCount and the ad listener, so it must be set before any of them is
     * called.
     */
    public static SharedPreferences prefs;
    public static MediaPlayer mp = null;
    /**
     * In-memory cache of the id; once non-empty, getClientId returns it without touching
     * preferences.
     */
    public static String clientId = "";

    public static boolean adsEnabled = true;
    public static boolean loadingAd = false;
    public static boolean exitInProgress = false;
    public static long adLoadTime = 0;
    public static String exitInfoText1 = "";
    public static String exitInfoText2 = "";
    public static String exitInfoText3 = "";
    /**
     * Non-zero makes showExitDialog show the first promoted-app row; zero leaves it at the
     * layout's own visibility.
     */
    public static int visibleOtherApp1 = 0;
    public static String imgUrlOtherApp1 = "", titleOtherApp1 = "";
    public static String detailOtherApp1 = "", linkOtherApp1 = "";
    public static int visibleOtherApp2 = 0;
    public static String imgUrlOtherApp2 = "", titleOtherApp2 = "";
    public static String detailOtherApp2 = "", linkOtherApp2 = "";
    /**
     * Static so the Picasso callbacks can reach them; a later showExitDialog call reassigns them,
     * and a pending image load then fills whichever view the field holds at that moment.
     */
    public static ImageView imgViewOtherApp1, imgViewOtherApp2;

    public static ArrayList<HashMap<String, String>> glideList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> tjasList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> tjasListSS = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> aaratiList = new ArrayList<>();
    public static ArrayList<Integer> randomIndices = new ArrayList<>(); // unique random indexes
    public static ArrayList<HashMap<String, String>> groupItems = new ArrayList<>(); // current group's items

    public static String TIME_STAMP_KEY = "AdClickTimeStamp";
    public static String COUNTER_KEY = "CounterForGClicked";
    /**
     * Number of earlier showAdIfDue calls needed before an ad is shown outside of exit; zero or
     * less stops showAdIfDue from showing any ad, even on exit.
     */
    public static int fixedAdShowInterval = 5;
    /**
     * Upper limit on countShown for the counter-driven path in showAdIfDue; the exit path does not
     * check it.
     */
    public static int maxAdShows = 1;
    public static int initialAdLoad_K = 0;
    public static int adAutoReload_M = 10;
    public static int adReloadCount_N = 1;
    public static int adCounter = 0;
    public static String on_off_Flag_O = "";
    /**
     * Exit dialog message, with '#' marking line breaks and colour changes; blank hides the
     * message view.
     */
    public static String message = "";
    /**
     * Text sent by the share action; blank hides the share button.
     */
    public static String shareLink = "";
    public static String msgForUnableToNetworkLoad_T = "";
    public static String msgBeforeSharingApp_X = "";
    public static String msgShareAppPartBeforeUrl_TA = "";
    public static String msgShareAppPartAfterUrl_TB = "";
    /**
     * Null until loadInterstitialAd creates it, and it stays null when that method returns early
     * within the hour.
     */
    public static InterstitialAd mInterstitialAd = null;
    /**
     * Preference holding the millisecond timestamp written by the listener set in
     * showInterstitialAndCount, read by loadInterstitialAd.
     */
    public static String LAST_CLICKED_TIME_KEY = "LastAdClickedTimeStamp";
    /**
     * Ads shown since the last loadInterstitialAd call, which resets it to zero.
     */
    static int countShown = 0;

    /**
     * Set to true by the exit button just before the back press it triggers.
     */
    public static Boolean exitApp = false;

    /**
     * Returns the cached id, else the one saved under "Client_Id", else builds a new one of the
     * form "yyyy-MMM-dd (weekday) - MANUFACTURER-MODEL-n" and saves it, so each install keeps one
     * id across launches.
     */
    public static String getClientId() {
        if (clientId.length() > 0) {
            return clientId;
        }

        // else read from preferences or else generate and save to preferences
        clientId = prefs.getString("Client_Id", "");
        // An empty saved value means no id has been made yet.
        if (clientId.length() == 0) {
            // generate a random number = device-info + 1-99
            int n = rand.nextInt(99) + 1; // random number between 1-99
            // n is in 1..99 because nextInt(99) yields 0..98; it separates devices of the same
            // model that first run on the same day.
            String deviceInfo = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL
                    + '-' + Integer.toString(n);

            // The date label is already stripped, but the model name may not be, hence the second
            // strip below.
            clientId = getDateLabel() + " - " + deviceInfo;  // overwrite with unique id

            // filter invalid characters for firebase parent node name
            clientId = clientId.replace(".", "").replace("#", "")
                    .replace("$", "").replace("[", "").replace("]", "");

            // save unique user id to shared preferences
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("Client_Id", clientId);
            // commit writes synchronously, so the id is stored before it is used in any database
            // path.
            prefEditor.commit();
        }
        return clientId;
    }

    /**
     * Fills randomIndices with n distinct values in [0, upperBound). n must not exceed upperBound
     * or the loop never ends. upperBound must be positive or nextInt throws. n <= 0 leaves the
     * list empty.
     */
    public static void generateUniqueRandoms(int n, int upperBound) {
        int i;
        randomIndices.clear();
        // generate n distinct random numbers below upperBound,
        // a duplicate is skipped and drawn again
        while (randomIndices.size() < n) {
            do {
                i = rand.nextInt(upperBound);
            } while (i == -1);
            if (!randomIndices.contains(i)) {
                randomIndices.add(i);
            }
        }
    }

    /**
     * Only s[0] is used. Each '#'-separated part becomes its own line, coloured in the cycle
     * black, blue, red, magenta, brown; an empty string gives an empty span with no colours.
     */
    public static Spannable formatColoredText(String... s) {

        ArrayList<String> splitColorText = new ArrayList<>();
        String msg = s[0];
        splitTokens(msg, "#", splitColorText);

        // Each '#' becomes one '\n', so the text keeps its length and token offsets line up with
        // it.
        msg = msg.replace("#", "\n");
        Spannable wordtoSpan = new SpannableString(msg);
        ForegroundColorSpan fcs;
        int prevTag = 0;
        int spanLength = 0;
        for (int i = 0; i < splitColorText.size(); i++) {
            // clamp the span end to the text length
            spanLength = prevTag + (splitColorText.get(i)).length() + 1;
            // The +1 covers the newline after each part; the last part has none, so its end is
            // clamped. For "Ab#Cde" the text is "Ab\nCde" (length 6): black 0 to 3, then blue 3 to
            // 7, clamped to 6.
            if (spanLength > wordtoSpan.length())
                spanLength = wordtoSpan.length();

            // Tokens are never empty, so adjacent '#' add extra newlines without adding a part;
            // for "a##b" the blue span starts at the second newline, 2 to 4.
            switch (i % 5) {   // cyclic colors
                case 0:
                    fcs = new ForegroundColorSpan(Color.BLACK);
                    wordtoSpan.setSpan(fcs, prevTag, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    fcs = new ForegroundColorSpan(Color.BLUE);
                    wordtoSpan.setSpan(fcs, prevTag, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 2:
                    fcs = new ForegroundColorSpan(Color.RED);
                    wordtoSpan.setSpan(fcs, prevTag, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 3:
                    fcs = new ForegroundColorSpan(Color.MAGENTA);
                    wordtoSpan.setSpan(fcs, prevTag, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 4:
                    fcs = new ForegroundColorSpan(Color.parseColor("#8e4600"));
                    wordtoSpan.setSpan(fcs, prevTag, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
            // The next span starts where this one ended, so spans are contiguous and do not
            // overlap.
            prevTag = spanLength;
        }
        return wordtoSpan;
    }

    /**
     * Clears the list and fills it with the non-empty parts of s between separators, leading and
     * trailing separators included.
     */
    private static void splitTokens(String s, String sep, ArrayList<String> splitTokens) {
        StringTokenizer st;
        splitTokens.clear();
        try {
            // Built with default whitespace delimiters; nextToken(sep) below switches them to sep
            // from its first call on.
            st = new StringTokenizer(s);
            while (st.hasMoreTokens()) {
                // The first hasMoreTokens check still uses whitespace delimiters, so for input
                // like " #" it passes and nextToken then throws NoSuchElementException, which is
                // caught with the list left empty.
                String temp = st.nextToken(sep);
                if (temp.length() > 0)
                    splitTokens.add(temp);
            }
        } catch (NoSuchElementException e) {
        }
    }

    /**
     * Shows a cancelable box with a two-colour message (black first line, blue rest) and a Retry
     * button.
     */
    public static void showRetryDialog(final Context context) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        // Fixed at true, so the click always restarts SplashActivity and never reaches the finish
        // branch.
        final boolean retry = true;

        TextView myText1 = new TextView(context);
        myText1.setGravity(Gravity.LEFT);
        myText1.setPadding(15, 15, 15, 25);
        myText1.setBackgroundColor(Color.rgb(0, 250, 154));

        myText1.setText(formatColoredText("Unable To Load. # \nPlease check your network connection and try again.\n"));
        LinearLayout ll = new LinearLayout(context);
        ll.setPadding(15, 15, 15, 15);
        ll.setOrientation(LinearLayout.VERTICAL);
        Button myButton = new Button(context);
        myButton.setText("Retry");
        myButton.setBackgroundColor(Color.YELLOW);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry) {
                    Intent retryIntent = new Intent(context, SplashActivity.class);
                    // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP finishes
                    // activities above an existing SplashActivity in the task.
                    retryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(retryIntent);
                } else {
                    ((Activity) (context)).finish();
                }
            }
        });
        ll.addView(myText1);
        ll.addView(myButton);
        alertbox.setView(ll);
        alertbox.setCancelable(true);
        alertbox.show();
    }

    /**
     * Counts every call in preferences, then shows the ad either because the app is exiting or
     * because enough calls have passed. With interval 5, the sixth call reads 5 and shows the ad
     * if it is ready and none was shown yet; showInterstitialAndCount then resets the counter to
     * 0.
     */
    public static void showAdIfDue(boolean onExitApp) {
        // increment shared preference counter on each call, then show the ad if due
        int counterK = prefs.getInt(COUNTER_KEY, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // The counter is bumped even when no ad exists, so calls made before the ad is ready still
        // count toward the interval.
        prefEditor.putInt(COUNTER_KEY, counterK + 1);   // increment each time
        prefEditor.commit();
        // Nothing is shown unless an ad object exists and mInterstitialAd.a.a() returns true.
        if (mInterstitialAd != null && mInterstitialAd.a.a()) {
            // The exit path skips both the interval and the maxAdShows limit.
            if (fixedAdShowInterval > 0 && onExitApp) {
                showInterstitialAndCount();
            } else if (fixedAdShowInterval > 0 && countShown < maxAdShows && counterK >= fixedAdShowInterval) {
                // Here counterK is the value read before the increment.
                showInterstitialAndCount();
            }
        }
    }

    /**
     * Always resets countShown, then creates and requests a new ad unless the timestamp stored by
     * the ad listener is less than an hour old; a missing timestamp reads as 0, so the first run
     * always loads.
     */
    public static void loadInterstitialAd(Context context) {
        countShown = 0;
        long lastClickedTimeStamp = prefs.getLong(LAST_CLICKED_TIME_KEY, 0);
        long msTime = System.currentTimeMillis();
        long msDiff = msTime - lastClickedTimeStamp;
        // 3600000 ms is one hour; msDiff is negative if the stored time is ahead of the clock,
        // which also skips loading.
        if (msDiff < 3600000L)
            return;                 // user just clicked on the ad in last 1 hour

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().a(true).build();
        mInterstitialAd.loadAd(adRequest);
        // Increment counter for each Ad Load
        int adsLoaded = prefs.getInt("AdsLoadedCounter", 0);
        // AdsLoadedCounter counts requests since the last shown ad; showInterstitialAndCount
        // resets it to 0.
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("AdsLoadedCounter", adsLoaded + 1);   // increment each time
        prefEditor.commit();
    }

    /**
     * Builds a label like "yyyy-MMM-dd (weekday)" in the default locale, stripped of the
     * characters the Firebase Realtime Database does not allow in keys, since it is used in
     * database paths.
     */
    public static String getDateLabel() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MMM-dd"); // Show month name
        String monthName = sdfMonth.format(calendar.getTime());

        SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE");
        Date now = new Date();
        String dayOfTheWeek = sdfDay.format(now);
        String monthDay = monthName + " (" + dayOfTheWeek + ")";
        // Locale month or day names can contain these characters, so the label is cleaned before
        // use as a path part.
        monthDay = monthDay.replace(".", "").replace("#", "")
                .replace("$", "").replace("[", "").replace("]", "");
        return monthDay;
    }

    /**
     * Adds one to this device's share count under 02_SSDN/3_ShareInfo, keyed by getClientId.
     */
    public static void countShare() {
        // read application usage counter and increment it
        final String sharePath = "02_SSDN/3_ShareInfo/" + getClientId();

        // The listener reads the node once its data arrives and writes the new count back to the
        // same path.
        SplashActivity.rootRef.a(sharePath).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int counter0;
                // A null from dataSnapshot.b() marks a node with no count yet, which starts at 1;
                // otherwise the stored integer is incremented.
                if (dataSnapshot.b() != null) {
                    counter0 = dataSnapshot.getValue(Integer.class);
                    counter0++;
                } else
                    counter0 = 1; // First usage field, set it to 1

                // Update Firebase Database node with the incremented value
                SplashActivity.rootRef.a(sharePath).a(counter0); // Updates that field value
            }

            // When the read is cancelled, nothing is written and the count stays as it was.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * Acts only when mInterstitialAd.a.a() is true: calls mInterstitialAd.a.b(), bumps countShown,
     * zeroes both preference counters and adds one to the day's ad count under 02_SSDN/01_Usage.
     * The listener that records the time in LAST_CLICKED_TIME_KEY is attached on every call, even
     * when no ad was ready.
     */
    private static void showInterstitialAndCount() {
        if (mInterstitialAd == null)
            return;

        if (mInterstitialAd.a.a()) {
            // show the ad, count it and reset the preference counters
            mInterstitialAd.a.b();
            // showAdIfDue compares this with maxAdShows, and showExitDialog shows the dialog only
            // once it is non-zero.
            countShown++;
            SharedPreferences.Editor prefEditor = prefs.edit();    // update shared preferences
            prefEditor.putInt(COUNTER_KEY, 0);
            prefEditor.putInt("AdsLoadedCounter", 0);   // reset to zero for Ad's Load Counter
            prefEditor.commit();

            // Read application usage counter and increment it
            final String usagePath = "02_SSDN/01_Usage/" + getDateLabel() + "_(Ads)";

            // Same read-then-write pattern as countShare, keyed by the date label plus "_(Ads)" so
            // each day has its own count.
            SplashActivity.rootRef.a(usagePath).a(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int counter0;
                    if (dataSnapshot.b() != null) {
                        counter0 = dataSnapshot.getValue(Integer.class);
                        counter0++;
                    } else
                        counter0 = 1; // First usage field, set it to 1

                    // Update Firebase Database node with the incremented value
                    SplashActivity.rootRef.a(usagePath).a(counter0); // Updates that field value
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            });
        }
        // Its d() stores the current time, which makes loadInterstitialAd skip loading for the
        // next hour, and zeroes the call counter.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void d() {
                SharedPreferences.Editor prefEditor = prefs.edit();    // update shared preferences
                prefEditor.putLong(LAST_CLICKED_TIME_KEY, System.currentTimeMillis());
                prefEditor.putInt(COUNTER_KEY, 0);
                prefEditor.commit();
            }
        });
    }

    /**
     * On the first exit with a ready ad, shows the ad instead of the dialog; after that it builds
     * the exit dialog with up to two promoted apps, an optional message, an optional share button
     * and an exit button. context must be an Activity, because the exit button casts it to one.
     */
    public static void showExitDialog(final Context context) {
        Dialog exitDialog;
        // countShown == 0 makes the ad take the place of the dialog at most once per
        // loadInterstitialAd call.
        if (countShown == 0 && mInterstitialAd != null && mInterstitialAd.a.a()) {
            showAdIfDue(true);
            // This extra increment keeps countShown non-zero even if no ad was shown, so the next
            // call shows the dialog.
            countShown++;
        } else {
            // Built fresh on each call, so listeners and texts reflect the static fields as they
            // are now.
            exitDialog = new Dialog(context);

            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exit_dialog);
            RelativeLayout otherApp1Layout = exitDialog.findViewById(R.id.rlOtherApp1);
            RelativeLayout otherApp2Layout = exitDialog.findViewById(R.id.rlOtherApp2);
            // Firebase Storage root reference
            d storageRoot = com.google.firebase.a.a.a().b();
            // The row's click, title, details and optional icon are set only when it is made
            // visible.
            if (visibleOtherApp1 != 0) {
                otherApp1Layout.setVisibility(View.VISIBLE);
                otherApp1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String packageName = linkOtherApp1;
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        context.startActivity(marketIntent);
                    }
                });
                // Taken from the new dialog; the download callback below fills it with Picasso,
                // fitted to the view's size.
                imgViewOtherApp1 = exitDialog.findViewById(R.id.ivOtherAppImg1);
                if (imgUrlOtherApp1.length() > 0) {
                    // The icon path is resolved to a Task<Uri> from the storage reference; on
                    // failure the view keeps its layout default.
                    storageRoot.a(imgUrlOtherApp1).a().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            // load the thumbnail icon from its download url
                            Picasso.with(context)
                                    .load(downloadUrl.toString())
                                    .fit()
                                    .into(imgViewOtherApp1, null);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }

                TextView tvtitleOtherApp1 = exitDialog.findViewById(R.id.tvOtherAppTitle1);
                tvtitleOtherApp1.setText(titleOtherApp1);
                TextView tvdetailOtherApp1 = exitDialog.findViewById(R.id.tvOtherAppDetail1);
                tvdetailOtherApp1.setText(detailOtherApp1);
            }


            // Same setup as the first row, using the second row's fields and views.
            if (visibleOtherApp2 != 0) {
                otherApp2Layout.setVisibility(View.VISIBLE);
                otherApp2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String packageName = linkOtherApp2;
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        context.startActivity(marketIntent);
                    }
                });
                imgViewOtherApp2 = exitDialog.findViewById(R.id.ivOtherAppImg2);
                if (imgUrlOtherApp2.length() > 0) {
                    storageRoot.a(imgUrlOtherApp2).a().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            // load the thumbnail icon from its download url
                            Picasso.with(context)
                                    .load(downloadUrl.toString())
                                    .fit()
                                    .into(imgViewOtherApp2, null);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }

                TextView tvtitleOtherApp2 = exitDialog.findViewById(R.id.tvOtherAppTitle2);
                tvtitleOtherApp2.setText(titleOtherApp2);
                TextView tvdetailOtherApp2 = exitDialog.findViewById(R.id.tvOtherAppDetail2);
                tvdetailOtherApp2.setText(detailOtherApp2);
            }


            TextView tvMsg = exitDialog.findViewById(R.id.tvMessage);
            TextView tvShare = exitDialog.findViewById(R.id.tvShare);
            TextView tvExit = exitDialog.findViewById(R.id.tvExit);

            // The message goes through formatColoredText, so '#' in it starts a new coloured line.
            if (message.trim().length() > 0)
                tvMsg.setText(formatColoredText(message));
            else
                tvMsg.setVisibility(View.GONE);

            // The share button is shown only when there is text to share.
            if (shareLink.trim().length() > 0)
                tvShare.setVisibility(View.VISIBLE);
            else
                tvShare.setVisibility(View.GONE);

            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set first so it is already true when onBackPressed runs.
                    ExitAdHelper.exitApp = true;
                    ((Activity) context).onBackPressed();
                }
            });

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareText = shareLink;
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    i.setType("text/plain");
                    context.startActivity(Intent.createChooser(i, "Share SSDN App Link with: "));
                    // The share is counted on the click, whether or not the user finishes sharing
                    // in the chooser.
                    countShare();
                }
            });
            exitDialog.show();
        }
    }
}
