/*
 * Inflates a pin detail panel into a given LinearLayout that either shows a picture poster, which
 * opens a preview page on tap, or hosts inline video playback on a SurfaceView. Playback uses the
 * application-wide MediaPlayer and isMediaPlaying flag in SaituApplication, so state carries over
 * to the full-screen player page and back; this panel's listeners are reattached whenever it takes
 * the display again. A PeriodicTask polls the playback position on each tick and posts text
 * updates to messageHandler, which applies them on the thread that created the layout, and only
 * while the panel is shown. A Timer hides the bottom control bar five seconds after the last
 * interaction, and close() stops and releases the player and removes the panel.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.PeriodicTask;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.VideoPlayerPage;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DensityUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerLayout
{
    private static final String TAG = PlayerLayout.class.getSimpleName();

    private BasePage basePage = null;
    private LinearLayout layout = null;
    /**
     * The inflated panel, inserted at index 0 of layout; whether it is on screen decides both
     * whether queued messages are applied and whether onPrepared starts playback or pauses.
     */
    private View     rootView = null ;

    /**
     * GONE until openVideo runs, and its shown state is what isVideoShown reports, so
     * togglePlayback uses it to choose between pausing or resuming and opening the video.
     */
    private RelativeLayout mainPanel = null;
    protected SurfaceView  surfaceView = null;
    protected SurfaceHolder surfaceHolder = null;
    protected SurfaceHolder.Callback surfaceCallback = null;
    protected TextView     curTimeView = null;
    protected TextView     totalTimeView = null;
    protected ImageView    posterView = null ;
    protected ImageView    playStateView = null ;
    protected ImageView    playButton = null;

    protected LinearLayout bottomLayout = null;
    protected SeekBar      seekBar = null;
    /**
     * When false, the tick skips reading the position; it is cleared while the user drags the seek
     * bar and by stopVideo.
     */
    protected boolean      progressUpdateEnabled = false;

    /**
     * Built lazily by initSeekThread and set to null after stopping in switchScreen and close, so
     * the next open builds a fresh instance.
     */
    protected PeriodicTask      seekThread = null;


    /**
     * Both are in milliseconds as MediaPlayer reports them; a duration of 0 means it is not known
     * yet, which the tick treats as a cue to query it again.
     */
    protected long         duration = 0;
    protected long         currentPosition = 0 ;

    protected TimerTask    hideTimerTask = null;
    /**
     * Created at the end of initView; resetTimer does nothing until then.
     */
    protected Timer        hideTimer = null;

    protected PeriodicTask      loadTask = null;
    /**
     * Set by errorListener or a failed setDataSource and cleared by startAsyncLoad; while true,
     * the completion callback leaves the loading bar as it is.
     */
    protected boolean         hasError = false;
    protected ProgressBar  loadingBar = null;
    /**
     * mediaType 0 is treated as a picture and 1 as a video throughout; BitmapUtils splits
     * mediaPath into the video part (before the hash) and the poster part (after it).
     */
    protected PinData      pinData = null ;

    public DisplayImageOptions imageOptions = null ;



    /**
     * arg1 selects the update: 1 writes the formatted duration, 2 writes the ready-made string in
     * obj as the current time, and 4 hides the bottom bar. The TimerTask runs on the Timer's own
     * thread, so its view change is routed through here.
     */
    protected Handler messageHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);

            if(msg == null) {
                return;
            }

            // Drops updates while the panel or any ancestor is hidden, for example while the
            // full-screen page is in front.
            if(rootView.isShown()==false) {
                return;
            }

            switch(msg.arg1) {
                case 1: {
                    String totaTime = formatTime(duration);
                    totalTimeView.setText(totaTime);
                }
                break;

                case 2: {
                    String strCurTime = (String) msg.obj;
                    curTimeView.setText(strCurTime);
                }
                break;

                case 4: {

                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                break;

            }

        }

    };

    /**
     * Shows the loading bar while the poster loads and hides it on success or failure.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            loadingBar.setVisibility(View.GONE);
            Log.e(TAG, "ImageLoadingListener onLoadingFailed uri = "+imageUri);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        // Matches the surface buffer to the video's pixel size as soon as the player reports it.
        public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight)
        {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        // Called when prepareAsync finishes. If the panel is visible, it starts playback, sets the
        // seek bar maximum in whole seconds (95,400 ms gives 95), posts code 1 to show the total
        // time, starts polling and arms the hide timer; otherwise it pauses the prepared player.
        public void onPrepared(MediaPlayer mp)
        {
            Log.d(TAG, "onPrepared() start.");
            if(rootView.isShown())
            {
                loadingBar.setVisibility(View.INVISIBLE);
                SaituApplication.mediaPlayer.start();
                playButton.setImageResource(R.drawable.btn_video_pause);
                playStateView.setVisibility(View.INVISIBLE);
                // Stays true through pauses and is cleared only by stopVideo, so the other
                // handlers use it to tell a paused clip from one that was never started.
                SaituApplication.isMediaPlaying = true;

                duration = mp.getDuration();
                seekBar.setMax((int) (duration/1000));

                Message msg = new Message();
                msg.arg1 = 1;
                messageHandler.sendMessage(msg);
                // Relies on seekThread already existing; startAsyncLoad calls initSeekThread
                // before the load that leads here.
                seekThread.start();
                progressUpdateEnabled = true;

                resetTimer();

            }
            else {// If the view is not shown, pause the video.
                if(null  != SaituApplication.mediaPlayer)
                    SaituApplication.mediaPlayer.pause();
            }

            Log.d(TAG, "onPrepared() end.");
        }
    };



    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        // Shows the play overlay and the full time. Pinning currentPosition to duration makes the
        // tick's equality check skip position updates until a resume reads the position again.
        public void onCompletion(MediaPlayer mp)
        {
            Log.d(TAG, "onCompletion() start.");
            if(!hasError) {
                loadingBar.setVisibility(View.INVISIBLE);
            }
            playButton.setImageResource(R.drawable.btn_video_play);
            playStateView.setVisibility(View.VISIBLE);
            curTimeView.setText(formatTime(duration));
            currentPosition = duration ;

            Log.d(TAG, "onCompletion() end.");
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        // Logs the error kind and marks hasError. Returning false reports the error as unhandled,
        // so MediaPlayer goes on to call the completion listener.
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.d(TAG, "onError");

            hasError = true ;

            switch(what) {

                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                    Log.e(TAG, "media error not avlid for progressive playback.");
                }
                break;

                case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                    Log.e(TAG, "unspecified media player");
                }
                break;

                default: {
                    Log.e(TAG, "unknow error");
                }
            }

            Message msg = new Message();
            msg.arg1 = 3;
            messageHandler.sendMessage(msg);

            return false;
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds the whole view immediately; playback does not begin until the poster or the
     * play-state overlay is tapped.
     */
    public PlayerLayout(BasePage page_, LinearLayout layout_, PinData pinData_)
    {

        Log.d(TAG, "PlayerLayout() start");
        basePage = page_ ;
        layout = layout_ ;
        pinData = pinData_;

        initView();

        Log.d(TAG, "PlayerLayout() end");

    }


    /**
     * Shows the video area and connects the shared player to this panel's surface. On the first
     * call it only registers a surface callback, because the surface is not ready yet. That
     * callback then either adopts an existing player or starts loading videoPath_. On later calls
     * it rebinds the listeners and display directly, then resumes or reloads depending on the
     * player's state. Always returns true.
     */
    private boolean openVideo(final String videoPath_)
    {
        Log.d(TAG, "open() start");

        mainPanel.setVisibility(View.VISIBLE);

        // surfaceHolder is null only before the first open, so the callback is added once per
        // layout.
        if (surfaceHolder == null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);

            surfaceCallback = new SurfaceHolder.Callback()
            {
                @Override
                public void surfaceCreated(SurfaceHolder holder)
                {
                    if(SaituApplication.mediaPlayer != null)
                    {
                        surfaceHolder = holder;

                        SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                        SaituApplication.mediaPlayer.setOnPreparedListener(preparedListener);
                        SaituApplication.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                        SaituApplication.mediaPlayer.setOnCompletionListener(completionListener);
                        SaituApplication.mediaPlayer.setOnErrorListener(errorListener);


                        // Playing means keep going; not playing but isMediaPlaying means a paused
                        // clip, so it shows the play overlay; otherwise the clip is still loading,
                        // so it shows the loading bar.
                        if(SaituApplication.mediaPlayer.isPlaying())
                        {
                            SaituApplication.mediaPlayer.start();
                            currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                            loadingBar.setVisibility(View.GONE);
                            playButton.setImageResource(R.drawable.btn_video_pause);
                        }
                        else if(SaituApplication.isMediaPlaying) {
                            playStateView.setVisibility(View.VISIBLE);
                            playButton.setImageResource(R.drawable.btn_video_play);
                        }
                        else {
                            loadingBar.setVisibility(View.VISIBLE);
                            playStateView.setVisibility(View.INVISIBLE);
                            playButton.setImageResource(R.drawable.btn_video_pause);
                        }

                        SaituApplication.mediaPlayer.setDisplay(surfaceHolder);

                        // The poll task is rebuilt here because switchScreen and close null it
                        // before the player changes hands.
                        initSeekThread();
                        progressUpdateEnabled = true;
                        seekThread.start();
                    }
                    else {
                        startAsyncLoad(videoPath_);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            };
            surfaceHolder.addCallback(surfaceCallback);
        } else {
            if(SaituApplication.mediaPlayer != null)
            {
                SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                SaituApplication.mediaPlayer.setOnPreparedListener(preparedListener);
                SaituApplication.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                SaituApplication.mediaPlayer.setOnCompletionListener(completionListener);
                SaituApplication.mediaPlayer.setOnErrorListener(errorListener);

                // Sets the buffer to the size the player already holds for the current clip.
                surfaceHolder.setFixedSize(SaituApplication.mediaPlayer.getVideoWidth(), SaituApplication.mediaPlayer.getVideoHeight());

                SaituApplication.mediaPlayer.setDisplay(surfaceHolder);

                // 1. player는 생성되어있고 video가 플레이 중이면,
                // player에 display set 후 play 하면 된다.
                // 2. player는 생성되어있고 video가 중지되어 있으면(play 버튼을 누른 후) ,
                // player에 display set 후 play 한다.
                // 3. player는 생성되어있고 video가 멈춰 있으면(pause 버튼을 누른 후), play하면 된다.

                if(SaituApplication.mediaPlayer.isPlaying()) {
                    SaituApplication.mediaPlayer.start();
                    currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                }
                else {
                    // A hidden overlay means playback was requested, because togglePlayback hides
                    // it before calling openVideo. A player that was never started is reloaded
                    // from pinData's path; otherwise it is resumed.
                    if(playStateView.isShown()==false)
                    {
                        playButton.setImageResource(R.drawable.btn_video_pause);

                        if (SaituApplication.isMediaPlaying == false)
                        {
                            startAsyncLoad(BitmapUtils.getPathBeforeHash(pinData.mediaPath));
                        }
                        else {
                            SaituApplication.mediaPlayer.start();
                        }
                    }
                }
            }

        }

        Log.d(TAG, "open() end");
        return true;
    }



    /**
     * Handles taps on the poster and on the overlay. With the video area visible, it pauses a
     * playing clip or resumes a started one, and leaves a player that was never started untouched.
     * With the area hidden, it opens the video. In every case the hide timer is rearmed.
     */
    private void togglePlayback()
    {
        Log.d(TAG, "_showVideoLayout() start.");
        if(isVideoShown())
        {
            if(SaituApplication.mediaPlayer != null) {
                if (SaituApplication.mediaPlayer.isPlaying())
                {
                    playStateView.setVisibility(View.VISIBLE);
                    SaituApplication.mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.btn_video_play);
                } else if (SaituApplication.isMediaPlaying) {
                    playStateView.setVisibility(View.INVISIBLE);
                    SaituApplication.mediaPlayer.start();
                    currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                    playButton.setImageResource(R.drawable.btn_video_pause);
                }
            }
        }
        else {
            playStateView.setVisibility(View.INVISIBLE);
            String videoPath = BitmapUtils.getPathBeforeHash(pinData.mediaPath);
            openVideo(videoPath);
        }

        resetTimer();

        Log.d(TAG, "_showVideoLayout() end.");
    }

    /**
     * Builds the poll task only when none exists, so repeated calls keep a single instance;
     * starting it is left to the caller.
     */
    protected void initSeekThread()
    {
        Log.d(TAG, "_initSeekThread() start.");
        if(seekThread==null)
        {
            seekThread = new PeriodicTask(1000) {
                @Override
                protected void onBegin() {
                }

                @Override
                protected void onEnd() {
                }

                @Override
                protected void onTick() {

                    // Fills in the duration if it is still 0 once a clip is playing, for example
                    // for a player adopted in surfaceCreated, whose duration was never read here.
                    if(SaituApplication.isMediaPlaying==true)
                    {
                        if( duration == 0
                         && SaituApplication.mediaPlayer != null )
                        {
                            duration = SaituApplication.mediaPlayer.getDuration();
                            if(duration != 0) {
                                // The cast binds before the division, so 95,400 ms becomes a
                                // maximum of 95 seconds.
                                seekBar.setMax((int) duration/1000);
                                Message msg = new Message();
                                msg.arg1 = 1;
                                messageHandler.sendMessage(msg);
                            }
                        }

                    }


                    if(progressUpdateEnabled) {

                        // Skips the update when there is no player, no known duration, or when
                        // completion has pinned currentPosition to duration.
                        if( SaituApplication.mediaPlayer==null
                                || duration<=0
                                || duration == currentPosition) {
                            return;
                        }

                        currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                        // Progress is in whole seconds to match the maximum, while the posted
                        // label gets the mm:ss form of the millisecond position.
                        seekBar.setProgress((int) currentPosition/1000);

                        Message msg = new Message();
                        msg.arg1 = 2;
                        msg.obj = formatTime(currentPosition);
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                protected void onCancel() {
                }
            };
        }


        Log.d(TAG, "_initSeekThread() end.");
    }

    /**
     * volume_ is a seek bar value in seconds. Values below the whole-second duration seek to that
     * second; anything at or past it seeks to one second before the end. Example: duration 95,400
     * gives a limit of 95, so 40 seeks to 40,000 ms and 95 seeks to 94,400 ms.
     */
    protected void seekVideo(int volume_)
    {
        Log.d(TAG, "_seekVideo() start");

        // The loading bar appears only for seeks during playback, and seekCompleteListener hides
        // it again.
        if( SaituApplication.mediaPlayer != null
           && SaituApplication.mediaPlayer.isPlaying() ) {
            loadingBar.setVisibility(View.VISIBLE);
        }


        if (SaituApplication.mediaPlayer != null) {
            if(volume_ < duration / 1000)
                SaituApplication.mediaPlayer.seekTo(volume_*1000);
            else {
                SaituApplication.mediaPlayer.seekTo((int)(duration-1000));
            }
        }

        Log.d(TAG, "_seekVideo() end");
    }

    /**
     * Cancels any pending hide and schedules a new one 5,000 ms out, so each interaction extends
     * how long the controls stay up.
     */
    protected void resetTimer()
    {
        Log.d(TAG, "_resetTimer() start");
        if(hideTimer==null) {
            Log.e(TAG, "_resetTimer() timer is null.");
            return;
        }

        if(hideTimerTask != null)
            hideTimerTask.cancel();

        hideTimerTask = new TimerTask() {
            @Override
            public void run() {

                Message msg = new Message();
                msg.arg1 = 4;
                messageHandler.sendMessage(msg);
            }
        };
        hideTimer.schedule(hideTimerTask, 5000);
        Log.d(TAG, "_resetTimer() end");
    }


    /**
     * Inflates and inserts the panel, wires every control, sizes the panel for the media, starts
     * the poster load, and creates hideTimer last.
     */
    private void initView()
    {
        Log.d(TAG, "_initView() start");

        rootView = basePage.getLayoutInflater().inflate(R.layout.pindetail_video_layout, null);
        rootView.setVisibility(View.VISIBLE);
        layout.addView(rootView,0);
        layout.setVisibility(View.VISIBLE);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        posterView = (ImageView) rootView.findViewById(R.id.imgePinPoster);
        posterView.setImageBitmap(null);
        posterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // A picture opens PreviewPage with pinData serialized to JSON under "PinData" and
                // request code 2. A video toggles playback, and any other mediaType does nothing.
                if(pinData.mediaType==0)
                {
                    Gson gson = new Gson();
                    Intent intent = new Intent(basePage, PreviewPage.class);
                    intent.putExtra("PinData", gson.toJson(pinData));
                    basePage.startWindowForResult(intent, 2, R.anim.zoom_enter, R.anim.disappear);
                }
                else if (pinData.mediaType==1)
                {
                    togglePlayback();
                }
            }
        });

        mainPanel = (RelativeLayout) rootView.findViewById(R.id.layoutMainPanel);
        mainPanel.setVisibility(View.GONE);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);

        playStateView = (ImageView) rootView.findViewById(R.id.imageBtnPlayState);
        playStateView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                togglePlayback();
            }
        });

        curTimeView = (TextView) rootView.findViewById(R.id.textCurTime);
        totalTimeView = (TextView) rootView.findViewById(R.id.textTotalTime);

        playButton = (ImageView) rootView.findViewById(R.id.imagePlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Ignores taps while there is no player; it uses the same pause and resume logic
                // as togglePlayback but never opens the video.
                if(SaituApplication.mediaPlayer != null)
                {
                    if(SaituApplication.mediaPlayer.isPlaying())
                    {
                        playStateView.setVisibility(View.VISIBLE);
                        SaituApplication.mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.btn_video_play);
                    }
                    else if (SaituApplication.isMediaPlaying) {
                        playStateView.setVisibility(View.INVISIBLE);
                        SaituApplication.mediaPlayer.start();
                        currentPosition = SaituApplication.mediaPlayer.getCurrentPosition();
                        playButton.setImageResource(R.drawable.btn_video_pause);
                    }

                    resetTimer();
                }

            }
        });

        ImageView screenChangeButton = (ImageView) rootView.findViewById(R.id.imageScreenChange);
        screenChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchScreen();
            }
        });

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.layoutBottom);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceViewVideo);
        surfaceView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v) {

                // Tapping the video brings back the bottom bar and restarts its five-second
                // countdown.
                bottomLayout.setVisibility(View.VISIBLE);
                resetTimer();


            }
        });


        seekBar = (SeekBar) rootView.findViewById(R.id.seekBarBtn);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Stops polling while the thumb is dragged so ticks do not overwrite it.
                progressUpdateEnabled = false;
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The progress is in seconds because the maximum was set to duration/1000.
                int pos = seekBar.getProgress();
                seekVideo(pos);
                progressUpdateEnabled = true;

                resetTimer();

            }
        });

        // Only creates the poll task; it is started once a clip is prepared or adopted.
        initSeekThread();

        DisplayMetrics dm = new DisplayMetrics();
        basePage.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Height of the poster area: image aspect ratio for pictures, 16:9 for videos.
        int imageWidth;
        int imageHeight;
        // For pictures, the width and height are parsed from mediaPath and the height is scaled to
        // the view width, keeping the aspect ratio. Example: a 1200x800 picture in a 1057 px view
        // gives 1057*800/1200 = 704 px.
        if(pinData.mediaType==0)
        {
            imageWidth = BitmapUtils.parseIdFromPath(pinData.mediaPath);
            imageHeight = BitmapUtils.parseSecondFieldFromPath(pinData.mediaPath);

            // An unparseable or non-positive size gives a media height of 0.
            if(imageWidth<=0 || imageHeight<=0){
                imageWidth = 0 ;
                imageHeight = 0 ;
            }
            else {
                int viewWidth = rootView.getWidth();
                // getWidth is 0 before the first layout pass, so the screen width less 23 dp is
                // used instead.
                if(viewWidth==0) {
                    viewWidth = dm.widthPixels-DensityUtil.dip2px(basePage, 23);
                    Log.d(TAG, "read imageWidth by window width and pandding width = " + viewWidth);
                }

                imageHeight = (viewWidth*imageHeight)/imageWidth;
            }

        }
        else {

            imageWidth = rootView.getWidth();
            if(imageWidth==0) {
                imageWidth = dm.widthPixels-DensityUtil.dip2px(basePage, 23);

            }
            // Uses a 16:9 area for videos: a 1057 px width gives 1057*9/16 = 594 px.
            imageHeight = (imageWidth*9)/16;

        }

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The panel height is the media height plus 60 dp.
        layoutParams.height = imageHeight+DensityUtil.dip2px(basePage, 60);
        rootView.setLayoutParams(layoutParams);



        if(pinData.mediaType==0) {
            playStateView.setVisibility(View.GONE);
            // Pictures load from the full mediaPath, while videos load their poster from the part
            // after the hash.
            ImageLoader.getInstance().displayImage(pinData.mediaPath,
                    posterView, imageOptions,
                    imageLoadingListener);
        }
        else {
            playStateView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(BitmapUtils.getPathAfterHash(pinData.mediaPath),
                    posterView, imageOptions,
                    imageLoadingListener);
        }

        hideTimer = new Timer();

        Log.d(TAG, "_initView() end");
    }

    /**
     * Detaches the shared player from this surface, clears its listeners so later callbacks do not
     * touch this panel's views, and stops the poll task. It then opens VideoPlayerPage with the
     * video path and request code 4. The player is not stopped or released here, so openVideo can
     * rebind it later.
     */
    public void switchScreen()
    {
        Log.d(TAG, "screenChange() start.");


        if(SaituApplication.mediaPlayer != null) {
            SaituApplication.mediaPlayer.setDisplay(null);

            SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(null);
            SaituApplication.mediaPlayer.setOnPreparedListener(null);
            SaituApplication.mediaPlayer.setOnInfoListener(null);
            SaituApplication.mediaPlayer.setOnSeekCompleteListener(null);
            SaituApplication.mediaPlayer.setOnErrorListener(null);
            SaituApplication.mediaPlayer.setOnCompletionListener(null);
        }

        if(seekThread!=null) {
            seekThread.stop();
            seekThread = null;
        }

        Intent intent = new Intent(basePage, VideoPlayerPage.class);
        intent.putExtra("mediaPath", BitmapUtils.getPathBeforeHash(pinData.mediaPath));

        basePage.startWindowForResult(intent, 4, false);

        Log.d(TAG, "screenChange() end.");


    }


    /**
     * Releases the shared player and clears isMediaPlaying; it is called by close and when the
     * load task is cancelled.
     */
    protected void stopVideo() {

        Log.d(TAG, "_stopVideo() start");
        progressUpdateEnabled = false;

        if (SaituApplication.mediaPlayer != null)
        {
            if (SaituApplication.mediaPlayer.isPlaying())
                SaituApplication.mediaPlayer.stop();

            SaituApplication.mediaPlayer.setDisplay(null);

            // stop throws IllegalStateException in states that do not allow it, so the exception
            // is caught and release still runs.
            try {
                SaituApplication.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            SaituApplication.mediaPlayer.release();
            SaituApplication.isMediaPlaying = false;
            SaituApplication.mediaPlayer = null;
        }



        Log.d(TAG, "_stopVideo() end");
    }


    /**
     * Collapses the video area, restores the overlay and pauses the player without releasing it,
     * so a later tap resumes through togglePlayback and openVideo.
     */
    public void hideLayout()
    {
        if(mainPanel!=null) {
            mainPanel.setVisibility(View.GONE);
            playStateView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }

        if(SaituApplication.mediaPlayer != null)
            SaituApplication.mediaPlayer.pause();
    }


    /**
     * Performs a full teardown, but only when initView has created mainPanel. It stops polling,
     * releases the player, resets both labels to 00:00 and removes the panel from its parent.
     */
    public void close()
    {
        Log.d(TAG, "close() start");

        if(mainPanel!=null)
        {

            mainPanel.setVisibility(View.GONE);

            if(seekThread!=null) {
                seekThread.stop();
                seekThread = null;
            }

            stopVideo();

            SaituApplication.mediaPlayer = null;


            curTimeView.setText("00:00");
            totalTimeView.setText("00:00");
            playStateView.setVisibility(View.VISIBLE);

            loadingBar.setVisibility(View.GONE);

            layout.removeView(rootView);

        }

        Log.d(TAG, "close() end");
    }

    /**
     * View.isShown is true only if the view and every ancestor are visible and attached, so this
     * is also false while the hosting page is hidden.
     */
    public boolean isVideoShown()
    {
        Log.d(TAG, "isVideoShown() start");
        boolean isShown = false;
        if (mainPanel != null) {

            isShown = mainPanel.isShown();
        }
        else
            Log.d(TAG, "isShown() mViewLayout is null.");
        Log.d(TAG, "isVideoShown() end");
        return isShown;
    }


    /**
     * Resets the duration, position and error state, then hands playVideo to a PeriodicTask that
     * stops itself after its first tick, so the load runs once. Cancelling the task instead stops
     * and releases the player. The loading bar stays up until onPrepared. Always returns true.
     */
    protected boolean startAsyncLoad(final String videoPath_)
    {
        Log.d(TAG, "_asyncLoad() start");

        // Makes sure seekThread exists for onPrepared to start.
        initSeekThread();

        duration = 0;
        currentPosition = 0 ;
        hasError = false ;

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
                playVideo(videoPath_);
                stop();
            }

            @Override
            protected void onCancel() {
                stopVideo();
            }
        };
        loadTask.setPriority(5);
        loadTask.start();

        loadingBar.setVisibility(View.VISIBLE);

        Log.d(TAG, "_asyncLoad() end");

        return true;
    }

    /**
     * Reuses or creates the shared player, attaches all listeners and begins an asynchronous
     * prepare; onPrepared completes the start.
     */
    protected void playVideo(String videoPath_)
    {
        Log.d(TAG, "_playVideo() start");

        // init MediaPlayer instance
        // reset player

        if (SaituApplication.mediaPlayer == null)
            SaituApplication.mediaPlayer = new MediaPlayer();

        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        SaituApplication.mediaPlayer.reset();

        SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        SaituApplication.mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        SaituApplication.mediaPlayer.setOnCompletionListener(completionListener);
        SaituApplication.mediaPlayer.setOnPreparedListener(preparedListener);
        SaituApplication.mediaPlayer.setOnErrorListener(errorListener);

        try {

            SaituApplication.mediaPlayer.setDataSource(videoPath_);
            SaituApplication.mediaPlayer.setDisplay(surfaceHolder);
            SaituApplication.mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // A bad path or an unreadable source marks the clip as failed, so completion leaves
            // the loading bar alone.
            hasError = true ;
            Message msg = new Message();
            msg.arg1 = 3;
            messageHandler.sendMessage(msg);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            hasError = true ;
            Message msg = new Message();
            msg.arg1 = 3;
            messageHandler.sendMessage(msg);
        }

        Log.d(TAG, "_playVideo() end");
    }

    /**
     * Converts milliseconds to mm:ss without wrapping minutes into hours, so 3,725,000 ms gives
     * 62:05 and 0 gives 00:00.
     */
    protected String formatTime(long time_)
    {
        Log.d(TAG, "_getVideoTime() start position =" + time_);

        long now = time_ / 1000;
        int mins = (int) now / 60;
        int secs = (int)now % 60;
        String videoTime = String.format("%02d:%02d", mins, secs);

        Log.d(TAG, "_getVideoTime() end");
        return videoTime;
    }
}
