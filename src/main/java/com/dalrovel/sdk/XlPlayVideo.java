/*
 * Plays one video at a time over the activity's content, either filling the root view or in a
 * given pixel rectangle, through a single shared instance. Play resolves the file to a filesystem
 * path or a res/raw URI, then initVideoView and StartVideo each queue a UI-thread runnable: the
 * first builds the black container, the video view, the optional skip button and any animated
 * overlays, and the second sets the URI, subtitles and starts playback. Stop tears all of that
 * down, cancels the progress timer and sends VIDEO_EVENT_FINISH; completion, errors, the skip
 * button, touch-to-skip and the alpha overlay all end in Stop. The m_bIsPlaying flag gates Play,
 * Stop, Pause and Resume.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Per-session view fields are rebuilt by each initVideoView and set to null by Stop, so one
 * instance can play many videos in sequence.
 */
public class XlPlayVideo {
    final static String TAG = "XlPlayVideo";
    /**
     * Created lazily by getInstance and kept for the process; it holds the Activity from the first
     * call.
     */
    static XlPlayVideo m_Inst;

    /**
     * Filled by getMetrics before any view is built; every dp-to-pixel conversion here multiplies
     * by its density.
     */
    DisplayMetrics m_Metrics;
    Activity    m_MainAC;
    /**
     * Chosen once in the constructor: XlAccountAPI.m_ParentView if it is set at that moment,
     * otherwise the activity's content view.
     */
    ViewGroup	m_RootView;

    RelativeLayout m_VideoLayout;
    CustomVideoView m_VideoView;
    ImageButton m_Skipbtn = null;

    // video events
    OnEventListener m_OnEventListener;
    /**
     * Sent with no values after Stop's teardown, and also straight from Play when the file cannot
     * be resolved, so listeners get it even when nothing was shown.
     */
    public static final String VIDEO_EVENT_FINISH = "video_finish";
    /**
     * Callback for playback events; the key names the event and the varargs carry extra values,
     * which are empty for VIDEO_EVENT_FINISH.
     */
    public interface OnEventListener{
        void onEventCall(String key, String... value);
    }

    /**
     * Overlay sizes are in dp; at density 2.0 each animated view is 160 by 80 pixels.
     */
    final int ANIM_UI_WIDTH = 80;
    final int ANIM_UI_HEIGHT = 40;
    final int SKIP_BTN_WIDTH = 90;
    final int SKIP_BTN_HEIGHT = 40;

    ImageView m_TranslateView = null;
    ImageView m_ScaleView = null;
    ImageView m_RotateView = null;
    ImageView m_AlphaView = null;
    ImageView m_SpriteView = null;//帧动画view
    ProgressBar m_ProgressBar = null;
    private XlAnimate m_anim = null;
    /**
     * Counts one-second ticks, capped at 100 by updateProgressCount and reset to 0 by Stop.
     */
    private int m_nProgressCount = 0;
    // The one-second progress timer, which Stop removes.
    private Handler m_ProgressHandler = null;
    /**
     * Re-posts itself every second, so it runs until Stop removes it.
     */
    private Runnable m_ProgressRunnable = null;

    /*skip btn will appear on right|top if both of SkipBtn and patch mode are set*/
    public static final int ANIM_MODE_NONE = 0;//不使用动画
    public static final int ANIM_MODE_PATCH = 1;
    public static final int ANIM_MODE_TOUCHSTART = 2;
    /**
     * Read from the integer resource xlplayvideo_anim in the constructor; stays ANIM_MODE_NONE
     * when that resource is absent, and values other than 1 or 2 add no overlays.
     */
    int m_nAnimMode = 0;

    public static final int SKIP_MODE_NO_SKIP = 0;// none
    public static final int SKIP_MODE_TOUCH_TO_SKIP = 1;// touch video to skip
    public static final int SKIP_MODE_SKIP_BUTTON = 2;// show Skipbtn
    public static final int SKIP_MODE_CLICK_TO_SHOW_BUTTON = 3;// hide Skipbtn until video is touched
    /**
     * Set by each initVideoView and read by the touch listener when a touch ends, so it applies to
     * the current session.
     */
    int m_nSkipMode = 0;
    /**
     * Playback position in milliseconds, saved by Pause and restored by Resume; StartVideo resets
     * it to 0.
     */
    int m_nPosition = 0;//current position

    boolean m_bIsPlaying = false;     // video is playing
    boolean m_bAnimateEnable = false;//是否使用动画
    /**
     * Path read by setSubtitle at start and again on every Resume.
     */
    String m_kSubtitleFile = "";

    public XlPlayVideo(Activity act)
    {
        m_MainAC = act;
        m_RootView = XlAccountAPI.m_ParentView;
        if (m_RootView == null)
        {
            m_RootView = m_MainAC.findViewById(android.R.id.content);
        }

        // The code treats an id of 0 as a missing resource.
        int resourceId =  XlUtil.GetResourseIdByName(m_MainAC,"integer","xlplayvideo_anim");
        if (resourceId!=0) {
            m_nAnimMode = m_MainAC.getResources().getInteger(resourceId);
            Log.d(TAG, "xlplayvideo_anim mode " + m_nAnimMode);
        }
    }

    public void setOnEventListener(OnEventListener listener){
        m_OnEventListener = listener;
    }

    /**
     * Does nothing when no listener is set; runs on the UI thread when called from Stop and on the
     * caller's thread when called from Play.
     */
    void notifyOnEventListener(String key, String... value){
        if (m_OnEventListener!=null){
            m_OnEventListener.onEventCall(key, value);
        }
    }

    /**
     * Later calls ignore the activity argument and return the first instance.
     */
    public static XlPlayVideo getInstance(Activity act)
    {
        if (m_Inst==null)
        {
            m_Inst = new XlPlayVideo(act);
        }
        return m_Inst;
    }

    /**
     * Reuses one DisplayMetrics object and refreshes it on every call, so each new session picks
     * up the current display size and density.
     */
    void getMetrics()
    {
        if(m_Metrics==null){
            m_Metrics = new DisplayMetrics();
        }

        Display display = ((WindowManager) m_MainAC.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(m_Metrics);
        Log.d(TAG, "density:" + m_Metrics.density);
    }

    /**
     * Width and height go straight into LayoutParams, so -1 means MATCH_PARENT; x and y are pixel
     * offsets. Returns early without building anything when there is no activity.
     */
    void initVideoView(int _nX, int _nY, int _nWidth, int _nHeight, int nSkipMode, boolean _loop){
        if (m_MainAC==null){
            return;
        }

        getMetrics();
        Log.d(TAG, "initVideoView skip mode: "+nSkipMode);
        m_nSkipMode = nSkipMode;
        // This runnable is queued before StartVideo's, so when both are posted from a background
        // thread the view exists by the time the video starts; on the UI thread both run at once,
        // in the same order.
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_VideoLayout = new RelativeLayout(m_MainAC);
                RelativeLayout.LayoutParams containerParams;
                containerParams = new RelativeLayout.LayoutParams(_nWidth, _nHeight);
                m_VideoLayout.setLayoutParams(containerParams);	//设置父容器尺寸，位置
                m_VideoLayout.setX(_nX);
                m_VideoLayout.setY(_nY);

                Log.d(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(), m_VideoLayout.getY(), _nWidth, _nHeight));

                // A clickable view consumes touches, so taps on the black area do not reach views
                // under the player.
                m_VideoLayout.setClickable(true);
                m_VideoLayout.setBackgroundColor(Color.BLACK);

                m_VideoView = new CustomVideoView(m_MainAC);
                RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                m_VideoView.setLayoutParams(vlp);	// 居中

                m_VideoView.setZOrderOnTop(true);
                m_VideoView.setZOrderMediaOverlay(true);

                m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  {
                    @Override
                    public void onPrepared(MediaPlayer _mediaPlayer) {
                        // With looping on, the player does not report completion, so the video
                        // ends through a Stop call instead.
                        if(_loop){
                            _mediaPlayer.setLooping(true);
                        }
                    }
                });
                m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(TAG, "video onCompletion!");
                        // The player is reset before Stop, which then stops playback and removes
                        // the views.
                        if(mp!=null){
                            mp.reset();
                        }
                        Stop();
                    }
                });

                m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Any player error ends the session the same way as completion, including
                        // the finish event.
                        Log.e(TAG, String.format("video onError! what: %d extra: %d", what, extra));
                        if(mp!=null){
                            mp.reset();
                        }
                        Stop();
                        return true;//return false will call onCompletion, so return true here.
                    }
                });

                // The skip button is created only when the drawable pv_skip exists; without it
                // modes 2 and 3 show no button, while mode 1 still works through touch.
                int resourceId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "pv_skip");
                //skip 按钮和 touch skip 同一时间只有一个
                if (resourceId != 0) {
                    m_Skipbtn = new ImageButton(m_MainAC);
                    m_Skipbtn.setBackgroundResource(resourceId);
                    m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);

                    // Mode 2 shows the button at once, mode 3 keeps it GONE until a touch reveals
                    // it, and modes 0 and 1 never show it.
                    if (m_nSkipMode == SKIP_MODE_SKIP_BUTTON) {
                        m_Skipbtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        m_Skipbtn.setVisibility(View.GONE);
                    }

                    // Default margins in dp from the top-right corner of the video container.
                    int Xmargin = 25;
                    int Ymargin = 2;
                    int marginResId =  XlUtil.GetResourseIdByName(m_MainAC,"string","xlplayvideo_skip_margin");
                    if(marginResId!=0){
                        String skipMargins = m_MainAC.getResources().getString(marginResId);
                        Log.i(TAG, "xlplayvideo_skip_margin: "+skipMargins);
                        // The resource holds "X|Y" in dp, split on a literal pipe; "30|5" gives a
                        // right margin of 30 and a top margin of 5, which at density 3.0 become 90
                        // and 15 pixels.
                        String[] margins = skipMargins.split("\\|");
                        if(margins.length == 2){
                            try {
                                // X goes into a temporary so that if either number fails to parse,
                                // both margins keep their defaults.
                                int parsedX = Integer.parseInt(margins[0]);
                                Ymargin = Integer.parseInt(margins[1]);
                                Xmargin = parsedX;
                            } catch (Exception e) {
                                Log.e(TAG, "xlplayvideo_skip_margin not valid");
                            }
                        }else {
                            Log.e(TAG, "xlplayvideo_skip_margin not valid");
                        }
                    }

                    RelativeLayout.LayoutParams _Skiplp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    _Skiplp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    _Skiplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    // The cast truncates, so 25 dp at density 1.5 gives 37 pixels.
                    _Skiplp.rightMargin = (int) (Xmargin * m_Metrics.density);
                    _Skiplp.topMargin = (int) (Ymargin * m_Metrics.density);
                    m_Skipbtn.setLayoutParams(_Skiplp);

                    m_Skipbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "video skip click!");
                            Stop();
                        }
                    });
                }else{
                    Log.d(TAG, "skip img not found: drawable/pv_skip.png");
                }

                // Returns true for every event, so the video view consumes all touches; only
                // ACTION_UP acts, stopping in mode 1 and revealing the skip button in mode 3.
                m_VideoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                if (m_nSkipMode == SKIP_MODE_TOUCH_TO_SKIP) {
                                    Stop();
                                }
                                else if (m_nSkipMode == SKIP_MODE_CLICK_TO_SHOW_BUTTON) {
                                    if (m_Skipbtn != null) {
                                        m_Skipbtn.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                        }

                        return true;
                    }
                });

                // Children added later draw over earlier ones, so the skip button sits above the
                // video view.
                m_VideoLayout.addView(m_VideoView);
                if(m_Skipbtn!=null){
                    m_VideoLayout.addView(m_Skipbtn);
                }
                // The container must be attached before InitAnimate, because the overlay methods
                // add their views to m_VideoLayout.
                m_RootView.addView(m_VideoLayout);

                // Runs inside this UI runnable, so the overlays, the progress Handler and its
                // looper belong to the UI thread.
                InitAnimate();
            }
        });
    }

    /**
     * Fills the whole root view at offset 0,0. Ignored while a video is playing; if the file
     * cannot be resolved, the finish event fires at once and no views are built.
     */
    public void Play(String _kFile, int nSkipMode,boolean _loop, String subtitlePath){
        if (m_bIsPlaying) {
            Log.d(TAG, "video isPlaying!");
            return;
        }

        // Returns a filesystem path, an android.resource URI, or an empty string when nothing
        // matched.
        String file = CheckFileExist(_kFile);
        if (file.isEmpty()){
            // play finished if file is not found
            notifyOnEventListener(VIDEO_EVENT_FINISH);
            return;
        }

        // Stored before StartVideo, because setSubtitle reads the field when the start runnable
        // runs.
        m_kSubtitleFile = subtitlePath;
        initVideoView(0, 0, -1, -1, nSkipMode, _loop);
        StartVideo(file);
    }

    /**
     * Same as the full-screen Play, but places the container at nPosX, nPosY with size nWidth by
     * nHeight in pixels.
     */
    public void Play(String _kFile, int nSkipMode, boolean _loop, int nPosX, int nPosY, int nWidth, int nHeight, String subtitlePath){
        if (m_bIsPlaying) {
            Log.d(TAG, "video isPlaying!");
            return;
        }

        String file = CheckFileExist(_kFile);
        if (file.isEmpty()){
            // play finished if file is not found
            notifyOnEventListener(VIDEO_EVENT_FINISH);
            return;
        }

        m_kSubtitleFile = subtitlePath;
        initVideoView(nPosX, nPosY, nWidth, nHeight, nSkipMode, _loop);
        StartVideo(file);
    }


    /**
     * Opens the subtitle file again on each call and adds it as a forced WebVTT track tagged with
     * the device's default language. An IOException, such as a missing file, is logged and
     * playback goes on without subtitles.
     */
    void setSubtitle(){
        try {
            FileInputStream stream = new FileInputStream(m_kSubtitleFile);
            MediaFormat format = MediaFormat.createSubtitleFormat("text/vtt",
                    Locale.getDefault().getLanguage());
            format.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1);
            m_VideoView.addSubtitleSource(stream, format);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Log.d(TAG, "Can't find Subtitle file: "+m_kSubtitleFile);
        }
    }

    /**
     * Queued after initVideoView's runnable so m_VideoView already exists. Playback starts from
     * position 0, with the subtitle source added before start.
     */
    void StartVideo(final String _kFile)
    {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            Log.d(TAG, "video start: " + _kFile);
            Uri uri = Uri.parse(_kFile);
            m_VideoView.setVideoURI(uri);
            m_nPosition = 0;
            m_VideoView.seekTo(m_nPosition);
            // The playing flag becomes true only here, when the runnable runs on the UI thread,
            // not when Play returns.
            m_bIsPlaying = true;
            setSubtitle();
            m_VideoView.start();
            }
        });
    }


    /**
     * The flag is checked on the caller's thread and the teardown runs on the UI thread. When
     * nothing is playing only a log is written and no finish event is sent.
     */
    public void Stop()
    {
        if (m_bIsPlaying) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Stop");
                    m_bIsPlaying = false;
                    // Playback is stopped before the views are removed, and the references are set
                    // to null so the next Play builds fresh views.
                    m_VideoView.stopPlayback();
                    m_VideoLayout.removeAllViews();
                    m_RootView.removeView(m_VideoLayout);
                    m_VideoView = null;
                    m_VideoLayout = null;
                    m_Skipbtn = null;
                    // The handler exists only after patch mode has set it up; removing the
                    // runnable ends its one-second self-reposting loop.
                    if (m_ProgressHandler != null) {
                        m_ProgressHandler.removeCallbacks(m_ProgressRunnable);
                    }
                    m_nProgressCount = 0;
                    notifyOnEventListener(VIDEO_EVENT_FINISH);
                }
            });
        }else{
            Log.d(TAG, "No video is playing");
        }
    }

    /**
     * Runs on the caller's thread and saves the position in milliseconds so Resume can seek back
     * to it.
     */
    public void Pause()
    {
        if (m_bIsPlaying) {
            m_VideoView.pause();
            m_nPosition = m_VideoView.getCurrentPosition();
            Log.d(TAG, "video pause!");
        }
    }

    /**
     * Seeks to the saved position and adds the subtitle source again before restarting.
     */
    public void Resume()
    {
        if (m_bIsPlaying) {
            m_VideoView.seekTo(m_nPosition);
            setSubtitle();
            m_VideoView.start();
            Log.d(TAG, "video resume!");
        }
    }

    /**
     * Only stores the flag.
     */
    public void SetVideoAnimateEnable(boolean b_enable)
    {
        Log.d(TAG,"SetVideoAnimateEnable");
        m_bAnimateEnable = b_enable;
    }
    /********************************************************************************************************************************/
    void InitAnimate() {
        m_anim =  XlAnimate.getInstance();
        if (m_nAnimMode == ANIM_MODE_PATCH) {
            Log.d(TAG,"InitAnimate patch mode");
            addTranslateBtn();
            addScaleBtn();
            addSpriteBtn();
            addRotateBtn();

            // Sized in dp but placed from full-screen metrics, not the container: at density 2.0
            // on a 1080 by 1920 screen the bar is 400 by 40 pixels at left 340 and top 1860, with
            // the last 20 pixels left unscaled.
            int widthProBar = (int) (200 * m_Metrics.density);
            int heightProBar = (int) (20 * m_Metrics.density);
            int left = m_Metrics.widthPixels/2 - widthProBar/2;
            int top = m_Metrics.heightPixels - heightProBar - 20;
            m_ProgressBar =  m_anim.SetProgressBar(m_MainAC, m_VideoLayout,left,top,widthProBar,heightProBar);
            //加载进度条
            m_ProgressHandler = new Handler();
            m_ProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The next tick is posted before updating, so an exception from the update
                        // is printed and the timer keeps running.
                        m_ProgressHandler.postDelayed(this, 1000);
                        updateProgressCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            m_ProgressHandler.postDelayed(m_ProgressRunnable, 1000);
        }
        else if (m_nAnimMode == ANIM_MODE_TOUCHSTART) {
            Log.d(TAG,"InitAnimate touch to start mode");
            addTranslateBtn();
            addScaleBtn();
            addSpriteBtn();
            addRotateBtn();
            addAlphaBtn();
        }
    }
    /**
     * Public setter; it does nothing until patch mode has created the bar.
     */
    public void SetProgress(int nValue){
        if(m_ProgressBar==null) {
            return;
        }
        m_ProgressBar.setProgress(nValue);
    }
    /**
     * Bottom-centre overlay built from the first sprite frame; clicking it stops the video. If the
     * asset is missing, nothing is added.
     */
    void addAlphaBtn() {
        // try-with-resources closes the asset stream once the drawable has been decoded.
        try (InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png")) {
            m_AlphaView = new ImageView(m_MainAC);
            Drawable drawable  = Drawable.createFromStream(in,null);
            m_AlphaView.setBackground(drawable);
            m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);

            int width = (int) (ANIM_UI_WIDTH * m_Metrics.density);
            int height = (int) (ANIM_UI_HEIGHT * m_Metrics.density);
            RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(width, height);
            _lp.addRule(RelativeLayout.CENTER_HORIZONTAL );
            _lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
            _lp.bottomMargin = (int) (10 * m_Metrics.density);
            m_AlphaView.setLayoutParams(_lp);	// 居中

            m_anim.SetAlphaAnim(m_AlphaView, 0.50f, 500L);
            m_VideoLayout.addView(m_AlphaView);

            m_AlphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stop();
                }
            });
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }
    /**
     * Top-left overlay with 10 dp margins; unlike the others it does not open an asset itself and
     * passes the folder name to SetFrameAnimByAssets.
     */
    void addSpriteBtn(){
        m_SpriteView = new ImageView(m_MainAC);
        int height = (int) (ANIM_UI_HEIGHT * m_Metrics.density);
        int width = (int) (ANIM_UI_WIDTH * m_Metrics.density);
        RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(width, height);
        _lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        _lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _lp.leftMargin = (int) (10 * m_Metrics.density);
        _lp.topMargin = (int) (10 * m_Metrics.density);
        m_SpriteView.setLayoutParams(_lp);
        m_anim.SetFrameAnimByAssets(m_MainAC,m_SpriteView,"runingcat_png");
        m_SpriteView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_VideoLayout.addView(m_SpriteView);
    }
    /**
     * Bottom-left overlay with 10 dp margins, skipped when the sprite asset is missing.
     */
    void addScaleBtn() {
        try (InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png")) {
            m_ScaleView = new ImageView(m_MainAC);
            Drawable drawable  = Drawable.createFromStream(in,null);
            m_ScaleView.setBackground(drawable);
            m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);

            int height = (int) (ANIM_UI_HEIGHT * m_Metrics.density);
            int width = (int) (ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(width, height);
            _lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            _lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
            _lp.leftMargin = (int) (10 * m_Metrics.density);
            _lp.bottomMargin = (int) (10 * m_Metrics.density);
            m_ScaleView.setLayoutParams(_lp);

            m_anim.SetScaleAnim(m_ScaleView, 0.8f, 0.8f, 1000L);

            m_VideoLayout.addView(m_ScaleView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }
    /**
     * Bottom-right overlay raised 25 dp from the bottom, skipped when the sprite asset is missing.
     */
    void addRotateBtn() {
        try (InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png")) {
            m_RotateView = new ImageView(m_MainAC);
            Drawable drawable  = Drawable.createFromStream(in,null);
            m_RotateView.setBackground(drawable);
            m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);

            int height = (int) (ANIM_UI_HEIGHT * m_Metrics.density);
            int width = (int) (ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(width, height);
            _lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            _lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
            _lp.rightMargin = (int) (10 * m_Metrics.density);
            _lp.bottomMargin = (int) (25 * m_Metrics.density);
            m_RotateView.setLayoutParams(_lp);

            m_anim.SetRotateAnim(m_RotateView, 2000L);

            m_VideoLayout.addView(m_RotateView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }
    /**
     * Top-right overlay with 10 dp margins; its animation is set after it is added to the
     * container.
     */
    void addTranslateBtn() {
        try (InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png")) {
            m_TranslateView = new ImageView(m_MainAC);
            Drawable drawable  = Drawable.createFromStream(in,null);
            m_TranslateView.setBackground(drawable);
            m_TranslateView.setScaleType(ImageView.ScaleType.FIT_XY);

            int height = (int) (ANIM_UI_HEIGHT * m_Metrics.density);
            int width = (int) (ANIM_UI_WIDTH * m_Metrics.density);
            RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(width, height);
            _lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
            _lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _lp.topMargin = (int) (10 * m_Metrics.density);
            _lp.rightMargin = (int) (10 * m_Metrics.density);
            m_TranslateView.setLayoutParams(_lp);

            m_VideoLayout.addView(m_TranslateView);

            m_anim.SetTranslateAnim(m_TranslateView,0.0f,20.0f,600L);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }

    }

    /**
     * Called once per timer tick; after 100 ticks, about 100 seconds, the value stays at 100.
     */
    private void updateProgressCount() {
        if (m_nProgressCount < 100) {
            m_nProgressCount += 1;
        }
        SetProgress(m_nProgressCount);
    }

    private String CheckFileExist(String _kFile){
        String filename = "";

        // A path without slashes gives the whole string as the filename.
        String[] tempAry = _kFile.split("/");
        filename= tempAry[tempAry.length - 1];

        try {
            InputStream ais = m_MainAC.getAssets().open(_kFile);
            ais.close();
            Log.i(TAG, "file is from assets." + "VideoView not support under assets floder.");

        } catch (Exception e) {
             if(XlUtil.isFileExist(_kFile)){
                 Log.i(TAG, "file is from sdcard.");
                 return _kFile;
             }
        }

        int id = XlUtil.GetResourseIdByName(m_MainAC,"raw" , getFileNameNoEx(filename));
        if (id !=0) {
            Log.i(TAG, "file is from res/raw.");
            return "android.resource://"+m_MainAC.getPackageName()+"/" + id;
        }

        Log.i(TAG, "video not found. path: "+_kFile);
        return "";
    }

    /**
     * Cuts at the last dot, so "intro.v2.mp4" gives "intro.v2" and ".mp4" gives an empty name;
     * null, empty or dotless names are returned unchanged.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
