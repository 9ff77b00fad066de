/*
 * Shows one PhotoData inside a parent LinearLayout, either as a still image or as a video that
 * plays inline through the application-wide MediaPlayer. _initView inflates and sizes the panel,
 * loads the poster or thumbnail, and wires every click and seek listener. A poster tap either
 * opens the preview page or calls _showVideoLayout. That calls open, which waits for the
 * SurfaceView's surface and then either reattaches an existing player or starts _asyncLoad,
 * _playVideo and prepareAsync. Once prepared, a one-second PeriodicTask polls the player and posts
 * time text through mHandler, while a Timer hides the bottom controls five seconds after the last
 * interaction.
 */
package com.cysanix.pai.saitu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.VideoPlayerPage;
import com.cysanix.pai.saitu.data.PhotoData;
import com.cysanix.pai.saitu.api.PeriodicTask;
import com.cysanix.pai.saitu.utils.BitmapUtil;
import com.cysanix.pai.saitu.util.DensityUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Inline video/poster panel for one PhotoData, inflated into the given parent at index 0; playback
 * goes through the shared SaituApplication.mediaPlayer and mIsMediaPrepared, so this class must
 * leave that player in a state the full-screen page can pick up.
 */
public class DetailVideoLayout {
    private static final String TAG = DetailVideoLayout.class.getSimpleName();

    /**
     * Codes carried in Message.arg1, not Message.what, for everything posted to mHandler.
     */
    private class MessageID {
        public static final int UPDATE_TOTALTIME = 1;
        public static final int UPDATE_CURTIME = 2;
        public static final int PLAY_ERROR = 3;
        public static final int HINT_BOTTOM = 4;
    }

    /**
     * Period handed to the progress poller; the seek bar and time labels work in whole seconds, so
     * finer polling would change nothing visible.
     */
    protected static final int SEEK_UPDATE_TIME = 1000;
    /**
     * Delay in milliseconds passed to Timer.schedule before the bottom control bar is hidden.
     */
    protected static final int SHOWTIME = 5000;

    private BasePage mWindow = null;
    private LinearLayout mParent = null;

    private View mViewLayout = null;

    private RelativeLayout mVideoLayout = null;

    protected SurfaceView mSurfaceViewVideo = null;
    protected SurfaceHolder mHolder = null;
    protected SurfaceHolder.Callback mHolderCallback = null;

    protected TextView mCurTimeView = null;
    protected TextView mTotalTimeView = null;

    protected ImageView mImagePoster = null;
    protected ImageView mImageStateBtn = null;
    protected ImageView mImagePlay = null;

    protected LinearLayout mLayoutBottom = null;

    protected SeekBar mSeekBar = null;
    /**
     * Gates the poller's writes to the seek bar. It is cleared while the user drags the thumb so
     * polling does not pull it back, and by _stopVideo. It is set again after a drag, on prepare
     * and on surface creation.
     */
    protected boolean mChangeFlag = false;

    /**
     * Rebuilt lazily by _initSeekThread whenever it is null; screenChange and close null it after
     * stopping it.
     */
    protected PeriodicTask mSeekUpdateThread = null;

    /**
     * Holds the player's duration in milliseconds from getDuration; 0 means not yet known, and the
     * poller keeps retrying until it is non-zero.
     */
    protected long mVideoSize = 0;
    /**
     * Last known playback position in milliseconds. Completion sets it equal to mVideoSize, which
     * stops the poller's progress updates.
     */
    protected long mCurrentTime = 0;
    protected TimerTask mTimerTask = null;
    protected Timer mTimer = null;
    /**
     * One-shot background task that performs _playVideo off the UI thread.
     */
    protected PeriodicTask mLoadThread = null;

    /**
     * Set by the error listener and by _playVideo's failure paths, and cleared only at the start
     * of _asyncLoad.
     */
    protected boolean mError = false;
    protected ProgressBar mProgressBar = null;

    protected PhotoData mPinData = null;
    public DisplayImageOptions mOptionsImage = null;

    /**
     * Built with no explicit Looper, so it runs on the looper of the thread that constructs this
     * object. The poller and the Timer thread route label and visibility changes through it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages are dropped while the panel or any ancestor is hidden or detached, since
            // isShown checks the whole chain.
            if (null != msg && mViewLayout.isShown()) {
                switch (msg.arg1) {
                    case MessageID.UPDATE_TOTALTIME: {
                        // For example, mVideoSize 125000 becomes 125 seconds and the label
                        // "02:05".
                        String total = _getVideoTime(mVideoSize);
                        mTotalTimeView.setText(total);
                    }
                        break;
                    case MessageID.UPDATE_CURTIME: {
                        String time = (String) msg.obj;
                        mCurTimeView.setText(time);
                    }
                        break;
                    case MessageID.HINT_BOTTOM: {
                        mLayoutBottom.setVisibility(View.INVISIBLE);
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shows the spinner only while the poster or thumbnail request is in flight.
     */
    private ImageLoadingListener mImageListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mProgressBar.setVisibility(View.GONE);
            Log.e(TAG, "ImageLoadingListener onLoadingFailed uri = " + imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Matches the surface buffer to the decoded frame size whenever the player reports new
     * dimensions.
     */
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mHolder.setFixedSize(width, height);
        }
    };

    /**
     * Runs once prepareAsync finishes. If the panel is visible, playback starts and the duration
     * is recorded. If not, the player is paused so an off-screen panel stays silent, and
     * mIsMediaPrepared is left unchanged.
     */
    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared() start.");
            if (mViewLayout.isShown()) {
                mProgressBar.setVisibility(View.INVISIBLE);
                SaituApplication.mediaPlayer.start();
                mImagePlay.setImageResource(R.drawable.btn_video_pause);
                mImageStateBtn.setVisibility(View.INVISIBLE);

                SaituApplication.mIsMediaPrepared = true;
                mVideoSize = mp.getDuration();
                // The seek bar counts seconds; a duration of 95500 ms gives a max of 95.
                mSeekBar.setMax((int) (mVideoSize / 1000));
                Message msg = new Message();
                msg.arg1 = MessageID.UPDATE_TOTALTIME;
                mHandler.sendMessage(msg);

                mSeekUpdateThread.start();
                // Only set after start so the first poll already reads a running player.
                mChangeFlag = true;
                _resetTimer();
            } else {
                if (null != SaituApplication.mediaPlayer) {
                    SaituApplication.mediaPlayer.pause();
                }
            }
            Log.d(TAG, "onPrepared() end.");
        }
    };

    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

        // Returning false from onError makes MediaPlayer call this too, which is why the spinner
        // is left untouched when mError is set.
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "onCompletion() start.");
            if (false == mError) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            mImagePlay.setImageResource(R.drawable.btn_video_play);
            mImageStateBtn.setVisibility(View.VISIBLE);

            // Forces the current label to the full length, because the last poll may have landed
            // up to a second before the end.
            mCurTimeView.setText(_getVideoTime(mVideoSize));
            mCurrentTime = mVideoSize;
            Log.d(TAG, "onCompletion() end.");
        }
    };

    private OnErrorListener mOnErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError");
            mError = true;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                    Log.e(TAG, "unspecified media player");
                    break;
                }
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                    Log.e(TAG, "media error not avlid for progressive playback.");
                    break;
                }
                default: {
                    Log.e(TAG, "unknow error");
                    break;
                }
            }

            Message msg = new Message();
            msg.arg1 = MessageID.PLAY_ERROR;
            mHandler.sendMessage(msg);

            return false;
        }
    };

    private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {

        // Hides the spinner that _seekVideo shows while a seek is in progress.
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Inflating happens at once, so the panel is inserted at index 0 of parent before the
     * constructor returns.
     */
    public DetailVideoLayout(BasePage window, LinearLayout parent, PhotoData pinData) {
        Log.d(TAG, "PlayerLayout() start");

        mWindow = window;
        mParent = parent;
        mPinData = pinData;

        _initView();

        Log.d(TAG, "PlayerLayout() end");
    }

    /**
     * Hands the shared player to the full-screen page without stopping or releasing it. Clearing
     * the display and every listener keeps callbacks from this panel out of that page, and nulling
     * the poller makes the next open build a fresh one. Request code 4 is used for the page
     * result.
     */
    public void screenChange() {
        Log.d(TAG, "screenChange() start.");

        if (null != SaituApplication.mediaPlayer) {
            SaituApplication.mediaPlayer.setDisplay(null);
            SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(null);
            SaituApplication.mediaPlayer.setOnPreparedListener(null);
            SaituApplication.mediaPlayer.setOnInfoListener(null);
            SaituApplication.mediaPlayer.setOnSeekCompleteListener(null);
            SaituApplication.mediaPlayer.setOnErrorListener(null);
            SaituApplication.mediaPlayer.setOnCompletionListener(null);
        }

        if (null != mSeekUpdateThread) {
            mSeekUpdateThread.stop();
            mSeekUpdateThread = null;
        }

        Intent intent = new Intent(mWindow, VideoPlayerPage.class);
        mWindow.startWindowForResult(intent, 4, false);
        Log.d(TAG, "screenChange() end.");
    }

    /**
     * Configuration for the MediaPlayer instance and start to play the video.
     * @param url  The URL of video.
     * @return  Always true.
     */
    private boolean open(final String url) {
        Log.d(TAG, "open() start");

        // The SurfaceView only gets a surface once it is visible, so this must come before
        // anything waits on surfaceCreated.
        mVideoLayout.setVisibility(View.VISIBLE);

        // First call only: everything else waits for the surface callback. Later calls reuse the
        // existing holder directly.
        if (null == mHolder) {
            mHolder = mSurfaceViewVideo.getHolder();
            mHolder.setKeepScreenOn(true);
            mHolderCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    return;
                }

                @Override
                public void surfaceCreated(final SurfaceHolder holder) {
                    // A live player here means playback already exists, for example after the
                    // full-screen page. Listeners are rebound and the UI mirrors one of three
                    // states: playing, prepared but paused, or still preparing.
                    if (null != SaituApplication.mediaPlayer) {
                        mHolder = holder;
                        SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                        SaituApplication.mediaPlayer.setOnPreparedListener(mOnPreparedListener);
                        SaituApplication.mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
                        SaituApplication.mediaPlayer.setOnCompletionListener(mOnCompletionListener);
                        SaituApplication.mediaPlayer.setOnErrorListener(mOnErrorListener);

                        if (SaituApplication.mediaPlayer.isPlaying()) {
                            SaituApplication.mediaPlayer.start();
                            mCurrentTime = SaituApplication.mediaPlayer.getCurrentPosition();
                            mProgressBar.setVisibility(View.GONE);
                            mImagePlay.setImageResource(R.drawable.btn_video_pause);
                        } else if (SaituApplication.mIsMediaPrepared) {
                            mImageStateBtn.setVisibility(View.VISIBLE);
                            mImagePlay.setImageResource(R.drawable.btn_video_play);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mImageStateBtn.setVisibility(View.INVISIBLE);
                            mImagePlay.setImageResource(R.drawable.btn_video_pause);
                        }

                        // The display is attached after the listeners are bound, and the poller is
                        // rebuilt because screenChange may have nulled it.
                        SaituApplication.mediaPlayer.setDisplay(mHolder);
                        _initSeekThread();
                        mChangeFlag = true;
                        mSeekUpdateThread.start();
                    } else {
                        // No player exists yet, so the video is loaded from open's url argument.
                        _asyncLoad(url);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    return;
                }
            };
            mHolder.addCallback(mHolderCallback);
        } else if (null != SaituApplication.mediaPlayer) {
            SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            SaituApplication.mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            SaituApplication.mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            SaituApplication.mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            SaituApplication.mediaPlayer.setOnErrorListener(mOnErrorListener);
            mHolder.setFixedSize(SaituApplication.mediaPlayer.getVideoWidth(),
                    SaituApplication.mediaPlayer.getVideoHeight());
            SaituApplication.mediaPlayer.setDisplay(mHolder);
            if (SaituApplication.mediaPlayer.isPlaying()) {
                SaituApplication.mediaPlayer.start();
                mCurrentTime = SaituApplication.mediaPlayer.getCurrentPosition();
            } else if (!mImageStateBtn.isShown()) {
                mImagePlay.setImageResource(R.drawable.btn_video_pause);
                if (!SaituApplication.mIsMediaPrepared) {
                    _asyncLoad(BitmapUtil.getVideoPathFromUrl(mPinData.mPhotoUrl));
                } else {
                    SaituApplication.mediaPlayer.start();
                }
            }
        }
        Log.d(TAG, "open() end");
        return true;
    }

    /**
     * Hides the panel and pauses the shared player, but keeps the player, poller and listeners, so
     * open can resume later.
     */
    public void pause() {
        if (null != mVideoLayout) {
            mVideoLayout.setVisibility(View.GONE);
            mImageStateBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        
        if (null != SaituApplication.mediaPlayer) {
            SaituApplication.mediaPlayer.pause();
        }
    }
    
    /**
     * Full teardown: the poller is stopped, the shared player is released, the labels are reset
     * and the view is removed from its parent. After construction mVideoLayout is always set, so
     * the block runs.
     */
    public void close() {
        Log.d(TAG, "close() start");
        if (null != mVideoLayout) {
            mVideoLayout.setVisibility(View.GONE);
            if (null != mSeekUpdateThread) {
                mSeekUpdateThread.stop();
                mSeekUpdateThread = null;
            }
            _stopVideo();
            SaituApplication.mediaPlayer = null;

            mCurTimeView.setText("00:00");
            mTotalTimeView.setText("00:00");
            mImageStateBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mParent.removeView(mViewLayout);
        }
        Log.d(TAG, "close() end");
    }

    /**
     * True only when the video panel and every ancestor are visible and attached to a window.
     */
    public boolean isVideoShown() {
        Log.d(TAG, "isVideoShown() start");
        boolean result = false;

        if (null != mVideoLayout) {
            result = mVideoLayout.isShown();
        } else {
            Log.d(TAG, "isShown() mViewLayout is null.");
        }
        Log.d(TAG, "isVideoShown() end");
        return result;
    }

    public void setVideoVisibility(int visibility) {
        if (null != mVideoLayout) {
            mVideoLayout.setVisibility(visibility);
        }
    }

    /**
     * Initialize the widgets' layout.
     */
    private void _initView() {
        Log.d(TAG, "_initView() start");

        // Inflated with a null root, so addView at index 0 gives it the parent's default
        // LayoutParams, which makes getLayoutParams later non-null.
        mViewLayout = mWindow.getLayoutInflater().inflate(R.layout.pindetail_video_layout, null);
        mViewLayout.setVisibility(View.VISIBLE);
        mParent.addView(mViewLayout, 0);
        mParent.setVisibility(View.VISIBLE);

        // Caches in memory and on disc, honours EXIF orientation, scales exactly and decodes as
        // RGB_565, which uses 2 bytes per pixel.
        mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        mImagePoster = (ImageView) mViewLayout.findViewById(R.id.imgePinPoster);
        mImagePoster.setImageBitmap(null);
        mImagePoster.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 0 opens the preview page with the PhotoData serialized as JSON under
                // "PinData", using request code 2. Type 1 plays or toggles the video inline. Any
                // other value does nothing.
                if (mPinData.mPinType == 0) {
                    Gson gson = new Gson();
                    Intent intent = new Intent(mWindow, PreviewPage.class);                    
                    intent.putExtra("PinData", gson.toJson(mPinData));                    
                    mWindow.startWindowForResult(intent, 2, R.anim.zoom_enter, R.anim.disappear);
                } else if (mPinData.mPinType == 1) {
                    _showVideoLayout();
                }
            }
        });

        mVideoLayout = (RelativeLayout) mViewLayout.findViewById(R.id.layoutMainPanel);
        mVideoLayout.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) mViewLayout.findViewById(R.id.loading);

        mImageStateBtn = (ImageView) mViewLayout.findViewById(R.id.imageBtnPlayState);
        mImageStateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _showVideoLayout();
            }
        });

        mCurTimeView = (TextView) mViewLayout.findViewById(R.id.textCurTime);
        mTotalTimeView = (TextView) mViewLayout.findViewById(R.id.textTotalTime);

        mImagePlay = (ImageView) mViewLayout.findViewById(R.id.imagePlay);
        mImagePlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses if playing and resumes only once prepared. In every case with a player
                // present, the hide countdown restarts.
                if (null != SaituApplication.mediaPlayer) {
                    if (SaituApplication.mediaPlayer.isPlaying()) {
                        mImageStateBtn.setVisibility(View.VISIBLE);
                        SaituApplication.mediaPlayer.pause();
                        mImagePlay.setImageResource(R.drawable.btn_video_play);
                    } else if (SaituApplication.mIsMediaPrepared) {
                        mImageStateBtn.setVisibility(View.INVISIBLE);
                        SaituApplication.mediaPlayer.start();
                        mCurrentTime = SaituApplication.mediaPlayer.getCurrentPosition();
                        mImagePlay.setImageResource(R.drawable.btn_video_pause);
                    }
                    _resetTimer();
                }
            }
        });

        ImageView imageScreenChange = (ImageView) mViewLayout.findViewById(R.id.imageScreenChange);
        imageScreenChange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                screenChange();
            }
        });

        mLayoutBottom = (LinearLayout) mViewLayout.findViewById(R.id.layoutBottom);
        mSurfaceViewVideo = (SurfaceView) mViewLayout.findViewById(R.id.surfaceViewVideo);
        mSurfaceViewVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {//过5秒消掉底部的区域
                mLayoutBottom.setVisibility(View.VISIBLE);
                _resetTimer();
            }
        });

        mSeekBar = (SeekBar) mViewLayout.findViewById(R.id.seekBarBtn);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in seconds; _seekVideo converts it to milliseconds and clamps it.
                int pos = seekBar.getProgress();
                _seekVideo(pos);
                mChangeFlag = true;
                _resetTimer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mChangeFlag = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Built here so onPrepared can start it without a null check.
        _initSeekThread();

        int imageWidth = 0, imageHeight = 0;

        // read real dpi to get view size.
        DisplayMetrics dm = new DisplayMetrics();
        mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // set corresponding layout.
        if (mPinData.mPinType == 0) {
            int width = BitmapUtil.getImageWidthFromUrl(mPinData.mPhotoUrl);
            int height = BitmapUtil.getImageHeightFromUrl(mPinData.mPhotoUrl);

            if (0 < width && 0 < height) {
                // getWidth is still 0 before the first layout pass, so the fallback uses the
                // screen width minus 23dp.
                imageWidth = mViewLayout.getWidth();

                if (imageWidth == 0) {
                    imageWidth = dm.widthPixels - DensityUtil.dip2px(mWindow, 23);
                    Log.d(TAG, "read imageWidth by window width and pandding width = " + imageWidth);
                }

                // Keeps the source aspect ratio. If the fallback gives 1011 and the image is
                // 800x600, the height is 1011*600/800 = 758 after integer division. A zero width
                // or height leaves imageHeight at 0.
                imageHeight = imageWidth * height / width;
            }
        } else {
            imageWidth = mViewLayout.getWidth();
            if (imageWidth == 0) {
                imageWidth = dm.widthPixels - DensityUtil.dip2px(mWindow, 23);
            }

            // Video panels are fixed at 16:9; a width of 1011 gives 1011*9/16 = 568.
            imageHeight = imageWidth * 9 / 16;
        }

        ViewGroup.LayoutParams param = mViewLayout.getLayoutParams();
        // The final layout height is the image height plus 60dp.
        param.height = imageHeight + DensityUtil.dip2px(mWindow, 60);
        mViewLayout.setLayoutParams(param);

        // load photo.
        if (mPinData.mPinType == 0) {
            // Still images have no play overlay; videos show it over their thumbnail.
            mImageStateBtn.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mPinData.mPhotoUrl, mImagePoster, mOptionsImage,
                    mImageListener);
        } else {
            mImageStateBtn.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    BitmapUtil.getThumbPathFromUrl(mPinData.mPhotoUrl), mImagePoster,
                    mOptionsImage, mImageListener);
        }

        // _resetTimer only schedules when this exists; before it is created, that method just logs
        // an error.
        mTimer = new Timer();
        Log.d(TAG, "_initView() end");
    }

    /**
     * A visible panel toggles pause and resume; otherwise open shows the panel and loads or
     * reattaches the video. Either way the hide countdown restarts.
     */
    private void _showVideoLayout() {
        Log.d(TAG, "_showVideoLayout() start.");
        if (isVideoShown()) {
            if (null != SaituApplication.mediaPlayer) {
                if (SaituApplication.mediaPlayer.isPlaying()) {
                    mImageStateBtn.setVisibility(View.VISIBLE);
                    SaituApplication.mediaPlayer.pause();
                    mImagePlay.setImageResource(R.drawable.btn_video_play);
                } else {
                    mImageStateBtn.setVisibility(View.INVISIBLE);
                    SaituApplication.mediaPlayer.start();
                    mCurrentTime = SaituApplication.mediaPlayer.getCurrentPosition();
                    mImagePlay.setImageResource(R.drawable.btn_video_pause);
                }
            }
        } else {
            mImageStateBtn.setVisibility(View.INVISIBLE);
            open(BitmapUtil.getVideoPathFromUrl(mPinData.mPhotoUrl));
        }
        _resetTimer();
        Log.d(TAG, "_showVideoLayout() end.");
    }

    /**
     * Builds the polling thread only once; starting it again while it runs does nothing.
     */
    protected void _initSeekThread() {
        Log.d(TAG, "_initSeekThread() start.");
        if (null == mSeekUpdateThread) {
            mSeekUpdateThread = new PeriodicTask(SEEK_UPDATE_TIME) {

                @Override
                protected void onBegin() {
                    return;
                }

                @Override
                protected void onEnd() {
                    return;
                }

                // The first block fills in the duration when onPrepared did not, for example when
                // the player was prepared elsewhere. The second block copies the position to the
                // seek bar and label, such as 65300 ms giving progress 65 and "01:05".
                @Override
                protected void onTick() {
                    if (SaituApplication.mIsMediaPrepared && 0 == mVideoSize
                            && null != SaituApplication.mediaPlayer) {
                        mVideoSize = SaituApplication.mediaPlayer.getDuration();
                        if (0 != mVideoSize) {
                            mSeekBar.setMax((int) mVideoSize / 1000);
                            Message msg = new Message();
                            msg.arg1 = MessageID.UPDATE_TOTALTIME;
                            mHandler.sendMessage(msg);
                        }
                    }
                    if (mChangeFlag && null != SaituApplication.mediaPlayer && 0 < mVideoSize
                            && mVideoSize != mCurrentTime) {
                        mCurrentTime = SaituApplication.mediaPlayer.getCurrentPosition();
                        mSeekBar.setProgress((int) mCurrentTime / 1000);
                        Message msg = new Message();
                        msg.arg1 = MessageID.UPDATE_CURTIME;
                        msg.obj = _getVideoTime(mCurrentTime);
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                protected void onCancel() {
                    return;
                }
            };
        }
        Log.d(TAG, "_initSeekThread() end.");
    }

    /**
     * Resets the duration, position and error state, then runs _playVideo once on a PeriodicTask
     * that stops itself after its first tick. If that task is cancelled, the player is released.
     * The spinner stays up until onPrepared hides it. Always returns true.
     */
    protected boolean _asyncLoad(final String url) {
        Log.d(TAG, "_asyncLoad() start");

        _initSeekThread();

        mVideoSize = 0;
        mCurrentTime = 0;
        mError = false;
        mLoadThread = null;
        mLoadThread = new PeriodicTask(0) {

            @Override
            protected void onBegin() {
                return;
            }

            @Override
            protected void onEnd() {
                return;
            }

            @Override
            protected void onTick() {
                _playVideo(url);
                stop();
            }

            @Override
            protected void onCancel() {
                _stopVideo();
                return;
            }
        };

        mLoadThread.setPriority(5);
        mLoadThread.start();

        mProgressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "_asyncLoad() end");
        return true;
    }

    protected void _playVideo(final String url) {
        Log.d(TAG, "_playVideo() start");
        // One player instance is shared across pages and reused when present.
        if (null == SaituApplication.mediaPlayer) {
            SaituApplication.mediaPlayer = new MediaPlayer();
        }

        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        SaituApplication.mediaPlayer.reset();
        SaituApplication.mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        SaituApplication.mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        SaituApplication.mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        SaituApplication.mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        SaituApplication.mediaPlayer.setOnErrorListener(mOnErrorListener);

        // prepareAsync returns at once and the work continues in onPrepared. Argument and IO
        // failures flag mError, while an IllegalStateException is only printed.
        try {
            SaituApplication.mediaPlayer.setDataSource(url);
            SaituApplication.mediaPlayer.setDisplay(mHolder);
            SaituApplication.mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mError = true;
            Message msg = new Message();
            msg.arg1 = MessageID.PLAY_ERROR;
            mHandler.sendMessage(msg);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mError = true;
            Message msg = new Message();
            msg.arg1 = MessageID.PLAY_ERROR;
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "_playVideo() end");
    }

    /**
     * Clearing mChangeFlag halts the poller's progress writes before the player goes away.
     */
    protected void _stopVideo() {
        Log.d(TAG, "_stopVideo() start");
        mChangeFlag = false;
        if (null != SaituApplication.mediaPlayer) {
            if (SaituApplication.mediaPlayer.isPlaying()) {
                SaituApplication.mediaPlayer.stop();
            }
            SaituApplication.mediaPlayer.setDisplay(null);
            // Stopping a player that is not started, paused or prepared throws
            // IllegalStateException, so this second stop is guarded.
            try {
                SaituApplication.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            SaituApplication.mediaPlayer.release();
            // The prepared flag and the reference are cleared together, so the next _playVideo
            // builds a new player.
            SaituApplication.mIsMediaPrepared = false;
            
            
            SaituApplication.mediaPlayer = null;
        }
        Log.d(TAG, "_stopVideo() end");
    }

    /**
     * pos is in seconds. Seeks are ignored until the player is prepared. The spinner appears only
     * while playing, and onSeekComplete hides it.
     */
    protected void _seekVideo(int pos) {
        Log.d(TAG, "_seekVideo() start");
        if (null == SaituApplication.mediaPlayer || !SaituApplication.mIsMediaPrepared) {
            Log.d(TAG, "_seekVideo() player not ready.");
            return;
        }
        if (null != SaituApplication.mediaPlayer && SaituApplication.mediaPlayer.isPlaying()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Clamps to one second before the end. With a duration of 95500, mVideoSize/1000 is 95, so
        // pos 95 seeks to 94500 and pos 40 seeks to 40000.
        if (pos < mVideoSize / 1000) {
            SaituApplication.mediaPlayer.seekTo(pos * 1000);
        } else {
            SaituApplication.mediaPlayer.seekTo((int) (mVideoSize - 1000));
        }
        Log.d(TAG, "_seekVideo() end");
    }

    /**
     * Cancels any pending hide and schedules a new one, so only the most recent interaction
     * counts.
     */
    protected void _resetTimer() {
        Log.d(TAG, "_resetTimer() start");
        if (null != mTimer) {
            if (null != mTimerTask) {
                mTimerTask.cancel();
            }
            // A new TimerTask is needed each time, because Timer.schedule throws
            // IllegalStateException for a task that was already scheduled or cancelled.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = MessageID.HINT_BOTTOM;
                    mHandler.sendMessage(msg);
                }
            };
            mTimer.schedule(mTimerTask, SHOWTIME);
        } else {
            Log.e(TAG, "_resetTimer() timer is null.");
        }
        Log.d(TAG, "_resetTimer() end");
    }

    /**
     * Formats milliseconds as minutes and seconds without an hours field, so 3725000 becomes
     * "62:05".
     */
    protected String _getVideoTime(long position) {
        Log.d(TAG, "_getVideoTime() start position =" + position);
        long seconds = position / 1000;
        int minute = (int) seconds / 60;
        int second = (int) seconds % 60;
        Log.d(TAG, "_getVideoTime() end");
        return String.format("%02d:%02d", minute, second);
    }
}
