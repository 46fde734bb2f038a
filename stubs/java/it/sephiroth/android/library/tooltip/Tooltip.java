/*
 * Stand-in for the target tooltip library (it.sephiroth.android.library.tooltip.Tooltip), which no
 * registry serves. A tip is a plain text box laid over the activity's content at its anchor (a point
 * or a view) after the show delay; a tap on it (or anywhere, with the overlay) closes it and tells the
 * callback that the user closed it. Only the members the app calls (app/tooltip/TooltipManager) are here.
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();
    }

    public interface Callback {
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();

        void hide();

        int getTooltipId();
    }

    public static final class Builder {
        final int id;
        CharSequence text;
        Point point;
        View anchorView;
        Gravity gravity = Gravity.BOTTOM;
        int maxWidth;
        long showDelay;
        boolean overlay;
        Callback callback;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * Both arguments are ignored here. The library closes a tip by the given policy and hides
         * it after showDuration. This stub's tip stays until it is tapped or hide() is called.
         */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            return this;
        }

        /**
         * Ignored: the box always gets the fixed colours and padding set in attach, not the given
         * style.
         */
        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * Ignored: no arrow is drawn, unlike the library, which points one at the anchor.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder anchor(Point point, Gravity gravity) {
            this.point = point;
            this.gravity = gravity;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchorView = view;
            this.gravity = gravity;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TipView(context, builder);
    }

    private static final class TipView implements TooltipView {
        private final Context context;
        private final Builder b;
        private FrameLayout layer;

        TipView(Context context, Builder builder) {
            this.context = context;
            this.b = builder;
        }

        @Override
        public int getTooltipId() {
            return b.id;
        }

        @Override
        public void show() {
            Activity activity = activityOf(context);
            if (activity == null || activity.isFinishing()) {
                if (b.callback != null) b.callback.onTooltipFailed(this);
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.postDelayed(() -> attach(content), b.showDelay);
        }

        private void attach(ViewGroup content) {
            layer = new FrameLayout(context);
            TextView box = new TextView(context);
            box.setText(b.text);
            box.setTextColor(Color.WHITE);
            box.setBackgroundColor(0xE0303030);
            box.setPadding(24, 16, 24, 16);
            if (b.maxWidth > 0) box.setMaxWidth(b.maxWidth);
            layer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            (b.overlay ? layer : box).setOnClickListener(v -> close(true));
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            box.post(() -> place(box));
            if (b.callback != null) b.callback.onTooltipShown(this);
        }

        /** Puts the box beside its anchor point on the side the gravity names. */
        private void place(TextView box) {
            int x;
            int y;
            if (b.point != null) {
                x = b.point.x;
                y = b.point.y;
            } else {
                int[] at = new int[2];
                b.anchorView.getLocationInWindow(at);
                x = at[0] + b.anchorView.getWidth() / 2;
                y = at[1] + b.anchorView.getHeight() / 2;
            }
            int w = box.getWidth();
            int h = box.getHeight();
            switch (b.gravity) {
                case TOP: x -= w / 2; y -= h; break;
                case BOTTOM: x -= w / 2; break;
                case LEFT: x -= w; y -= h / 2; break;
                case RIGHT: y -= h / 2; break;
                default: x -= w / 2; y -= h / 2; break;
            }
            box.setTranslationX(Math.max(0, x));
            box.setTranslationY(Math.max(0, y));
        }

        @Override
        public void hide() {
            close(false);
        }

        private void close(boolean byUser) {
            if (layer == null || layer.getParent() == null) return;
            ((ViewGroup) layer.getParent()).removeView(layer);
            if (b.callback != null) {
                // Both flags get byUser here. In the library the last flag tells whether the
                // closing touch fell inside the tip, which this stub does not check.
                b.callback.onTooltipClose(this, byUser, byUser);
                b.callback.onTooltipHidden(this);
            }
        }

        private static Activity activityOf(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
