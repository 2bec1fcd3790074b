/*
 * Draws text with an outline by pairing this view with a second CustomFontTextView whose paint
 * strokes the glyph edges. The companion copies this view's text, layout parameters, measurement
 * and bounds. It is drawn onto the same canvas just before this view paints its normal fill.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import ted.android.bibleread.R;

public class StrokeTextView extends CustomFontTextView {
    /**
     * Never added to a view hierarchy; it is measured, laid out and drawn only through the
     * overrides below.
     */
    private CustomFontTextView strokeTextView;

    public StrokeTextView(Context context) {
        super(context);
        strokeTextView = new CustomFontTextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new CustomFontTextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeTextView = new CustomFontTextView(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        TextPaint tp = strokeTextView.getPaint();
        // Width is in pixels, and the stroke straddles each glyph edge, so only its outer half
        // shows once the fill is drawn over it.
        tp.setStrokeWidth(6);
        tp.setStyle(Paint.Style.STROKE);
        strokeTextView.setTextColor(getResources().getColor(R.color.stroke));

        // Gravity is copied once here, so a later gravity change on this view is not passed on.
        strokeTextView.setGravity(this.getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence s = strokeTextView.getText();

        // Text is copied only during measurement; the invalidate makes sure a draw follows with
        // the updated outline.
        if (s == null || !s.equals(this.getText())) {
            strokeTextView.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke goes first so the fill drawn by super covers its inner half, leaving a border
        // around each glyph.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
