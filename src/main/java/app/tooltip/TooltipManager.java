/*
 * Shows tooltips through the sephiroth Tooltip library and remembers which tip IDs the user has
 * already seen. Every public show method funnels into scheduleShow, which rejects the request when
 * tooltips are disabled, the tip is marked shown in private preferences, or the same tip was
 * requested less than 3 seconds earlier; otherwise it records the request time and posts
 * showTooltip to a Handler. showTooltip waits for layout before showing anchored tips, marks
 * non-repeatable tips as shown, and builds the tooltip, while a user close marks any tip as shown.
 */
package app.tooltip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.ViewCompat;

import app.chat.ActivityUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows tooltips and remembers the ones that were already shown to the user.
 */
public class TooltipManager implements Tooltip.Callback {

    /**
     * Global switch; when false, every scheduleShow call returns false without showing anything.
     */
    @VisibleForTesting
    public static boolean enabled = true;

    /**
     * Used to synchronously prevent showing the same tip multiple times
     */
    private static ConcurrentHashMap<Integer, Long> lastShownTimes = new ConcurrentHashMap<>();

    /**
     * Holds the application context rather than the caller's, so the manager keeps no activity
     * alive; it is used only for preferences.
     */
    private Context appContext;

    public TooltipManager( @NonNull Context context ) {

        appContext = context.getApplicationContext();
    }

    private String getPrefKey(int tipId){

        // One key per tip, e.g. tip 240 is stored under "tip_id_240".
        return "tip_id_"+tipId;
    }


    public enum TooltipPosition {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }


    private Tooltip.Gravity toLibPosition(@NonNull TooltipPosition pos){
        switch (pos){
            case TOP:
                return Tooltip.Gravity.TOP;
            case BOTTOM:
                return Tooltip.Gravity.BOTTOM;
            case LEFT:
                return Tooltip.Gravity.LEFT;
            case RIGHT:
                return Tooltip.Gravity.RIGHT;
            case CENTER:
                return Tooltip.Gravity.CENTER;
        }
        throw new IllegalArgumentException("Error converting "+pos);
    }

    private SharedPreferences getPrefs(){

        return appContext.getSharedPreferences("tooltips_manager_preferences", Context.MODE_PRIVATE);
    }


    /**
     * Returns true if the same tip was scheduled to be shown less than 3 seconds ago
     */
    private boolean isShowing(int tipId){
        Long lastShown = lastShownTimes.get(tipId);

        // Example: a request recorded at elapsed time 10000 ms blocks a repeat at 12500 ms (2500 <
        // 3000) but not one at 13000 ms.
        boolean retVal =lastShown!=null && SystemClock.elapsedRealtime()-lastShown<3000;

        LoggerProvider.getLogger().logDebugFormattedIn( LogCategory.ACTIVITIES, "TooltipsManager.isShowing() tipId=%d retVal=%b", tipId,retVal );

        return retVal;
    }

    private void showTooltip(boolean anchored,View view, int tipId, TooltipManager.TooltipPosition position, int text, int style, boolean clickToHide, boolean allowRepeat, boolean above){

        //an anchored tooltip needs the view's position, so wait until the view is laid out
       if (anchored && !ViewCompat.isLaidOut( view )) {

            // The listener sends the request back through scheduleShow after the next layout; see
            // showFromListener.
            view.addOnLayoutChangeListener(new DeferredShowListener(tipId,view,position,text,style,clickToHide,allowRepeat, anchored, above, this));
            return;
        }



        // A non-repeatable tip is marked shown as soon as it is displayed; a repeatable one is
        // marked only when the user closes it (onTooltipClose).
        if (!allowRepeat)
            markShown(tipId);

        // The tooltip is created with the enclosing AppCompat activity when one is found,
        // otherwise with the view's own context (see Tooltip.make below).
        Context context = ActivityUtils.findAppCompatActivity(view.getContext());


        DisplayMetrics displayMetrics = new DisplayMetrics();


        WindowManager window = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);

        //the tooltip width is limited to 4/5 of the screen width
        window.getDefaultDisplay().getMetrics(displayMetrics);


        // The overlay is turned on only when clickToHide is set; a 1080 px wide display limits the
        // tip to 1080*4/5 = 864 px.
        Tooltip.Builder builder = new Tooltip.Builder(tipId)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0)
                .withStyleId(style)
                //from resources
                .text(view.getContext().getString(text))
                .withArrow(true)
                .maxWidth(displayMetrics.widthPixels*4/5)
                .withOverlay(clickToHide)
                .withCallback(this).showDelay(300);
        if (anchored) {
            int anchorX;
            int anchorY;

            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The anchor is the view's centre in window coordinates, e.g. a 200x80 view at
            // (100,400) gives (200,440).
            anchorX = location[0] + view.getWidth() / 2;
            anchorY =   location[1] + view.getHeight() / 2;

            if( above ) {
                Tooltip.Gravity newPosition = toLibPosition(position);

                // With above set, y becomes 20 px over the view's top edge; for the same view the
                // anchor is (200,380).
                anchorY = location[1] - 20;
                builder.anchor(new Point(anchorX, anchorY), newPosition);
            }
            else {
                builder.anchor(new Point(anchorX, anchorY), toLibPosition(position));
            }

        } else {
            builder.anchor(view, toLibPosition(position));
        }

        Tooltip.TooltipView tip = Tooltip.make(context==null? view.getContext() :context, builder.build());

        tip.show();
    }


    /**
     * Synchronously records the time the tip was scheduled so that it isn't fired twice
     * in rapid succession.
     */
    private void recordShowTime(int tipId){
        // The map is static and concurrent, so the 3 second window covers every TooltipManager
        // instance, including the new one FilesTooltipTask creates on each run.
        lastShownTimes.put(tipId,SystemClock.elapsedRealtime());
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true when the show was posted, not when it was displayed; an anchored tip that is
     * not laid out yet is deferred and checked again at layout.
     */
    private boolean scheduleShow(int tipId, @NonNull View view, @NonNull TooltipManager.TooltipPosition position, @StringRes int text, int style, boolean clickToHide, boolean allowRepeat, boolean anchored, boolean above) {
        if (!enabled)
            return false;

        if (wasShown(tipId))
            return false;

        if (isShowing(tipId))
            return false;

        // The time is recorded before posting, so a second request that arrives before the posted
        // show runs is already rejected by isShowing.
        recordShowTime(tipId);

        // new Handler() binds to the calling thread's Looper, so callers must be on a Looper
        // thread such as the main thread; the display runs on a later pass of that loop.
        new android.os.Handler().post(() -> showTooltip(anchored, view, tipId, position, text, style, clickToHide, allowRepeat, above));

        return true;
    }



    @Override
    public void onTooltipFailed(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean byUser, boolean fromSystem) {
        // Only a close by the user marks the tip shown; any other close leaves it eligible to
        // appear again.
        if (byUser)
            markShown(tooltipView.getTooltipId());
    }

    @Override
    public void onTooltipShown(Tooltip.TooltipView tooltipView) {

    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipView tooltipView) {

    }

    void markShown(int tipId){

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // wasShown sees the flag immediately.
        getPrefs().edit().putBoolean(getPrefKey(tipId),true).apply();
    }

    /**
     * Flags: clickToHide false, allowRepeat true, anchored false; the tip attaches to the view and
     * is marked shown only on a user close.
     */
    public boolean showForView(int tipId, @NonNull View view, @NonNull TooltipManager.TooltipPosition position, @StringRes int text, int style) {
        return scheduleShow(tipId,view,position,text,style,false,true,false, false);
    }

    /**
     * Flags: clickToHide true, allowRepeat false, anchored true; the tip waits for layout, points
     * at the view centre and is marked shown once displayed.
     */
    public boolean showAnchoredNoClick(int tipId, @NonNull View view, @NonNull TooltipManager.TooltipPosition position, @StringRes int text, int style) {
        return scheduleShow(tipId,view,position,text,style,true,false,true, false);
    }

    /**
     * Flags: clickToHide true, allowRepeat true, anchored false; the tip attaches to the view
     * itself rather than to a computed point.
     */
    public boolean showAnchored(int tipId, @NonNull View view, @NonNull TooltipManager.TooltipPosition position, @StringRes int text, int style) {
        return scheduleShow(tipId,view,position,text,style,true,true,false, false);
    }

    /**
     * Flags: clickToHide true, allowRepeat true, anchored true; points at the view centre and is
     * marked shown only on a user close.
     */
    public boolean showAnchoredRepeatable(int tipId, @NonNull View view, @NonNull TooltipManager.TooltipPosition position, @StringRes int text, int style) {
        return scheduleShow(tipId,view,position,text,style,true,true,true, false);
    }

    public boolean show(TooltipConfig config, @NonNull View view) {

        // Every flag comes from the config, including above, which the four fixed-flag methods
        // always pass as false.
        return scheduleShow(config.getTipId(),view,config.getPosition(),config.getTextRes(),config.getStyle(),config.isClickToHide(),config.isAllowRepeat(),config.isAnchored(), config.isAbove());

    }


    public boolean wasShown(int tipId){
        return getPrefs().getBoolean(getPrefKey(tipId), false);
    }

    /**
     * Layout listener that holds the request arguments until the view has been laid out, then
     * hands them back to the manager.
     */
    public static class DeferredShowListener implements View.OnLayoutChangeListener {


        private int tipId;
        private TooltipManager.TooltipPosition position;
        private int text;
        private int style;
        private boolean anchored;
        private boolean allowRepeat;
        private boolean above;
        private boolean clickToHide;
        private TooltipManager manager;

        public DeferredShowListener(int tipId, View view, TooltipManager.TooltipPosition position,  int text, int style, boolean clickToHide, boolean allowRepeat, boolean anchored, boolean above, TooltipManager manager) {

            this.tipId = tipId;
            this.position = position;
            this.text = text;
            this.style = style;
            this.clickToHide = clickToHide;
            this.allowRepeat = allowRepeat;
            this.anchored = anchored;
            this.above = above;
            this.manager = manager;
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Removed first so the listener fires once; later layout changes do not request the
            // tip again.
            view.removeOnLayoutChangeListener(this);

            TooltipManager.showFromListener(manager,tipId, view, position, text, style, clickToHide, allowRepeat, anchored, above);

        }
    }


    /**
     * This goes through scheduleShow again, so the enabled and shown checks are repeated at layout
     * time. The 3 second window of the original request is cleared first.
     */
    static boolean showFromListener(TooltipManager manager, int tipId, View view, TooltipManager.TooltipPosition position, int text, int style, boolean clickToHide, boolean allowRepeat, boolean anchored, boolean above){

       // Without this removal, a layout less than 3 seconds after the original request would be
       // rejected by isShowing.
       lastShownTimes.remove(tipId);
       return manager.scheduleShow(tipId,view,position,text,style,clickToHide,allowRepeat,anchored, above);
    }




}
