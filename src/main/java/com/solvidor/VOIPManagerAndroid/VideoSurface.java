/*
 * Shows a WebRTC video call as a large remote video with a local camera view that is either the
 * main bottom-centred view or a small bordered picture-in-picture in the top-right corner. Video
 * sources push frames into two ProxyRenderer sinks, which forward each frame to the current
 * SurfaceViewRenderer or drop it when none is set, so renderers can be released and recreated
 * without re-registering the sinks. setLocalSurfaceEglBase and setRemoteSurfaceEglBase initialize
 * the renderers and add them as children on the main thread. onAttachedToWindow rebuilds them, and
 * onDetachedFromWindow releases them. Call-state methods such as start/stop, codec and orientation
 * changes and statistics mostly post their work to a shared main-thread Handler and take
 * surfaceLock around renderer access. isLocalOn and isRemoteOn decide whether the local view uses
 * the main layout or the view-finder layout.
 */
package com.solvidor.VOIPManagerAndroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Children are kept in the order remote renderer, border frame, local renderer, so the local view
 * and its border draw over the remote video; statistics text views are appended after them.
 */
public class VideoSurface extends RelativeLayout
{
    /**
     * Static, so it is shared by every instance; posted runnables run on the main thread in the
     * order they were posted, which the stop-then-start pairs in onResume rely on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private EglBase localEglBase;
    private EglBase remoteEglBase;
    /**
     * Local camera renderer; becomes null after Release or onDetachedFromWindow, which is why each
     * use checks for null first.
     */
    protected SurfaceViewRenderer localSurface;
    private SurfaceViewRenderer remoteSurface;
    /**
     * Holds only the rounded border background; in view-finder mode it is sized twice the border
     * padding larger than the local renderer, so the border shows around it.
     */
    protected FrameLayout localSurfaceLayout;

    /**
     * Read as degrees: scaleAndRotateRemote subtracts them from 360 and tests whether they are
     * sideways with % 180 == 90.
     */
    private int currentOrientation;
    private int currentRemoteOrientation;
    /**
     * -1 means no camera; only startCameraSurface and stopCameraSurface change it, both on the
     * main thread, and it decides whether the local proxy gets a target.
     */
    private int currentCameraId;
    private boolean isBackCamera;
    private boolean isRemoteBackCamera;
    private boolean isEvo;
    /**
     * Remote frame size from onRemoteCodecChange, starting at 240x320; it feeds
     * getRemoteSurfaceFullSize and the video statistics text.
     */
    private int remoteWidth;
    private int remoteHeight;

    /**
     * -1 means no channel; it decides whether the remote proxy is re-targeted on resume, attach
     * and start.
     */
    private int currentChannelId;

    private TextView videoStatisticsView = null;
    private TextView audioStatisticsView = null;

    private final Context context;
    private final ProxyRenderer remoteRenderer = new ProxyRenderer("Remote");
    private final ProxyRenderer localRenderer = new ProxyRenderer("Local");
    /**
     * Serializes access to the two renderer fields and their layout; Java monitors are reentrant,
     * so updateViewOrientation can call scaleAndRotateRemote while already holding it.
     */
    private final Object surfaceLock = new Object();
    /**
     * Whether local and remote video should be shown; set in posted runnables and read by
     * onAttachedToWindow and onResume to restart the matching surfaces.
     */
    protected boolean isLocalOn;
    protected boolean isRemoteOn;

    private AttributeSet attributeSet;

    /**
     * 1x1 top-right params: the first placement for every child, and the collapsed size that
     * stopCameraSurface and stopRemoteSurface shrink views to while keeping them attached.
     */
    private RelativeLayout.LayoutParams localLayoutParams;

    /**
     * Size of the latest local frame; 0 means not yet known, and both local sizing methods then
     * fall back to their defaults.
     */
    protected int localRenderedWidth = 0;
    protected int localRenderedHeight = 0;

    // The default size of the local renderer.
    protected final int defaultLocalWidth = TorsaRixDefaultsInternal.localVideoViewWidth;
    private final int defaultLocalHeight = TorsaRixDefaultsInternal.localVideoViewHeight;
    /**
     * Band kept clear at the bottom: a view whose height is at most defaultLocalHeight minus this
     * value gets it as its bottom margin.
     */
    private int videoToolBarHeight = 70;
    /**
     * Side spacing for the view finder: 10 dp converted to pixels by initLocalSurface or
     * onAttachedToWindow, and 0 until one of them runs.
     */
    protected int margin;
    /**
     * View finder top anchoring: a nonzero viewFinderBottom wins and the top is derived from it;
     * otherwise the top margin is viewFinderYOffset plus margin. Each setter zeroes the other
     * value.
     */
    protected int viewFinderYOffset = 0;
    protected int viewFinderBottom = 0;

    /**
     * Direction of the next one-pixel nudge in refreshCameraSurface; set back to true whenever
     * setMainLocalViewSizeByRemoteScreenSize applies a full size.
     */
    private boolean localSizeToggle = true;

    /**
     * Only creates the two renderers and the placeholder params. Neither renderer is initialized
     * or added as a child until an EglBase arrives through the setters or the view is attached.
     */
    public VideoSurface(Context ctx, AttributeSet attributeSet)
    {
        super(ctx, attributeSet);
        TorsaRixLogger.LogScopeEnter();
        TorsaRixLogger.LogDebug("VideoSurface const");
        this.currentChannelId = -1;
        this.currentCameraId = -1;
        context = ctx.getApplicationContext();
        this.currentOrientation = 0;
        this.currentRemoteOrientation = 0;
        this.isBackCamera = false;
        this.isRemoteBackCamera = false;
        this.isEvo = false;
        this.remoteHeight = 320;
        this.remoteWidth = 240;
        localSurface = new SurfaceViewRenderer(context);
        // Media-overlay Z order puts the local surface above the remote SurfaceView's window;
        // child order alone does not decide the stacking between SurfaceView windows.
        localSurface.setZOrderMediaOverlay(true);
        // Stays invisible until startCameraSurface, or startRemoteSurface while the camera is on,
        // shows it.
        localSurface.setVisibility(View.INVISIBLE);
        remoteSurface = new SurfaceViewRenderer(context);
        this.attributeSet = attributeSet;
        this.localLayoutParams = new RelativeLayout.LayoutParams(1, 1);
        this.localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.localLayoutParams.setMargins(0, 0, 0, 0);

        this.setBackgroundColor(Color.BLACK);

        this.isLocalOn = false;
        this.isRemoteOn = false;
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Computes the clockwise angle that shows the remote video upright and the X/Y scale that
     * makes its ratio fill the view, then logs both. Example: local orientation 90 and remote 0
     * give (270 + 360) % 360 = 270.
     */
    private void scaleAndRotateRemote(boolean isOrientationChanged)
    {
        synchronized (surfaceLock)
        {
            if (remoteSurface != null)
            {
                int clockWiseAngle = ((360 - currentOrientation) + (360 - currentRemoteOrientation)) % 360;

                // A remote back camera held sideways is turned back half a turn. The result can be
                // negative: local 0 and remote 270 give 90 - 180 = -90.
                if (isRemoteBackCamera && (currentRemoteOrientation % 180) == 90)
                {
                    clockWiseAngle -= 180;
                }

                // Calculates appropriate scale factors to let videos fill up the screen
                float scaleX, scaleY;
                // Uses the same fitted size that updateViewOrientation gives the remote view, so
                // the view ratio matches its real layout.
                Pair<Integer, Integer> surfaceSize = getRemoteSurfaceFullSize();
                int viewWidth = surfaceSize.first;
                int viewHeight = surfaceSize.second;
                float viewRatio = (float) viewWidth / viewHeight;

                float videoWidth = (float) remoteWidth;
                float videoHeight = (float) remoteHeight;
                float videoRatio = videoWidth / videoHeight;

                TorsaRixDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", " viewWidth = " + viewWidth + ", viewHeight= " + viewHeight + ", remoteWidth=" + remoteWidth + ", remoteHeight=" + remoteHeight);

                // A sideways remote or local orientation swaps width and height, so the matching
                // ratio is inverted before the two are compared.
                if (currentRemoteOrientation % 180 == 90)
                {
                    videoRatio = 1 / videoRatio;
                }

                if (currentOrientation % 180 == 90)
                {
                    viewRatio = 1 / viewRatio;
                }

                // Math.abs is needed because Java's % keeps the sign, so -90 % 180 is -90. A
                // quarter turn squeezes X, otherwise Y is squeezed. Example: view ratio 0.75 and
                // video ratio 1.333 give 0.75 / 1.333 ≈ 0.5625; equal ratios give 1.
                if (Math.abs(clockWiseAngle % 180) == 90)
                {
                    scaleX = Math.min(viewRatio, videoRatio) / Math.max(videoRatio, viewRatio);
                    scaleY = 1.0f;
                }
                else
                {
                    scaleX = 1.0f;
                    scaleY = Math.min(viewRatio, videoRatio) / Math.max(videoRatio, viewRatio);
                }

                TorsaRixDefaultsInternal.Logi("VideoSurface::scaleAndRotateRemote", "setting rotation = " + clockWiseAngle + " and scaleX = " + scaleX + " and scaleY = " + scaleY);
            }
        }
    }

    /**
     * Needs localEglBase to be set first. It initializes the local renderer, adds the border frame
     * with the renderer just above it, derives the margin and border padding from screen density,
     * and then sizes both as the main local view.
     */
    private void initLocalSurface()
    {
        TorsaRixLogger.LogScopeEnter();
        if (this.localEglBase == null)
        {
            TorsaRixLogger.LogError("mEglBaseLocal null");
            return;
        }
        if (this.localSurface == null)
        {
            TorsaRixLogger.LogWarn("mLocalGLSurface null");
            return;
        }

        this.localSurface.init(this.localEglBase.getEglBaseContext(), null);
        localSurfaceLayout = new FrameLayout(context, this.attributeSet);
        TorsaRixLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);

        // Added with the 1x1 placeholder params; the setMainLocalViewSizeByRemoteScreenSize call
        // at the end gives the views their real size.
        addView(localSurfaceLayout, localLayoutParams);

        if (this.localSurface != null)
        {
            this.localSurface.setZOrderMediaOverlay(true);
            // Index + 1 keeps the renderer directly above its border, even if the remote renderer
            // was inserted earlier.
            addView(this.localSurface, indexOfChild(localSurfaceLayout) + 1, localLayoutParams);
        }

        //set mask border
        float BORDER_WIDTH_DIP = 2;
        float CORNER_RADIUS_DIP = 3;
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 3, 2 dp gives (int)(6.5) = 6 px and the
        // 10 dp margin gives 30 px.
        int localSurfacePaddingDp = (int) (BORDER_WIDTH_DIP * scale + 0.5f);
        margin = (int) (10 * scale + 0.5f);
        viewFinderYOffset = margin;

        float corner = CORNER_RADIUS_DIP * scale;
        // RoundRectShape takes one x/y radius pair per corner, so all eight entries get the same
        // radius.
        float[] radi = new float[8];
        radi[0] = corner;
        radi[1] = corner;
        radi[2] = corner;
        radi[3] = corner;
        radi[4] = corner;
        radi[5] = corner;
        radi[6] = corner;
        radi[7] = corner;
        ShapeDrawable localSurfacePaddingShape = new ShapeDrawable();
        localSurfacePaddingShape.setShape(new RoundRectShape(radi, null, null));
        localSurfacePaddingShape.getPaint().setColor(0xB2EBEBEB);
        localSurfacePaddingShape.setPadding(localSurfacePaddingDp, localSurfacePaddingDp, localSurfacePaddingDp, localSurfacePaddingDp);
        localSurfaceLayout.setBackgroundDrawable(localSurfacePaddingShape);
        setMainLocalViewSizeByRemoteScreenSize();
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Needs remoteEglBase. It inserts the remote renderer at the frame's index, which pushes the
     * frame and local renderer above it. If the frame does not exist yet, indexOfChild returns -1,
     * which addView treats as append; a later initLocalSurface then appends the frame and local
     * renderer after it, so either init order gives the same stacking.
     */
    private void initRemoteSurface()
    {
        TorsaRixLogger.LogScopeEnter();
        if (this.remoteEglBase == null)
        {
            TorsaRixLogger.LogError("mEglBaseRemote null");
            return;
        }
        if (this.remoteSurface == null)
        {
            TorsaRixLogger.LogWarn("mRemoteSurface null");
            return;
        }

        this.remoteSurface.init(this.remoteEglBase.getEglBaseContext(), null);
        addView(remoteSurface, this.indexOfChild(localSurfaceLayout), this.localLayoutParams);
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * When shouldUpdateRemoteSize is false, it only recomputes rotation and scale. Otherwise it
     * posts a new size and bottom alignment for the remote view to the main thread, then reruns
     * scaleAndRotateRemote from a background task. The local layout is refreshed in both cases.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateViewOrientation(final boolean isOrientationChanged, boolean shouldUpdateRemoteSize)
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "updating views orientation (currentOrientation = " + currentOrientation + ", currentRemoteOrientation = " + currentRemoteOrientation + ", mIsRemoteBackCamera = " + this.isRemoteBackCamera + ")");

        synchronized (surfaceLock)
        {
            if (remoteSurface != null)
            {
                if (!shouldUpdateRemoteSize)
                {
                    scaleAndRotateRemote(isOrientationChanged);
                }
                else
                {
                    TorsaRixDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "enter");

                    // Update size of remote view
                    Pair<Integer, Integer> remoteSize = this.getRemoteSurfaceFullSize();
                    // This local variable shadows the field of the same name: it is a fresh params
                    // object, so the shared 1x1 placeholder is not changed.
                    final RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(remoteSize.first, remoteSize.second);
                    localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Only a remote view short enough to fit above the toolbar is lifted by it.
                    // With a default height of 1280 and a toolbar of 70, heights up to 1210 get
                    // bottomMargin 70.
                    if (remoteSize.second <= defaultLocalHeight - videoToolBarHeight)
                    {
                        TorsaRixDefaultsInternal.Logi("VideoSurface::updateViewOrientation", " align above toolbar");
                        localLayoutParams.bottomMargin = videoToolBarHeight;
                    }

                    final boolean finalIsOrientationChanged = isOrientationChanged;

                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again when the runnable runs, because Release or
                            // onDetachedFromWindow may have cleared these fields after the post.
                            if (remoteSurface != null && remoteEglBase != null)
                            {
                                updateViewLayout(remoteSurface, localLayoutParams);
                                TorsaRixDefaultsInternal.Logi("VideoSurface::updateViewOrientation", "after update view layout");
                            }
                        }
                    });

                    new AsyncTask<Void, Void, Void>()
                    {
                        @Override
                        protected Void doInBackground(Void... params)
                        {
                            try
                            {
                                // The 700 ms wait means the rerun of scaleAndRotateRemote normally
                                // follows the posted layout update; an interrupt only ends the
                                // wait early.
                                Thread.sleep(700);
                            } catch (InterruptedException ex)
                            {

                            }

                            TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::updateViewOrientation async task scaleAndRotateRemote start");
                            scaleAndRotateRemote(finalIsOrientationChanged);
                            return null;
                        }
                    }.execute();
                }
            }
        }

        if (localSurface != null) {
            refreshLocalLayout();
        }
    }

    /**
     * Fits the latest local frame's aspect ratio inside the default local box.
     */
    private Pair<Integer, Integer> getMainLocalSurfaceFullSize()
    {
        return getBestMaxMatchResolutionByAspectRatio(defaultLocalWidth, defaultLocalHeight, localRenderedWidth, localRenderedHeight);
    }

    /**
     * Fits the remote frame's aspect ratio inside the same default box used for the local view.
     */
    private Pair<Integer, Integer> getRemoteSurfaceFullSize()
    {
        return getBestMaxMatchResolutionByAspectRatio(defaultLocalWidth, defaultLocalHeight, this.remoteWidth, this.remoteHeight);
    }

    /**
     * Sizes the local renderer as the main bottom-centred view. It uses the default box until a
     * frame size is known, then the largest even size with the frame's ratio inside that box,
     * lifted above the toolbar when short enough. The border frame gets the 1x1 placeholder, so in
     * this mode it does not surround the video.
     */
    void setMainLocalViewSizeByRemoteScreenSize()
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Started");
        int width = this.defaultLocalWidth;
        int height = this.defaultLocalHeight;
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Default size is: width" + width + " height " + height);

        // Both dimensions must be nonzero; a zero would give an infinite ratio in
        // getBestMaxMatchResolutionByAspectRatio.
        if (this.localRenderedWidth != 0 && this.localRenderedHeight != 0)
        {
            Pair<Integer, Integer> fullSize = getMainLocalSurfaceFullSize();
            width = fullSize.first;
            height = fullSize.second;
            TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize. Calc with remote screen size:" + localRenderedWidth + ", height " + localRenderedHeight);
        }

        final RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
        localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (height <= this.defaultLocalHeight - videoToolBarHeight)
        {
            TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize align above toolbar");
            localLayoutParams.bottomMargin = videoToolBarHeight;
        }

        TorsaRixLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
        if (localSurface != null && localSurfaceLayout != null) {
            // Reapplying layout params.
            updateViewLayout(this.localSurfaceLayout, this.localLayoutParams);

            updateViewLayout(this.localSurface, localLayoutParams);
            refreshLocalLayout();
        }
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setMainLocalViewSizeByRemoteScreenSize Final size: width" + width + ", heigh " + height);
        // After a fresh size, the next refreshCameraSurface nudge starts by shrinking.
        this.localSizeToggle = true;
    }

    /**
     * Places the local renderer as a small picture-in-picture in the top-right corner. It keeps
     * the frame's aspect ratio while aiming at 3.5% of the default local area, and sizes the
     * border frame around it.
     */
    void setViewFinderLocalViewSizeByRemoteScreenSize()
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize start");
        final float LOCAL_SURFACE_AREA_PERCENTAGE = 0.035f;
        final float HEIGHT_TO_WIDTH_RATIO = 4.0f / 3.0f;
        final float WIDTH_RATIO = 0.225f;

        // default view finder dimensions based on default local area (main local if remote not render or remote surface)
        int width = (int) (defaultLocalWidth * WIDTH_RATIO);
        int height = (int) (width * HEIGHT_TO_WIDTH_RATIO);
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Default size is: width " + width + " height " + height);

        if (this.localRenderedWidth != 0 && this.localRenderedHeight != 0)
        {
            // calculate based on renderer frames size
            TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderLocalViewSizeByRemoteScreenSize Calc with remote screen size: width " + localRenderedWidth + " height " + localRenderedHeight);
            double localViewArea = this.defaultLocalWidth * this.defaultLocalHeight;
            double targetLocalViewArea = LOCAL_SURFACE_AREA_PERCENTAGE * localViewArea;
            double localSurfaceRenderArea = (double) localRenderedWidth * localRenderedHeight;

            // Dividing both sides by the square root of the area ratio keeps the aspect ratio and
            // lands on the target area. A 720x1280 box gives a target of 0.035 * 921600 = 32256; a
            // 640x480 frame then gives sqrt(307200 / 32256) ≈ 3.086 and a 207x155 view.
            double scaleFactor = Math.sqrt(localSurfaceRenderArea / targetLocalViewArea);
            double newWidth = localRenderedWidth / scaleFactor;
            double newHeight = localRenderedHeight / scaleFactor;

            width = (int) (newWidth);
            height = (int) (newHeight);
        }

        // When setLocalViewPositionWithRemoteOn returns true, the corner placement below is
        // skipped; as defined in this class it returns false.
        if (localSurface != null && !setLocalViewPositionWithRemoteOn(width, height))
        {
            //set mask border
            final float BORDER_WIDTH_DIP = 2;
            float scale = context.getResources().getDisplayMetrics().density;
            int localSurfacePaddingDp = (int) (BORDER_WIDTH_DIP * scale + 0.5f);

            int topMargin;
            if (viewFinderBottom != 0)
            {
                // Bottom anchoring: a bottom of 600, a height of 216 and a margin of 30 give a top
                // margin of 600 - 216 - 30 = 354. Small bottoms can make this negative; only the
                // border frame's copy is clamped below.
                topMargin = viewFinderBottom - height - margin;
            }
            else
            {
                topMargin = viewFinderYOffset + margin;
            }

            //view finder should be placed to right upper corner
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);
            localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            localLayoutParams.setMargins(margin, topMargin, margin, margin);
            updateViewLayout(this.localSurface, localLayoutParams);
            refreshLocalLayout();

            // The border frame is the renderer grown by the padding on every side and moved out by
            // the same amount. At density 3, padding 6 and margin 30 give frame margins of 24 and
            // a frame 12 px larger each way.
            int width_ = width + 2 * localSurfacePaddingDp;
            int height_ = height + 2 * localSurfacePaddingDp;
            RelativeLayout.LayoutParams localSurfaceLayoutLayoutParams = new RelativeLayout.LayoutParams(width_, height_);
            localSurfaceLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            localSurfaceLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin_ = margin - localSurfacePaddingDp;
            int topMargin_ = topMargin - localSurfacePaddingDp;
            // A negative frame top margin falls back to the side margin, so the border's top
            // margin is never negative.
            if (topMargin_ < 0)
            {
                topMargin_ = margin_;
            }
            TorsaRixLogger.LogDebug("margins: localSurfacePaddingDp=" + localSurfacePaddingDp + " margin=" + margin_ + " topMargin=" + topMargin_);
            localSurfaceLayoutLayoutParams.setMargins(margin_, topMargin_, margin_, margin_);
            TorsaRixLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
            if (localSurfaceLayout != null) {
                updateViewLayout(this.localSurfaceLayout, localSurfaceLayoutLayoutParams);
            }
        }
        TorsaRixLogger.LogDebug("Final size: width " + width + ",  height: " + height);
    }

    /**
     * Returns the sink that forwards local frames to the local view.
     */
    public VideoSink GetLocalVideoRendererCallbacks()
    {
        // Always the same final proxy, so a caller registers it once even though the renderer
        // behind it is recreated.
        return localRenderer;
    }

    /**
     * Returns the sink that forwards remote frames to the remote view.
     */
    public VideoSink GetRemoteVideoRendererCallbacks()
    {
        return remoteRenderer;
    }

    /**
     * Release the surface view renderers.
     */
    public void Release()
    {
        TorsaRixLogger.LogDebug("called");
        if (localSurface != null)
        {
            localSurface.release();
            localSurface = null;
        }

        if (remoteSurface != null)
        {
            remoteSurface.release();
            remoteSurface = null;
        }
    }

    /**
     * Shows audio statistics as text at the top left, 500 px below the top margin. The view is
     * created and added on the first call and only given new text after that, all on the main
     * thread. The format takes sample rate second: codec opus, rate 48000, bit rate 32, jitter 5,
     * loss 0 and RTT 80 give opus(48000), 32 kbps, J: 5, L: 0% and RTT: 80 on separate lines.
     */
    public void UpdateAudioStatistics(String codec, String jitter, String bitRate, String sampleRate, String lossLevel, String roundTrip)
    {
        final String statisticFormat = "%s(%s)%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s";
        final String codecStr = codec;
        final String sampleRateStr = sampleRate;
        final String bitRateStr = bitRate;
        final String jitterStr = jitter;
        final String lossLevelStr = lossLevel;
        final String roundTripStr = roundTrip;

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TorsaRixDefaultsInternal.Log("UpdateAudioStatistics", "Updating ui", false);
                boolean layoutInit = true;
                if (audioStatisticsView == null)
                {
                    audioStatisticsView = new TextView(context);
                    audioStatisticsView.setTextColor(Color.WHITE);
                    audioStatisticsView.setShadowLayer(2f, 2f, 2f, Color.BLACK);
                    layoutInit = false;
                }

                String statisticText = String.format(statisticFormat, codecStr, sampleRateStr, bitRateStr, jitterStr, lossLevelStr, roundTripStr);
                final int frameButtonClearance = 500;
                audioStatisticsView.setText(statisticText);
                if (!layoutInit)
                {
                    RelativeLayout.LayoutParams statisticLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    statisticLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    statisticLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    statisticLayoutParams.setMargins(margin, margin + frameButtonClearance, margin, margin);
                    addView(audioStatisticsView, statisticLayoutParams);
                }
                audioStatisticsView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Stores the size at once on the caller's thread. Then, on the main thread, it resizes the
     * local view in the active mode: view finder if remote video is on, main view otherwise, and
     * nothing if the camera is off.
     */
    public void UpdateLocalRenderedFrameSize(int width, int height)
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "begin width = " + width + " height = " + height);

        localRenderedWidth = width;
        localRenderedHeight = height;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (surfaceLock)
                {
                    if (isLocalOn)
                    {
                        if (isRemoteOn)
                        {
                            setViewFinderLocalViewSizeByRemoteScreenSize();
                        }
                        else
                        {
                            setMainLocalViewSizeByRemoteScreenSize();
                        }
                    }
                    TorsaRixDefaultsInternal.Logi("VideoSurface::UpdateLocalRenderedFrameSize", "end");
                }
            }
        });
    }

    /**
     * Works like UpdateAudioStatistics, but 120 px below the top margin. The size line uses
     * remoteWidth and remoteHeight as read when the runnable runs, such as 240x320@30 FPS. The
     * view is made visible only while remote video is on; stopRemoteSurface hides it with GONE.
     */
    public void UpdateVideoStatistics(String codec, String jitter, String bitRate, String fps, String lossLevel, String roundTrip)
    {
        final String statisticFormat = "%s%nwidth x height @ framerate:%n%dx%d@%s FPS%n%s kbps%nJ: %s%nL: %s%%%nRTT: %s";
        final String codecStr = codec;
        final String fpsStr = fps;
        final String bitRateStr = bitRate;
        final String jitterStr = jitter;
        final String lossLevelStr = lossLevel;
        final String roundTripStr = roundTrip;

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TorsaRixDefaultsInternal.Log("UpdateStatistics", "Updating ui", false);
                boolean layoutInit = true;
                if (videoStatisticsView == null)
                {
                    videoStatisticsView = new TextView(context);
                    videoStatisticsView.setTextColor(Color.WHITE);
                    videoStatisticsView.setShadowLayer(2f, 2f, 2f, Color.BLACK);
                    layoutInit = false;
                }

                String statisticText = String.format(statisticFormat, codecStr, remoteWidth, remoteHeight, fpsStr, bitRateStr, jitterStr, lossLevelStr, roundTripStr);
                final int frameButtonClearance = 120;
                videoStatisticsView.setText(statisticText);
                if (!layoutInit)
                {
                    RelativeLayout.LayoutParams statisticLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    statisticLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    statisticLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    statisticLayoutParams.setMargins(margin, margin + frameButtonClearance, margin, margin);
                    addView(videoStatisticsView, statisticLayoutParams);
                }
                if (isRemoteOn)
                {
                    videoStatisticsView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * On the main thread, records the channel and points the remote proxy at the current renderer.
     * For -1 it only stores the id and leaves the proxy's target as it is.
     */
    public void connectChannelToRemoteRenderer(final int channelId)
    {
        TorsaRixLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                currentChannelId = channelId;
                synchronized (surfaceLock)
                {
                    if (remoteSurface != null && channelId != -1)
                    {
                        TorsaRixLogger.LogInfo("add channel to remote view");
                        remoteRenderer.setTarget(remoteSurface);
                    }
                }
            }
        });
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Always clears the stored channel, but removes the proxy's target only when channelId is not
     * -1.
     */
    public void disconnectChannelFromRemoteRenderer(final int channelId)
    {
        TorsaRixLogger.LogScopeEnter("channelId", Integer.toString(channelId));
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                currentChannelId = -1;

                synchronized (surfaceLock)
                {
                    if (remoteSurface != null)
                    {
                        TorsaRixLogger.LogInfo("VideoSurface::disconnectChannelToRemoteRenderer remove channel from remote view");
                        if (channelId != -1) {
                            remoteRenderer.setTarget(null);
                        }
                    }
                }
            }
        });
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * May return null after Release or detach, and a different object after each attach.
     */
    public SurfaceView getRemoteSurface() {
        return remoteSurface;
    }

    /**
     * Replaces both renderers on every attach. The old ones are removed, unhooked from their
     * proxies and released, and the new ones are initialized only if their EglBase has arrived.
     * The border frame is rebuilt only when onDetachedFromWindow has cleared it. Surfaces that
     * were on are then restarted, which re-targets the proxies.
     */
    @Override
    protected void onAttachedToWindow()
    {
        TorsaRixLogger.LogScopeEnter();
        super.onAttachedToWindow();
        boolean needSetupLocal = false;
        synchronized (surfaceLock)
        {
            if (indexOfChild(remoteSurface) != -1)
            {
                this.removeView(remoteSurface);
            }
            if (indexOfChild(localSurface) != -1) {
                this.removeView(localSurface);
            }
            // Unhooking the proxies before release stops frames from being passed to a renderer
            // that is about to be released.
            if (currentChannelId != -1)
            {
                remoteRenderer.setTarget(null);
            }
            if (currentCameraId != -1)
            {
                localRenderer.setTarget(null);
            }
            if (remoteSurface != null)
            {
                remoteSurface.release();
                remoteSurface = null;
            }
            if (localSurface != null)
            {
                localSurface.release();
                localSurface = null;
            }
            remoteSurface = new SurfaceViewRenderer(context);
            localSurface = new SurfaceViewRenderer(context);
            // The remote renderer goes in at the frame's index, or is appended when the frame is
            // null, so it stays below the local renderer.
            if (remoteSurface != null && remoteEglBase != null)
            {
                remoteSurface.init(remoteEglBase.getEglBaseContext(), null);
                addView(remoteSurface, indexOfChild(localSurfaceLayout), localLayoutParams);
            }
            if (localSurface != null && localEglBase != null)
            {
                localSurface.init(localEglBase.getEglBaseContext(), null);
                // After a detach the frame is null, so this path recreates it and repeats the
                // border setup from initLocalSurface.
                if (localSurfaceLayout == null)
                {
                    needSetupLocal = true;
                    localSurfaceLayout = new FrameLayout(context, attributeSet);
                    TorsaRixLogger.LogDebug("mLocalSurfaceLayout=" + localSurfaceLayout);
                    addView(localSurfaceLayout, localLayoutParams);
                }
                localSurface.setZOrderMediaOverlay(true);
                addView(localSurface, indexOfChild(localSurfaceLayout) + 1, localLayoutParams);
                if (needSetupLocal)
                {
                    //set mask border
                    final float BORDER_WIDTH_DIP = 2;
                    final float CORNER_RADIUS_DIP = 3;
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    int localSurfacePaddingDp = (int)(BORDER_WIDTH_DIP * displayMetrics.density + 0.5f);
                    margin = (int)(10 * displayMetrics.density + 0.5f);
                    viewFinderYOffset = margin;

                    float corner = CORNER_RADIUS_DIP * displayMetrics.density;
                    float[] radi = new float[8];
                    radi[0] = corner;
                    radi[1] = corner;
                    radi[2] = corner;
                    radi[3] = corner;
                    radi[4] = corner;
                    radi[5] = corner;
                    radi[6] = corner;
                    radi[7] = corner;
                    ShapeDrawable localSurfacePaddingShape = new ShapeDrawable();
                    localSurfacePaddingShape.setShape(new RoundRectShape(radi, null, null));
                    localSurfacePaddingShape.getPaint().setColor(0xB2EBEBEB);
                    localSurfacePaddingShape.setPadding(localSurfacePaddingDp, localSurfacePaddingDp, localSurfacePaddingDp, localSurfacePaddingDp);
                    localSurfaceLayout.setBackgroundDrawable(localSurfacePaddingShape);

                    setMainLocalViewSizeByRemoteScreenSize();
                }
            }
        }

        TorsaRixDefaultsInternal.Logi("VideoSurface", "onAttachedToWindow isLocalOn " + isLocalOn + " isRemoteOn " + isRemoteOn);
        // startCameraSurface and startRemoteSurface post their work, so the proxies reach the new
        // renderers after this method returns.
        if (isLocalOn)
        {
            startCameraSurface(currentCameraId, isBackCamera, isEvo);
        }
        if (isRemoteOn)
        {
            startRemoteSurface();
        }

        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Unhooks both proxies, then removes and releases every child it owns. localSurfaceLayout is
     * left null so the next attach knows to rebuild the border.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        TorsaRixLogger.LogScopeEnter();
        if (currentChannelId != -1)
        {
            remoteRenderer.setTarget(null);
        }
        if (currentCameraId != -1)
        {
            localRenderer.setTarget(null);
        }
        synchronized (surfaceLock)
        {
            if (localSurfaceLayout != null)
            {
                removeView(localSurfaceLayout);
                localSurfaceLayout = null;
            }
            if (remoteSurface != null)
            {
                if (indexOfChild(remoteSurface) != -1)
                {
                    this.removeView(remoteSurface);
                }
                remoteSurface.release();
                remoteSurface = null;
            }
            if (localSurface != null)
            {
                if (indexOfChild(localSurface) != -1)
                {
                    this.removeView(localSurface);
                }
                localSurface.release();
                localSurface = null;
            }
        }
        super.onDetachedFromWindow();
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Ignores a repeat of the current orientation. Otherwise it recomputes only rotation and
     * scale, not the remote view size.
     */
    public void onOrientationChange(int orientation)
    {
        TorsaRixLogger.LogScopeEnter("orientation", Integer.toString(orientation));
        if (this.currentOrientation == orientation)
        {
            TorsaRixLogger.LogDebug("Nothing changed");
            return;
        }
        this.currentOrientation = orientation;

        updateViewOrientation(true, false);
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * pauseVideo keeps the renderers alive but stops them drawing frames; disableFpsReduction in
     * onResume undoes it.
     */
    public void onPause()
    {
        TorsaRixLogger.LogScopeEnter();
        synchronized (surfaceLock)
        {
            if (remoteSurface != null)
            {
                remoteSurface.pauseVideo();
            }
            if (localSurface != null)
            {
                localSurface.pauseVideo();
            }
        }
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Stores the new remote frame size and recomputes orientation; the remote view is resized only
     * when the width or height actually changed.
     */
    public void onRemoteCodecChange(int width, int height)
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "begin width = " + width + " height = " + height);

        boolean shouldUpdateRemoteViewSize = false;

        if (this.remoteWidth != width || this.remoteHeight != height)
        {
            TorsaRixDefaultsInternal.Logi("VideoSurface::onRemoteCodecChange", "shouldUpdateRemoteViewSize = true");
            shouldUpdateRemoteViewSize = true;
        }

        this.remoteWidth = width;
        this.remoteHeight = height;

        updateViewOrientation(true, shouldUpdateRemoteViewSize);

        TorsaRixDefaultsInternal.Logi("onRemoteCodecChange", "end");
    }

    /**
     * A repeat of the current orientation returns early even if isBackCamera differs, so the
     * camera flag changes only together with a new orientation.
     */
    public void onRemoteOrientationChange(int orientation, int newOrientation, boolean isBackCamera)
    {
        TorsaRixLogger.LogScopeEnter("newOrientation", Integer.toString(newOrientation), "isBackCamera", Boolean.toString(isBackCamera));
        if (this.currentRemoteOrientation == newOrientation)
        {
            TorsaRixLogger.LogDebug("nothing changed");
            TorsaRixLogger.LogScopeExit();
            return;
        }
        this.currentRemoteOrientation = newOrientation;
        this.isRemoteBackCamera = isBackCamera;

        updateViewOrientation(true, false);
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Undoes onPause, re-targets each proxy to the current renderer (clearing it first) and
     * recomputes remote rotation. When a remote renderer exists and the DeviceSpecific check is
     * false, the active surfaces are also stopped and started again.
     */
    public void onResume()
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface", "onResume");
        synchronized (surfaceLock)
        {
            TorsaRixDefaultsInternal.Loge("VideoSurface", "VideoSurface::onResume mLocalGLSurface = " + localSurface + " currentCameraId = " + currentCameraId);
            if (localSurface != null)
            {
                localSurface.disableFpsReduction();
                if (currentCameraId != -1)
                {
                    localRenderer.setTarget(null);
                    localRenderer.setTarget(localSurface);
                }
            }
            if (remoteSurface != null)
            {
                remoteSurface.disableFpsReduction();
                updateViewOrientation(false, false);
                if (currentChannelId != -1)
                {
                    remoteRenderer.setTarget(null);
                    remoteRenderer.setTarget(remoteSurface);
                }

                if (!DeviceSpecific.isMotorola())
                {
                    if (isRemoteOn)
                    {
                        stopRemoteSurface();
                        startRemoteSurface();
                    }
                    if (isLocalOn)
                    {
                        // The posted stop runs before the posted start because both use the same
                        // main-thread queue; start then sets the id again and re-targets the local
                        // proxy.
                        int id = currentCameraId;
                        TorsaRixLogger.LogDebug("onResume stopCameraSurface & startCameraSurface cameraId = " + id);
                        stopCameraSurface(id);
                        startCameraSurface(id, isBackCamera, isEvo);
                    }
                }
            }
        }
    }

    /**
     * Records the camera side. Then, on the main thread, it re-targets the local proxy, nudges the
     * local view height by one pixel to force a new layout pass, and recomputes orientation. Two
     * calls in a row cancel out: a height of 216 becomes 215, then 216 again.
     */
    public void refreshCameraSurface(int cameraId, boolean isBackCamera)
    {
        TorsaRixLogger.LogScopeEnter("cameraId", Integer.toString(cameraId), "isBackCamera", Boolean.toString(isBackCamera));
        this.isBackCamera = isBackCamera;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (surfaceLock)
                {
                    TorsaRixLogger.LogDebug("Refreshing local view");
                    if (localSurface != null)
                    {
                        if (currentCameraId != -1)
                        {
                            localRenderer.setTarget(localSurface);
                        }

                        // Alternately shrink and grow the local view height by one pixel to force a layout refresh.
                        RelativeLayout.LayoutParams localSurfaceLayoutParams = (RelativeLayout.LayoutParams)localSurface.getLayoutParams();
                        if (localSizeToggle)
                        {
                            localSurfaceLayoutParams.height = localSurfaceLayoutParams.height - 1;
                            localSizeToggle = false;
                        }
                        else
                        {
                            localSurfaceLayoutParams.height = localSurfaceLayoutParams.height + 1;
                            localSizeToggle = true;
                        }

                        updateViewLayout(localSurface, localSurfaceLayoutParams);

                        updateViewOrientation(true, false);
                    }
                }
            }
        });
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Updates the remote back-camera flag and recomputes rotation only while a remote renderer
     * exists; otherwise the flag is left unchanged.
     */
    public void refreshRemoteSurface(boolean isBack)
    {
        TorsaRixLogger.LogScopeEnter("isBack", Boolean.toString(isBack));
        if (remoteSurface != null)
        {
            this.isRemoteBackCamera = isBack;

            updateViewOrientation(true, false);
        }
        TorsaRixLogger.LogScopeExit();
    }

    public void setGlobalEglBase(EglBase eglBase)
    {
        if (eglBase == null)
        {
            TorsaRixLogger.LogError("eglBase null");
            return;
        }
        TorsaRixLogger.LogScopeEnter(eglBase.toString());
    }

    /**
     * Initialization adds child views, so it runs directly when called on the main thread and is
     * otherwise posted there through SetSurfaceRunnable. In both cases the field is assigned on
     * the main thread.
     */
    public void setLocalSurfaceEglBase(EglBase eglBase)
    {
        if (eglBase == null)
        {
            TorsaRixLogger.LogError("eglBase null");
            return;
        }
        TorsaRixLogger.LogScopeEnter(eglBase.toString());
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            this.localEglBase = eglBase;

            initLocalSurface();
        }
        else
        {
            SetSurfaceRunnable runnable = new SetSurfaceRunnable(eglBase, true);

            mainHandler.post(runnable);
        }
    }

    /**
     * Same threading as setLocalSurfaceEglBase, applied to the remote renderer.
     */
    public void setRemoteSurfaceEglBase(EglBase eglBase)
    {
        if (eglBase == null)
        {
            TorsaRixLogger.LogError("eglBase null");
            return;
        }
        TorsaRixLogger.LogScopeEnter(eglBase.toString());
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            this.remoteEglBase = eglBase;

            initRemoteSurface();
        }
        else
        {
            SetSurfaceRunnable runnable = new SetSurfaceRunnable(eglBase, false);

            mainHandler.post(runnable);
        }
    }

    /**
     * Accepts only positive heights, rounded up to a whole number, then resizes the remote view
     * because the above-toolbar test depends on this value.
     */
    public void setVideoToolBarHeight(float heightInPoints)
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setVideoToolBarHeight set videoToolBarHeight to " + heightInPoints);
        if (heightInPoints > 0 && videoToolBarHeight != heightInPoints)
        {
            this.videoToolBarHeight = (int) Math.ceil(heightInPoints);

            updateViewOrientation(true, true);
        }
    }

    /**
     * Switches the view finder to bottom anchoring and re-places it at once if remote video is on;
     * otherwise the value takes effect the next time view-finder mode is applied.
     */
    public void setViewFinderBottom(float bottomInPoints)
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderBottom to " + bottomInPoints);
        this.viewFinderBottom = (int) Math.ceil(bottomInPoints);
        this.viewFinderYOffset = 0;
        if (isRemoteOn)
        {
            setViewFinderLocalViewSizeByRemoteScreenSize();
        }
    }

    /**
     * Switches to top anchoring: the view finder's top margin becomes this offset plus margin.
     */
    public void setViewFinderYOffset(float heightInPoints)
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::setViewFinderYOffset to " + heightInPoints);
        this.viewFinderYOffset = (int) Math.ceil(heightInPoints);
        this.viewFinderBottom = 0;
        if (isRemoteOn)
        {
            setViewFinderLocalViewSizeByRemoteScreenSize();
        }
    }

    /**
     * Records the camera flags on the caller's thread. Then, on the main thread, it marks local
     * video on, shows the renderer, points the local proxy at it for a real camera id, and sizes
     * it as the view finder when remote video is on or as the main view otherwise.
     */
    public void startCameraSurface(final int cameraId, boolean isBackCamera, boolean isEvo)
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface Begin - cameraId: " + cameraId + ", isBackCamera: " + isBackCamera + ", isEvo: " + isEvo);
        this.isEvo = isEvo;
        this.isBackCamera = isBackCamera;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TorsaRixDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface::run cameraId = " + cameraId);
                isLocalOn = true;
                currentCameraId = cameraId;
                synchronized (surfaceLock)
                {
                    TorsaRixDefaultsInternal.Logi("VideoSurface", "VideoSurface::startCameraSurface after lock surface = " + localSurface);
                    if (localSurface != null)
                    {
                        localSurface.setVisibility(View.VISIBLE);
                        if (currentCameraId != -1) {
                            localRenderer.setTarget(localSurface);
                        }
                        if (isRemoteOn)
                        {
                            setViewFinderLocalViewSizeByRemoteScreenSize();
                        }
                        else
                        {
                            setMainLocalViewSizeByRemoteScreenSize();
                        }
                    }
                }
            }
        });
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::startCameraSurface End");
    }

    /**
     * Marks remote video on. If the renderer exists, it connects the proxy for a known channel,
     * resizes the remote view, and either moves the local view into view-finder mode or hides it
     * when the camera is off.
     */
    public void startRemoteSurface()
    {
        TorsaRixLogger.LogScopeEnter("channelId", Integer.toString(currentChannelId));
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                isRemoteOn = true;
                synchronized (surfaceLock)
                {
                    if (remoteSurface != null)
                    {
                        TorsaRixLogger.LogInfo("VideoSurface::startRemoteSurface add remote view");
                        if (currentChannelId != -1)
                        {
                            remoteRenderer.setTarget(remoteSurface);
                        }
                        updateViewOrientation(true, true);
                        if (isLocalOn)
                        {
                            TorsaRixLogger.LogInfo("VideoSurface::startRemoteSurface change local view to PIP");
                            setViewFinderLocalViewSizeByRemoteScreenSize();
                            localSurface.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            localSurface.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * On the main thread, marks local video off, hides the local renderer and collapses it and its
     * border to the shared 1x1 placeholder.
     */
    public void stopCameraSurface(final int cameraId)
    {
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface Begin");
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                isLocalOn = false;
                currentCameraId = -1;
                synchronized (surfaceLock)
                {
                    if (localSurface != null)
                    {
                        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface remove local view");
                        localSurface.setVisibility(View.INVISIBLE);
                        updateViewLayout(localSurface, localLayoutParams);
                        if (localSurfaceLayout != null)
                        {
                            updateViewLayout(localSurfaceLayout, localLayoutParams);
                        }
                        else
                        {
                            TorsaRixLogger.LogError("mLocalSurfaceLayout null");
                        }
                    }
                }
            }
        });
        TorsaRixDefaultsInternal.Logi("Solvidor", "VideoSurface::stopCameraSurface End");
    }

    /**
     * Marks remote video off. When a remote renderer exists, it hides both statistics views, gives
     * the local view back its main size if the camera is on, collapses the remote view to 1x1 and
     * unhooks the remote proxy.
     */
    public void stopRemoteSurface()
    {
        TorsaRixLogger.LogScopeEnter("channelId", Integer.toString(currentChannelId));
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                isRemoteOn = false;

                synchronized (surfaceLock)
                {
                    if (remoteSurface != null)
                    {
                        if (videoStatisticsView != null)
                        {
                            videoStatisticsView.setVisibility(View.GONE);
                        }
                        if (audioStatisticsView != null)
                        {
                            audioStatisticsView.setVisibility(View.GONE);
                        }
                        if (isLocalOn)
                        {
                            setMainLocalViewSizeByRemoteScreenSize();
                        }
                        updateViewLayout(remoteSurface, localLayoutParams);
                        TorsaRixLogger.LogInfo("VideoSurface::stopRemoteSurface remove remote view");
                        if (currentChannelId != -1)
                        {
                            remoteRenderer.setTarget(null);
                        }
                    }
                }
            }
        });
        TorsaRixLogger.LogScopeExit();
    }

    /**
     * Returns the largest size with the dst aspect ratio that fits in the src box, rounded down to
     * even values. For a 640x360 frame in a 720x1280 box, heightRatio 1280/360 ≈ 3.56 is not below
     * widthRatio 720/640 = 1.125, so the width stays 720 and the height is (int)(360 * 1.125) =
     * 405, made even as 404.
     */
    Pair<Integer, Integer> getBestMaxMatchResolutionByAspectRatio(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
    {
        TorsaRixDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "src width: " + srcWidth + " src height: " + srcHeight + "  dst width " + dstWidth + " dst height " + dstHeight);
        int resolutionWidth, resolutionHeight;
        // find best match resolution
        double heightRatio = srcHeight / (double) dstHeight;
        double widthRatio = srcWidth / (double) dstWidth;

        // The smaller ratio is the limiting side, and using it for both dimensions keeps the
        // result inside the box. For 240x320 in 720x1280, widthRatio 3 is smaller than heightRatio
        // 4, giving 720x960.
        if (heightRatio < widthRatio)
        {
            // keep source height, scale width
            resolutionWidth = (int) (dstWidth * heightRatio);
            resolutionHeight = srcHeight;
        }
        else
        {
            // keep source width, scale height
            resolutionWidth = srcWidth;
            resolutionHeight = (int) (dstHeight * widthRatio);
        }

        if (resolutionWidth % 2 != 0)
        {
            resolutionWidth--; // width should be even
        }

        if (resolutionHeight % 2 != 0)
        {
            resolutionHeight--; // height should be even
        }

        Pair<Integer, Integer> size = new Pair<Integer, Integer>(resolutionWidth, resolutionHeight);
        TorsaRixDefaultsInternal.Logi("VideoSurface::getBestMaxMatchResolutionByAspectRatio", "  res width " + resolutionWidth + " res height " + resolutionHeight);

        return size;
    }

    private void refreshLocalLayout() {
    }

    /**
     * Public and overridable; returning true makes setViewFinderLocalViewSizeByRemoteScreenSize
     * skip its own corner placement.
     */
    public boolean setLocalViewPositionWithRemoteOn(int width, int height)
    {
        return false;
    }

    /**
     * Carries an EglBase from a background caller to the main thread, where it is stored in the
     * local or remote field and the matching renderer is initialized.
     */
    private class SetSurfaceRunnable implements Runnable
    {
        private boolean m_isLocal;
        private EglBase eglBase;

        SetSurfaceRunnable(EglBase eglBaseValue, boolean isLocal)
        {
            this.m_isLocal = isLocal;
            this.eglBase = eglBaseValue;
        }

        @Override
        public void run()
        {
            if (this.m_isLocal)
            {
                localEglBase = eglBase;
                initLocalSurface();
            }
            else
            {
                remoteEglBase = eglBase;
                initRemoteSurface();
            }
        }
    }

    /**
     * A VideoSink that can stay registered with the video source while the renderer behind it
     * changes; frames go to the current target, or are logged and dropped when there is none.
     */
    private class ProxyRenderer implements VideoSink
    {
        private VideoSink target;
        private String name;

        ProxyRenderer(String name)
        {
            this.name = name;
        }

        @Override
        synchronized public void onFrame(VideoFrame videoFrame)
        {
            if (target == null)
            {
                Logging.d("ContentValues", "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(videoFrame);
        }

        synchronized public void setTarget(VideoSink target)
        {
            this.target = target;
        }
    }
}
