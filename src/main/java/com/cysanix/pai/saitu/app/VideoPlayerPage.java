/*
 * Shows a full-screen video for the path in the launching intent's "mediaPath" extra, playing it
 * through the MediaPlayer held in SaituApplication so playback state outlives this page. When the
 * surface is created the page either reattaches an existing player or loads a new one
 * asynchronously through playVideo. The player callbacks and a periodic progress task report
 * duration, position and errors as Messages whose arg1 code (1 total time, 2 current time, 3 hide
 * controls, 4 error) onMessage turns into view updates. A java.util.Timer hides the bottom
 * controls five seconds after the last interaction. Portrait rotation, the back key and the
 * screen-change button all leave through closePage, which detaches this page from the shared
 * player without releasing it; only stopVideo releases it.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.PeriodicTask;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video Player Page
 */
public final class VideoPlayerPage extends BasePage {
    protected static final String TAG = VideoPlayerPage.class.getSimpleName();

    /*
     * Member variables
     */
    // Layout & View
    protected TextView curTimeText = null;
    protected TextView totalTimeText = null;
    protected ProgressBar loadingBar = null;
    protected SurfaceView surfaceView = null;
    protected SurfaceHolder surfaceHolder = null;
    protected ImageView playImage = null;
    protected ImageView playStateImage = null;
    protected ImageView screenChangeImage = null;
    protected LinearLayout bottomLayout = null;
    protected SeekBar seekBar = null;
    // Video Parameters
    protected boolean progressUpdating = false;
    /**
     * Ticks while the page is open to poll duration and position; it is stopped and nulled in
     * releaseResources.
     */
    protected PeriodicTask progressTimer = null;
    /**
     * Video length in milliseconds; stays 0 until onPrepared or the progress tick reads it, and
     * the seek bar is disabled while it is 0 or less.
     */
    protected long duration = 0;
    /**
     * Last known position in milliseconds; the completion listener sets it equal to duration,
     * which is the condition that stops the progress tick from overwriting the final time.
     */
    protected long currentPosition = 0;
    // For Layout Effect
    protected TimerTask hideTimerTask = null;
    /**
     * Created at the end of initView, so resetTimer only schedules anything once initView has run.
     */
    protected Timer timer = null;
    protected PeriodicTask loadTask = null;
    /**
     * Set by a load or playback error and cleared when asyncLoad starts a new load; the completion
     * listener reads it to leave the loading bar to the error path.
     */
    protected boolean hasError = false;
    // Screen Orientation
    private OrientationEventListener orientationListener = null;
    // Default landscape
    private int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * Media player seek complete listener
     */
    private OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {

        // A seek started by seekVideo shows the loading bar while playing; this hides it again
        // when the player reports the seek finished.
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // End of buffering
            loadingBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Media player info listener
     **/
    private OnInfoListener infoListener = new OnInfoListener() {

        // Only logs the info code; returning false leaves the event unhandled and changes no view.
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                    Log.d(TAG, "onInfo() MEDIA_INFO_VIDEO_TRACK_LAGGING " + "extra = " + extra);
                }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    Log.d(TAG, "onInfo() MEDIA_INFO_BUFFERING_START " + "extra = " + extra);
                }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    Log.d(TAG, "onInfo() MEDIA_INFO_BUFFERING_END " + "extra = " + extra);
                }
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                    Log.d(TAG, "onInfo() MEDIA_INFO_NOT_SEEKABLE " + "extra = " + extra);
                }
                    break;
                default: {
                    Log.d(TAG, "onInfo() default what = " + what + ", extra = " + extra);
                }
                    break;
            }

            return false;
        }
    };

    /**
     * Media player completion listener
     **/
    private OnCompletionListener completionListener = new OnCompletionListener() {
        // Also reached after an error, because onError returns false; in that case the loading bar
        // is left to the error message (code 4) instead of being hidden here.
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!hasError) {
                loadingBar.setVisibility(View.INVISIBLE);
            }
            // Conversion Play Button
            playImage.setImageResource(R.drawable.btn_video_play);
            curTimeText.setText(formatTime(duration));
            // Making currentPosition equal to duration stops the progress tick from reading the
            // position and overwriting the final time just shown.
            currentPosition = duration;
            playStateImage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Media player prepared listener
     **/
    private OnPreparedListener preparedListener = new OnPreparedListener() {

        // Runs once prepareAsync from playVideo finishes: starts playback, records duration, sets
        // up the seek bar in whole seconds and starts progress polling and the auto-hide timer.
        @Override
        public void onPrepared(MediaPlayer mp) {
            loadingBar.setVisibility(View.INVISIBLE);
            SaituApplication.mediaPlayer.start();
            playImage.setImageResource(R.drawable.btn_video_pause);
            SaituApplication.isMediaPlaying = true;
            duration = mp.getDuration();
            // The seek bar works in seconds; for example a duration of 90500 ms gives a maximum of
            // 90.
            seekBar.setMax((int) (duration / 1000));
            Message msg = new Message();
            // Code 1 makes onMessage enable the seek bar and show the total time.
            msg.arg1 = 1;
            sendToHandler(msg);
            progressTimer.start();
            progressUpdating = true;
            // Start auto-hide timer
            resetTimer();
        }
    };

    /**
     * OnErrorListener
     **/
    private OnErrorListener errorListener = new OnErrorListener() {

        // Marks the error, logs the what code (1 and 200 get their own log lines) and posts code 4
        // so onMessage hides the loading bar and calls playerError.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError");
            hasError = true;
            switch (what) {
                case 1: {
                    Log.e(TAG, "unspecified media player");
                }
                    break;
                case 200: {
                    Log.e(TAG, "media error not avlid for progressive playback.");

                }
                    break;
                default: {
                    Log.e(TAG, "unknow error");
                }
                    break;
            }

            Message msg = new Message();
            msg.arg1 = 4;
            messageHandler.sendMessage(msg);
            // Returning false lets MediaPlayer go on to call the completion listener, which is why
            // that listener checks hasError.
            return false;
        }
    };

    /**
     * Close page _close page
     */
    private void closePage() {
        // Clears the display and every listener this page installed so the shared player no longer
        // calls into this page; the player itself is neither stopped nor released here.
        Log.d(TAG, "_close() start.");

        // Release connection from mediaplayer
        if (SaituApplication.mediaPlayer != null) {
            SaituApplication.mediaPlayer.setDisplay(null);
            SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(null);
            SaituApplication.mediaPlayer.setOnPreparedListener(null);
            SaituApplication.mediaPlayer.setOnInfoListener(null);
            SaituApplication.mediaPlayer.setOnSeekCompleteListener(null);
            SaituApplication.mediaPlayer.setOnErrorListener(null);
            SaituApplication.mediaPlayer.setOnCompletionListener(null);
        }

        // Close activity
        Intent intent = new Intent();
        intent.setClassName(this, VideoPlayerPage.class.getSimpleName());
        this.setResult(RESULT_OK, intent);
        // Ends this page with RESULT_OK; closing goes through BasePage.closeWindow.
        closeWindow(true);
        Log.d(TAG, "_close() end.");
    }

    /**
     * Start orientation listener
     * _startListener
     */
    private void startOrientationListener() {
        Log.d(TAG, "_startListener() start.");
        // Maps the sensor angle to landscape or portrait and closes the page the first time
        // portrait is seen after landscape.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles 240 to 300 count as landscape; 1 to 30 and 330 and above count as
                // portrait, and everything else, including 0, leaves the state unchanged. For
                // example 270 keeps landscape, while 10 switches to portrait and closes the page.
                if (orientation >= 240 && orientation <= 300) {
                    // landscape
                    if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                        screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                } else if ((orientation > 0 && orientation <= 30) || orientation >= 330) {
                    // portrait
                    if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
                        // Closes only on the change into portrait, so further portrait readings do
                        // not call closePage again until refreshOnResume resets the state to
                        // landscape.
                        closePage();
                    }
                }
            }
        };
        Log.d(TAG, "_startListener() end.");
    }

    /**
     * Confirm visibility of full-screen mode bottom layout _isBottomVisible
     *
     * @return true if visible
     */
    private boolean isBottomVisible() {
        // Both GONE, set by a surface tap, and INVISIBLE, set by the auto-hide message, count as
        // hidden.
        return bottomLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Convert video to time string _getVideoTime
     *
     * @param position position in milliseconds
     * @return time string
     */
    protected String formatTime(final long position) {
        Log.d(TAG, "_getVideoTime() start" + " position =" + position);
        // Truncates to whole seconds and splits into minutes and seconds with no hour field; for
        // example 125000 ms gives 125 s and "02:05", and 3725000 ms gives "62:05".
        long time = position / 1000;
        int minute = (int) (time / 60);
        int sec = (int) (time % 60);

        Log.d(TAG, "_getVideoTime() end");
        return String.format("%02d:%02d", minute, sec);
    }

    /**
     * Finish process
     */
    @Override
    protected void releaseResources() {
        Log.d(TAG, "_finish() start");

        // Stop progress timer
        if (progressTimer != null) {
            // Stopping the task ends the calls to onTick before the page goes away.
            progressTimer.stop();
            progressTimer = null;
        }

        Log.d(TAG, "_finish() end");

    }

    /**
     * Seek at arbitrary time _seekVideo
     *
     * @param position seeked time (second)
     */
    protected void seekVideo(final int position) {
        // Takes seconds, as the seek bar does, and converts them to milliseconds for
        // MediaPlayer.seekTo.
        Log.d(TAG, "_seekVideo() start");
        // Start loading effect
        if (SaituApplication.mediaPlayer != null && SaituApplication.mediaPlayer.isPlaying()) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Seek video
        if (position < duration / 1000 && SaituApplication.mediaPlayer != null) {
            // Within range the seek is exact; for example with duration 90500 ms, position 45
            // seeks to 45000 ms.
            SaituApplication.mediaPlayer.seekTo(position * 1000);
        } else if (SaituApplication.mediaPlayer != null) {
            // At or past the last whole second it seeks one second before the end; with duration
            // 90500 ms, position 90 seeks to 89500 ms.
            SaituApplication.mediaPlayer.seekTo((int) (duration - 1000));
        }
        Log.d(TAG, "_seekVideo() end");
    }

    /**
     * Call back activity result of called activity
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "_onWindowResult() start");

        Log.d(TAG, "_onWindowResult() end");
    }

    /**
     * Initialize window _init
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Keeps the screen on, builds the views and starts the first auto-hide countdown;
        // resetTimer must follow initView, which creates the timer.
        Log.d(TAG, "_init() start");

        // Do no lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize view
        initView();

        // Start auto-hide timer
        progressUpdating = true;
        resetTimer();

        Log.d(TAG, "_init() end");
    }

    /**
     * Initialize Key Event
     *
     * @param keyCode pressed key code
     * @param event
     * @return true if the event was handled
     */
    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");

        // Only the back key is consumed: it closes the page and returns true, and every other key
        // returns false.
        boolean ignoreEvent = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                closePage();
                ignoreEvent = true;
            }
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return ignoreEvent;
    }

    /**
     * Initailize view _initView
     */
    protected void initView() {
        // Binds views and their listeners, creates the progress task, registers the surface
        // callback that starts or reattaches playback, and creates the auto-hide timer; the timer
        // and progress task exist only after this runs.
        Log.d(TAG, "_initView() start");

        // Set up content view
        this.setContentView(R.layout.videoplayer_page);

        // Loading view
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // Current video position label (full screen)
        curTimeText = (TextView) findViewById(R.id.textCurTime);

        // Total video length label (full screen)
        totalTimeText = (TextView) findViewById(R.id.textTotalTime);

        // Play/Stop full screen
        playStateImage = (ImageView) findViewById(R.id.imageBtnPlayState);
        // Toggles play and pause on the large overlay icon: pausing shows the overlay, and
        // resuming is allowed only when isMediaPlaying shows the player was prepared, so a tap
        // while still loading changes nothing but the timer.
        playStateImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SaituApplication.mediaPlayer != null) {
                    if (SaituApplication.mediaPlayer.isPlaying()) {
                        playStateImage.setVisibility(View.VISIBLE);
                        // Pause video
                        SaituApplication.mediaPlayer.pause();
                        playImage.setImageResource(R.drawable.btn_video_play);
                    } else if (SaituApplication.isMediaPlaying) {
                        playStateImage.setVisibility(View.GONE);
                        // Start video
                        SaituApplication.mediaPlayer.start();
                        // Refreshing currentPosition here keeps it different from duration after a
                        // replay from the end, so the progress tick resumes updating.
                        currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                        playImage.setImageResource(R.drawable.btn_video_pause);
                    }

                    // Reset auto-hide timer
                    resetTimer();
                }
            }
        });

        // Play/Stop button (normal screen)
        playImage = (ImageView) findViewById(R.id.imagePlay);
        // Same toggle as the overlay icon, for the small play button in the bottom bar.
        playImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SaituApplication.mediaPlayer != null) {
                    if (SaituApplication.mediaPlayer.isPlaying()) {
                        playStateImage.setVisibility(View.VISIBLE);
                        // Pause video
                        SaituApplication.mediaPlayer.pause();
                        playImage.setImageResource(R.drawable.btn_video_play);
                    } else if (SaituApplication.isMediaPlaying) {
                        playStateImage.setVisibility(View.GONE);
                        // Start video
                        SaituApplication.mediaPlayer.start();
                        currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                        playImage.setImageResource(R.drawable.btn_video_pause);
                    }
                    // Reset auto-hide timer
                    resetTimer();
                }
            }
        });

        // Change screen
        screenChangeImage = (ImageView) findViewById(R.id.imageScreenChange);
        // Leaving full screen is done by closing this page.
        screenChangeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        // Bottom layout
        bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);

        // Progress timer
        progressTimer = new PeriodicTask(1000) {

            @Override
            protected void onBegin() {
            }

            @Override
            protected void onEnd() {
            }

            // First fills in duration when playback was already running before this page attached,
            // so onPrepared never fired here; then pushes the current position to the seek bar and
            // the time label.
            @Override
            protected void onTick() {
                // Check media player status
                if (SaituApplication.isMediaPlaying && duration == 0
                        && SaituApplication.mediaPlayer != null) {
                    // getDuration can still return 0 here; the seek bar and total time are only
                    // set up once a nonzero value arrives.
                    duration = SaituApplication.mediaPlayer.getDuration();
                    if (duration != 0) {
                        seekBar.setMax((int) (duration / 1000));
                        Message msg = new Message();
                        msg.arg1 = 1;
                        sendToHandler(msg);
                    }
                }

                // Skipped while the user drags the seek bar (progressUpdating false), before the
                // duration is known, and after completion has set currentPosition equal to
                // duration.
                if (progressUpdating && SaituApplication.mediaPlayer != null && duration > 0
                        && currentPosition != duration) {
                    currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) (currentPosition / 1000));
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = formatTime(currentPosition);
                    sendToHandler(msg);
                }
            }

            @Override
            protected void onCancel() {
            }
        };

        // Surfaceview holder
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewVideo);
        // A tap on the video toggles the bottom controls; showing them restarts the five-second
        // hide countdown.
        surfaceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBottomVisible()) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    resetTimer();
                    // Asks the parent to recompute the transparent region so the surface is still
                    // drawn around the newly shown controls.
                    bottomLayout.getParent().requestTransparentRegion(surfaceView);
                }
            }
        });

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        MediaPlayer sMediaPlayer = SaituApplication.mediaPlayer;

        // Surface view callback
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If a shared player already exists, reinstalls this page's listeners, shows icons
                // matching its state and reattaches the display; otherwise starts a new load
                // through asyncLoad.
                if (SaituApplication.mediaPlayer != null) {
                    SaituApplication.mediaPlayer.setOnInfoListener(infoListener);
                    SaituApplication.mediaPlayer.setOnPreparedListener(preparedListener);
                    SaituApplication.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                    SaituApplication.mediaPlayer.setOnCompletionListener(completionListener);
                    SaituApplication.mediaPlayer.setOnErrorListener(errorListener);
                    // Three cases: actively playing shows the pause icon; prepared but paused
                    // (isMediaPlaying true) shows the play overlay; not yet prepared shows the
                    // pause icon and the loading bar until onPrepared fires.
                    if (SaituApplication.mediaPlayer.isPlaying()) {
                        SaituApplication.mediaPlayer.start();
                        playImage.setImageResource(R.drawable.btn_video_pause);
                        playStateImage.setVisibility(View.GONE);
                    } else if (SaituApplication.isMediaPlaying) {
                        playImage.setImageResource(R.drawable.btn_video_play);
                        playStateImage.setVisibility(View.VISIBLE);
                    } else {
                        playImage.setImageResource(R.drawable.btn_video_pause);
                        playStateImage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    // The display must be attached to the new holder, since closePage cleared it
                    // when the previous page left.
                    SaituApplication.mediaPlayer.setDisplay(surfaceHolder);
                    progressTimer.start();

                } else {
                    // Do async load
                    asyncLoad();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        // SeekBar
        seekBar = (SeekBar) findViewById(R.id.seekBarBtn);
        // Dragging pauses progress updates so the tick does not move the thumb under the finger;
        // releasing seeks to the chosen second and resumes updates.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int pos = bar.getProgress();
                // Seek video
                seekVideo(pos);
                progressUpdating = true;
                // Reset auto-hide timer
                resetTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                progressUpdating = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Start screen orientation listener
        startOrientationListener();

        // Create timer
        timer = new Timer();

        Log.d(TAG, "_initView() end");
    }

    /**
     * Handle message _onMessage
     */
    @Override
    protected void onMessage(Message msg) {
        // Receives the codes posted by the player callbacks, the progress task and the hide timer,
        // and makes the matching view change.
        Log.d(TAG, "_onMessage() start msg.arg1 =" + msg.arg1);
        if (msg != null) {
            switch (msg.arg1) {
                // initialize time
                case 1: {
                    // Check seekbar
                    if (duration <= 0) {
                        seekBar.setEnabled(false);
                    } else {
                        seekBar.setEnabled(true);
                    }

                    String strTime = formatTime(duration);
                    totalTimeText.setText(strTime);
                }
                    break;

                // Change seekbar time
                case 2: {
                    // Set current position
                    String strTime = (String) msg.obj;
                    curTimeText.setText(strTime);
                }
                    break;

                // Hide bottom layout
                case 3: {
                    // Posted by the auto-hide TimerTask from the timer's own thread, so the view
                    // change is made here instead of in the task.
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                    break;

                // Error handle
                case 4: {
                    // Posted by onError or by a failed setDataSource in playVideo.
                    loadingBar.setVisibility(View.INVISIBLE);

                    // Show error message
                    playerError(getString(R.string.ptr_player_error));
                }
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }

    /**
     * Update player error
     *
     * @param errorText error text to show
     */
    protected void playerError(final String errorText) {
        // Releases the shared player through stopVideo before showing the long toast, so a later
        // surface creation starts a fresh load.
        Log.d(TAG, "_playerError() start");

        // Stop player
        stopVideo();

        // Show error
        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();

        Log.d(TAG, "_playerError() end");
    }

    /**
     * Load and start the video asynchronously
     */
    protected void asyncLoad() {
        // Clears the error flag, starts a one-shot task that runs playVideo, and shows the loading
        // bar until onPrepared or the error path hides it.
        Log.d(TAG, "_asyncLoad() start");

        // Reset error flag
        hasError = false;

        // Do async load
        loadTask = null;
        loadTask = new PeriodicTask(0) {

            @Override
            protected void onBegin() {
            }

            @Override
            protected void onEnd() {
            }

            @Override
            protected void onTick() {
                // Play video, then stop this task so it runs only once
                playVideo();
                stop();
            }

            @Override
            protected void onCancel() {
            }
        };

        loadTask.setPriority(5);
        loadTask.start();

        loadingBar.setVisibility(View.VISIBLE);

        Log.d(TAG, "_asyncLoad() end");
    }

    /**
     * Update page (resume)
     */
    @Override
    protected void refreshOnResume() {
        // Re-enables the orientation listener disabled in onPause and resets the state to
        // landscape, so the next portrait reading closes the page again.
        Log.d(TAG, "_resume() start");
        // Start orientation listener
        orientationListener.enable();
        screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        Log.d(TAG, "_resume() end");
    }

    /**
     * Start video play _playVideo
     */
    protected void playVideo() {
        // Creates the shared player if needed, resets it, attaches the display and all listeners,
        // then starts an asynchronous prepare of the "mediaPath" extra; the result arrives in
        // onPrepared or onError.
        Log.d(TAG, "_playVideo() start");

        if (SaituApplication.mediaPlayer == null) {
            SaituApplication.mediaPlayer = new MediaPlayer();
        }

        // Resetting returns a reused player to its idle state so setDataSource can be called
        // again.
        SaituApplication.mediaPlayer.reset();

        // Set screen display
        SaituApplication.mediaPlayer.setDisplay(surfaceHolder);

        //  Set Handler
        SaituApplication.mediaPlayer.setOnInfoListener(infoListener);

        // Set seek completion handler
        SaituApplication.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        // Set player completion handler
        SaituApplication.mediaPlayer.setOnCompletionListener(completionListener);

        // Set player prepared handler
        SaituApplication.mediaPlayer.setOnPreparedListener(preparedListener);

        // Set error handler
        SaituApplication.mediaPlayer.setOnErrorListener(errorListener);

        // Argument and I/O failures set hasError and post code 4 to show the error; an
        // IllegalStateException is only printed, so no message is shown for it.
        try {
            SaituApplication.mediaPlayer.setDataSource(getIntent().getStringExtra("mediaPath"));

            // Start play asynchronously
            SaituApplication.mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            hasError = true;
            // Update UI
            Message msg = new Message();
            msg.arg1 = 4;
            messageHandler.sendMessage(msg);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            hasError = true;
            // Update UI
            Message msg = new Message();
            msg.arg1 = 4;
            messageHandler.sendMessage(msg);
        }
        Log.d(TAG, "_playVideo() end");
    }

    /**
     * Stop player _stopVideo
     */
    protected void stopVideo() {
        // Stops progress updates first, then stops, detaches and releases the shared player and
        // clears it, so the next surface creation loads again.
        Log.d(TAG, "_stopVideo() start");
        progressUpdating = false;

        if (SaituApplication.mediaPlayer != null) {
            if (SaituApplication.mediaPlayer.isPlaying()) {
                SaituApplication.mediaPlayer.stop();
            }

            SaituApplication.mediaPlayer.setDisplay(null);
            // This second stop is wrapped because it can throw IllegalStateException, for example
            // when the first stop already ran or the player failed; catching it lets release and
            // the nulling still happen.
            try {
                SaituApplication.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            SaituApplication.isMediaPlaying = false;
            SaituApplication.mediaPlayer.release();
            SaituApplication.mediaPlayer = null;
        }
        Log.d(TAG, "_stopVideo() end");
    }

    /**
     * Set auto-hide timer _resetTimer
     */
    protected void resetTimer() {
        // Restarts the five-second auto-hide countdown; only the most recent call's task can fire,
        // since each call cancels the previous one.
        Log.d(TAG, "_resetTimer() start");
        if (timer != null) {
            if (hideTimerTask != null) {
                hideTimerTask.cancel();
            }
            // A cancelled TimerTask cannot be scheduled again, so each reset builds a new one.
            hideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    sendToHandler(msg);
                }
            };

            // Start timer
            timer.schedule(hideTimerTask, 5000);
        } else {
            Log.e(TAG, "_resetTimer() timer is null.");
        }
        Log.d(TAG, "_resetTimer() end");
    }

    /**
     * Pause page
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() start");
        // Stops orientation events while paused; refreshOnResume enables them again.
        orientationListener.disable();
        Log.d(TAG, "onPause() end");
    }
}
