/*
 * Lets a list row's text handle link taps without swallowing the row's own touches. onTouchEvent
 * resets linkHit and runs the movement method, which sets it when the touch lands on a
 * ClickableSpan. Returning that flag means only touches on links are consumed.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A list row's text whose link spans take taps, while every touch that misses a link is left to
 * the row, so row clicks, long clicks and multi-select keep working.
 */
public class TextViewFixTouch extends CustomFontTextView {

    /**
     * Set by LocalLinkMovementMethod during onTouchEvent and read right after it.
     */
    private boolean linkHit;

    public TextViewFixTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a touch on a link is consumed; the movement method marks it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        if (getMovementMethod() != null && getText() instanceof Spannable)
            getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        // Returning false on a down outside a link also sends the rest of that gesture to the row.
        return linkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            // Created lazily and shared by every view.
            if (instance == null) instance = new LocalLinkMovementMethod();
            return instance;
        }

        /**
         * A press on a link is kept and its release runs the span's onClick; any other touch
         * returns false.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            // Moves and cancels are ignored, so only a down or an up on a link is taken.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) return false;
            // Turns the touch point into layout coordinates: padding is taken away and scroll is
            // added.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            // getOffsetForHorizontal gives the nearest offset even past a line's end, so the
            // line-bounds check stops a tap in the blank space after a link from opening it.
            if (links.length == 0 || x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return false;
            // The down only claims the gesture; the click runs on the up.
            if (action == MotionEvent.ACTION_UP) links[0].onClick(widget);
            if (widget instanceof TextViewFixTouch) ((TextViewFixTouch) widget).linkHit = true;
            return true;
        }
    }
}
