// Replacement for the SegmentControl library's view: a row of equal segments (the theme's
// colorPrimary fills the selected one, the others are outlined) that reports taps by index.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SegmentControl extends View {
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private String[] texts = new String[0];
    private int selected;
    private OnSegmentControlClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final float density;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedValue v = new TypedValue();
        color = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, v, true)
                && v.type >= TypedValue.TYPE_FIRST_COLOR_INT && v.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? v.data : 0xFF3F51B5;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String... texts) {
        this.texts = texts;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selected = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (paint.getTextSize() * 2.4f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = texts.length;
        if (n == 0) return;
        float l = getPaddingLeft(), t = getPaddingTop();
        float w = (getWidth() - l - getPaddingRight()) / n, h = getHeight() - t - getPaddingBottom();
        float ty = t + h / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setStrokeWidth(density);
        for (int i = 0; i < n; i++) {
            float x = l + i * w;
            paint.setColor(color);
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRect(x + density / 2, t + density / 2, x + w - density / 2, t + h - density / 2, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? 0xFFFFFFFF : color);
            canvas.drawText(texts[i], x + w / 2, ty, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && texts.length > 0) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int i = (int) ((e.getX() - getPaddingLeft()) * texts.length / Math.max(w, 1));
            if (i >= 0 && i < texts.length) {
                selected = i;
                invalidate();
                if (listener != null) listener.onSegmentControlClick(i);
            }
            performClick();
        }
        return true;
    }
}
