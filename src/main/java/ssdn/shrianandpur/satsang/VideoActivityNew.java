/*
 * Plays the groupItems entry named by the CurrentItemIndex extra in a YouTubePlayerView with
 * custom controls and a seek bar. onCreate reads the entry and its optional StartTime and EndTime,
 * hides every control and calls startPlayback, which restarts the progress loop and then gives
 * videoId to a stored player or passes this screen, as the d.c listener, to playerView.a. The a(d,
 * boolean) callback registers listeners, one of which stores the player and shows the controls,
 * while a(c) handles a failure result with a recovery dialog or the standalone player. The loop,
 * the end callback and onBackPressed share ended, player and handler.
 */
package ssdn.shrianandpur.satsang;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.a.aa;
import com.google.android.youtube.player.a.o;
import com.google.android.youtube.player.b;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;
import com.google.android.youtube.player.e;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Plays groupItems[CurrentItemIndex] with its own controls and offers the following item as "Next",
 * wrapping to the first item after the last.
 */
public class VideoActivityNew extends b implements d.c {

    YouTubePlayerView playerView;
    String videoId = "";
    String title = "";
    String time = "";
    String startTime = "";
    String endTime = "";
    TextView startTimeView;
    TextView endTimeView;

    SeekBar seekBar;
    ImageView fullscreenButton;
    ImageView closeButton;
    ImageView playPauseButton;
    ImageView nextImage;
    TextView nextText;
    LinearLayout alertLayout;


    /**
     * Start offset in seconds, taken from StartTime and then overwritten by every seek bar change;
     * startPlayback and a(d, boolean) turn it into milliseconds.
     */
    float startSeconds = 0;
    /**
     * 0 means no EndTime; a positive value makes the progress loop stop the clip at that second.
     */
    float endSeconds = 0;
    /**
     * Set by the first callback of the d.e listener; an error before that opens the standalone
     * player, an error after it closes the screen.
     */
    boolean playerReady = false;
    Handler handler = null;
    /**
     * Stays null until the d.d_2 callback a() stores the player handed to a(d, boolean); the
     * buttons do nothing and the loop only waits while it is null.
     */
    d player = null;
    /**
     * Mirrors the last value from the d.b listener; while true, a back press calls player.a(false)
     * instead of leaving.
     */
    boolean fullscreen = false;
    boolean ended = false;
    /**
     * Set in onCreate from nextIndex; playNext returns at once while it is null.
     */
    HashMap<String, String> nextItem = null;
    int nextIndex;
    @Override
    public void onBackPressed() {

        try {
            if (player != null && fullscreen) {
                player.a(false);
                return;
            }
            // ended is set by the end-of-video callback and at EndTime. The video is marked watched
            // before moving on. If nextItem is null, playNext returns and this back press leaves the
            // screen open.
            if (ended) {
                if (handler != null) handler.removeCallbacksAndMessages(null);
                if (player != null) {
                    player.a();
                    // With player null, the controls and the progress loop skip it from here on.
                    player = null;
                }
                SharedPreferences.Editor editor = ExitAdHelper.prefs.edit();
                editor.putBoolean("Watched" + videoId, true);
                // commit writes synchronously, so the watched flag is stored before playNext
                // starts the next screen.
                editor.commit();
                playNext();
                return;
            }
            int n = ExitAdHelper.prefs.getInt("AdsLoadedCounter", 0);
            // Leaving normally runs the same ad check as GroupActivity, due once AdsLoadedCounter
            // is above 2.
            ExitAdHelper.showAdIfDue(n > 2);

            if (handler != null) handler.removeCallbacksAndMessages(null);
            if (player != null) {
                player.a();
            }
            super.onBackPressed();
        }catch (Exception ex){
            // If a step above throws, the loop is still stopped and the screen still closes.
            if(handler != null)  handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }


    /**
     * Opens the item at nextIndex in a new instance of this screen, after stopping the update loop
     * and releasing the player of this one.
     */
    public final void playNext() {
        if (nextItem == null) return;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (player != null) player.a();
        Intent intent = new Intent( VideoActivityNew.this, VideoActivityNew.class);
        // The new instance reads this index in onCreate and rebuilds title, times and its own next
        // entry from groupItems.
        intent.putExtra("CurrentItemIndex", nextIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 passes the key and this screen to the view again; other results are
        // ignored.
        if (requestCode == 1)
            ((YouTubePlayerView)findViewById(R.id.youtube_view_alarm)).a("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        player = null;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the screen show over the lock screen, turn the display on and keep it on while
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videos_new);

        try {
            // A missing extra starts from the first entry.
            int startIndex = getIntent().getIntExtra("CurrentItemIndex", 0);

            // An index past the end, for example after groupItems was rebuilt shorter, closes the
            // screen.
            if(startIndex >= ExitAdHelper.groupItems.size()){
                finish();
                return;
            }

            HashMap<String, String> item = ExitAdHelper.groupItems.get(startIndex);
            title = item.get("Title");
            videoId = item.get("VID");
            time = item.get("Time");

            startTime = item.get("StartTime");
            endTime = item.get("EndTime");
            alertLayout = (LinearLayout)findViewById(R.id.llAlart);
            startTimeView = (TextView) findViewById(R.id.tvSTime);
            startTimeView.setVisibility(View.GONE);
            endTimeView = (TextView) findViewById(R.id.tvETime);
            endTimeView.setVisibility(View.GONE);
            nextImage = (ImageView) findViewById(R.id.ivVidNextImg);
            nextImage.setVisibility(View.GONE);
            nextText = (TextView) findViewById(R.id.ivVidNextText);
            nextText.setVisibility(View.GONE);

            // Example: with 5 entries, startIndex 4 gives nextIndex 0 and startIndex 2 gives 3;
            // with a single entry the next one is the same entry.
            nextIndex = ((startIndex == ExitAdHelper.groupItems.size() - 1)) ? 0 : startIndex + 1;
            nextItem = ExitAdHelper.groupItems.get(nextIndex);

            String nextTitle = nextItem.get("Title");
            int index = nextTitle.indexOf("\n");
            // Only the first line of the title is shown, so "Part 1\nIntro" becomes "Part 1"; a
            // title without a newline is used whole.
            String header = nextTitle.substring(0, (index == -1) ? nextTitle.length() : index);
            nextText.setText("Next \n" + header);
            String pictureUrl = "https://img.youtube.com/vi/" + nextItem.get("VID") + "/default.jpg";
            Picasso.with(this).load(pictureUrl).fit().into(this.nextImage, null);
            // The next label and its thumbnail both lead to playNext.
            nextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNext();
                }
            });

            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNext();
                }
            });

            TextView titleText = (TextView) findViewById(R.id.tvAlarmTitle);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);


            fullscreenButton = (ImageView) findViewById(R.id.ivVidFulSize);
            // Every control starts hidden and is shown only by the d.d_2 callback a() once a
            // player is stored.
            fullscreenButton.setVisibility(View.GONE);
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        player.a(true);
                    }
                }
            });

            closeButton = (ImageView) findViewById(R.id.ivVidClose);
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            playPauseButton = (ImageView) findViewById(R.id.ivVidPlayPause);
            playPauseButton.setVisibility(View.GONE);
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        // d() decides whether c() or b() is called and which of the two toasts
                        // appears.
                        if (player.d()) {
                            player.c();
                            Toast.makeText(VideoActivityNew.this, "Video Paused !", Toast.LENGTH_SHORT).show();
                        } else {
                            player.b();
                            Toast.makeText(VideoActivityNew.this, "Playing ...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            seekBar = (SeekBar) findViewById(R.id.seekBar2);
            seekBar.setVisibility(View.GONE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every move, from the user or from setProgress in the progress loop,
                    // overwrites startSeconds; the seek bar max is in seconds, so progress is a
                    // second count.
                    startSeconds = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the thumb restarts playback at startSeconds through startPlayback.
                    startPlayback();
                }
            });

            // An empty or blank value leaves 0; a value that is not a number throws, and the catch
            // below leaves the screen.
            if (startTime != null && startTime.trim().length() > 0)
                startSeconds = Float.parseFloat(startTime);

            if (endTime != null && endTime.trim().length() > 0)
                endSeconds = Float.parseFloat(endTime);

            playerView = (YouTubePlayerView) findViewById(R.id.youtube_view_alarm);
            playerView.setVisibility(View.VISIBLE);
            startPlayback();
        }catch (Exception ex){
            // A setup failure goes through onBackPressed, which with ended false and no player
            // runs the ad check and closes.
            onBackPressed();
        }
    }

    /**
     * Drops every queued loop step, or creates the handler, before restarting the loop, so each
     * call leaves one freshly started loop.
     */
    final void startPlayback() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        else
            handler = new Handler();
        scheduleProgressUpdates();
        if (player != null) {
            try {
                // The cast applies to startSeconds before the multiply, so 12.7 seconds gives 12 *
                // 1000 = 12000 ms.
                player.a(videoId, (int) startSeconds * 1000);
                return;
            } catch (IllegalStateException ex) {
                // player no longer usable, initialise the view again below
            }
        }
        // Reached when no player is stored yet or when it threw IllegalStateException; this screen
        // is passed as the d.c listener again.
        playerView.a("YOUR_YOUTUBE_API_KEY", this);
    }

    public final void openStandalonePlayer() {
        // loadingAd keeps the standalone player from being opened twice; GroupActivity clears it
        // on each grid click.
        if (!ExitAdHelper.loadingAd) {
            if(handler != null)  handler.removeCallbacksAndMessages(null);
            startActivity(e.a(this, "YOUR_YOUTUBE_API_KEY", videoId));
            ExitAdHelper.loadingAd = true;
            // This screen finishes after starting the standalone player, so backing out of it does
            // not return here.
            finish();
        }
    }


    public final void a(c result) {
        // Only SERVICE_MISSING, SERVICE_DISABLED and SERVICE_VERSION_UPDATE_REQUIRED lead to the
        // dialog; any other result goes straight to openStandalonePlayer.
        boolean needsRecovery = false;
        switch (result) {
            case SERVICE_MISSING:
            case SERVICE_DISABLED:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                needsRecovery = true;
                break;
            default:
                needsRecovery = false;
                break;
        }

        if (needsRecovery) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            Intent recoveryIntent = null;

            switch (result) {
                case SERVICE_MISSING:
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    // SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED share the aa.b intent,
                    // SERVICE_DISABLED uses aa.a; the intent goes to the dialog's positive button
                    // through c.a.
                    recoveryIntent = aa.b(aa.a(this));
                    break;
                case SERVICE_DISABLED:
                    recoveryIntent = aa.a(aa.a(this));
                    break;
            }

            c.a listener = new c.a(this, recoveryIntent);
            AlertDialog.Builder dialogBuilder = null;
            o strings = new o(this);
            switch (result) {
                case SERVICE_MISSING:
                    dialogBuilder = alertBuilder.setTitle(strings.b).setMessage(strings.c).setPositiveButton(strings.d, listener);
                    break;
                case SERVICE_DISABLED:
                    dialogBuilder = alertBuilder.setTitle(strings.e).setMessage(strings.f).setPositiveButton(strings.g, listener);
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    dialogBuilder = alertBuilder.setTitle(strings.h).setMessage(strings.i).setPositiveButton(strings.j, listener);
                    break;

                default:
                    // Unreachable here, since needsRecovery admits only the three cases above.
                    throw new IllegalArgumentException("Unexpected errorReason: " + result.name());
            }

            AlertDialog alert = dialogBuilder.create();
            alert.show();
            return;
        } else {
            openStandalonePlayer();
            return;
        }
    }



    public final void a(final d player, boolean wasRestored) {
        // A restored player gets no video, style or listeners from this method.
        if (!wasRestored) {
            try {
                // Same millisecond conversion as startPlayback.
                player.a(videoId, (int) startSeconds * 1000);
                player.a(d.f.CHROMELESS);
                player.a(new d.b() {
                    @Override
                    public void a(boolean isFullScreen) {
                        fullscreen = isFullScreen;
                    }
                });

                player.a(new d.d_2() {

                    @Override
                    public void a() {

                         try {
                             // The player is stored only once this callback runs, which is what
                             // enables the controls and the loop.
                             VideoActivityNew.this.player = player;
                             duration = VideoActivityNew.this.player.f();
                             // Duration in milliseconds becomes a max in seconds, matching the
                             // loop's progress: 95000 ms gives 95.
                             seekBar.setMax(duration / 1000);
                             alertLayout.setVisibility(View.VISIBLE);
                             playPauseButton.setVisibility(View.VISIBLE);
                             closeButton.setVisibility(View.VISIBLE);
                             fullscreenButton.setVisibility(View.VISIBLE);
                             startTimeView.setVisibility(View.VISIBLE);
                             seekBar.setVisibility(View.VISIBLE);
                             endTimeView.setVisibility(View.VISIBLE);
                             nextImage.setVisibility(View.VISIBLE);
                             nextText.setVisibility(View.VISIBLE);
                             // With ended reset, a later back press closes the screen rather than
                             // opening the next entry.
                             ended = false;
                             scheduleProgressUpdates();
                         }catch (Exception ex){
                             VideoActivityNew.this.player = null;
                             onBackPressed();
                         }
                    }

                    @Override
                    public void b() {
                        // Stops the queued loop steps; the loop restarts only through
                        // startPlayback or the callback a() above.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                });

                player.a(new d.e() {
                    @Override
                    public void a() {
                        playerReady = true;
                    }

                    @Override
                    public void a(d.a reason) {
                        try {
                            // A service disconnection closes the screen with a long toast whether
                            // or not playerReady is set.
                            if (reason == d.a.UNEXPECTED_SERVICE_DISCONNECTION) {
                                Toast.makeText(VideoActivityNew.this, "Unexpected Disconnection!!!", Toast.LENGTH_LONG).show();
                                VideoActivityNew.this.player = null;
                                onBackPressed();
                                return;
                            }
                            if (!playerReady) {
                                openStandalonePlayer();
                                return;
                            } else {
                                VideoActivityNew.this.player = null;
                                onBackPressed();
                            }
                        }catch (Exception ex){
                            VideoActivityNew.this.player = null;
                            onBackPressed();
                        }
                    }

                    @Override
                    public void b() {
                        // ended makes the back handler mark the video watched and open the next
                        // entry instead of closing.
                        ended = true;
                        onBackPressed();
                    }

                });
            } catch (Exception ex) {
                // Any failure while registering the listeners leaves the screen.
                onBackPressed();
            }
        }
    }

    /**
     * Milliseconds from player.f(), set in the d.d_2 callback a(); it stays 0 before that.
     */
    int duration = 0;

    /**
     * The first step runs 2000 ms after the call; each step then reposts itself until the
     * handler's queue is cleared.
     */
    final void scheduleProgressUpdates() {
        if (handler == null)  handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        // The value is treated as milliseconds, as the comparison with endSeconds
                        // * 1000 shows.
                        int timeMillis = player.e();
                        // A non-empty EndTime ends the clip there, as the end of the video would.
                        if (endSeconds > 0 && timeMillis >= endSeconds * 1000) {
                            player.c();
                            ended = true;
                            onBackPressed();
                            return;
                        }
                        // Times are drawn once either the position or the duration is non-zero.
                        if (timeMillis != 0 || duration != 0) {
                            // Example: 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min,
                            // shown as 1:02:05; under an hour only mm:ss is shown, such as 02:05.
                            int time = timeMillis / 1000;
                            int sec = time;
                            int min = 0;
                            if (sec >= 60) {
                                min = sec / 60;
                                sec %= 60;
                            }
                            int hour = 0;
                            if (min >= 60) {
                                hour = min / 60;
                                min %= 60;
                            }

                            seekBar.setProgress(timeMillis / 1000);
                            String timeString = (hour > 0) ? String.format("%d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
                            startTimeView.setText(timeString);

                            // Remaining time: with duration 95000 ms and position 30000 ms, 65 s
                            // shows as 01:05.
                            time = (duration - timeMillis) / 1000;
                            sec = time;
                            min = 0;
                            if (sec >= 60) {
                                min = sec / 60;
                                sec %= 60;
                            }
                            hour = 0;
                            if (min >= 60) {
                                hour = min / 60;
                                min %= 60;
                            }

                            timeString = (hour > 0) ? String.format("%d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
                            endTimeView.setText(timeString);
                        }
                        // Steps come every 100 ms once a second or less remains, otherwise every
                        // 1000 ms.
                        handler.postDelayed(this, (duration - timeMillis) > 1000 ? 1000 : 100);
                        return;
                    }
                    // Without a stored player, the loop checks again each second.
                    handler.postDelayed(this, 1000);
                } catch (Exception ex) {
                    // A failure in any step leaves the screen and stops the loop, since that step
                    // does not repost itself.
                    onBackPressed();
                }
            }
        }, 2000);
    }


}
