// Stand-in for in.myinnos:alphabetsindexfastscrollrecycler (not served here): a RecyclerView that
// draws its adapter's SectionIndexer sections as an index bar on the right edge and, when the bar
// is touched, scrolls to the touched section. Only the members the app calls.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float indexbarMargin;
    private boolean previewVisible = true;
    private boolean strokeVisible = true;
    private boolean indexBarVisible = true;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        indexbarMargin = 5 * density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setAlpha((int) (255 * 0.6f));
    }

    /**
     * Only stored: this stub never draws the section preview that the library shows over the list
     * while the index bar is touched.
     */
    public void setPreviewVisibility(boolean shown) {
        previewVisible = shown;
    }

    public void setIndexBarTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setIndexBarTransparentValue(float value) {
        barPaint.setAlpha((int) (255 * value));
        invalidate();
    }

    /**
     * Only stored: this stub draws no stroke round the bar, though the library draws one when this
     * is on.
     */
    public void setIndexBarStrokeVisibility(boolean shown) {
        strokeVisible = shown;
        invalidate();
    }

    public void setIndexBarVisibility(boolean shown) {
        indexBarVisible = shown;
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        indexbarMargin = margin;
        invalidate();
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            Object[] s = ((SectionIndexer) adapter).getSections();
            return s != null ? s : new Object[0];
        }
        return new Object[0];
    }

    private float barWidth() {
        return 20 * density;
    }

    private float barLeft() {
        return getWidth() - indexbarMargin - barWidth();
    }

    /** Index of the section under the y coordinate, or -1 when there are no sections. */
    public int sectionAt(float y) {
        Object[] s = sections();
        if (s.length == 0) return -1;
        float top = indexbarMargin;
        float height = getHeight() - 2 * indexbarMargin;
        if (height <= 0) return 0;
        int i = (int) ((y - top) / (height / s.length));
        return Math.max(0, Math.min(s.length - 1, i));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] s = sections();
        if (!indexBarVisible || s.length == 0) return;
        float left = barLeft();
        canvas.drawRect(left, indexbarMargin, left + barWidth(), getHeight() - indexbarMargin, barPaint);
        float step = (getHeight() - 2 * indexbarMargin) / s.length;
        for (int i = 0; i < s.length; i++) {
            canvas.drawText(String.valueOf(s[i]), left + barWidth() / 2, indexbarMargin + step * (i + 0.7f), textPaint);
        }
    }

    private boolean onIndexBar(MotionEvent ev) {
        return indexBarVisible && getAdapter() instanceof SectionIndexer && ev.getX() >= barLeft() && sections().length > 0;
    }

    /** A touch on the index bar is the bar's, not the row's under it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onIndexBar(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Adapter<?> adapter = getAdapter();
        if (onIndexBar(ev)) {
            int section = sectionAt(ev.getY());
            int position = ((SectionIndexer) adapter).getPositionForSection(section);
            LayoutManager lm = getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
