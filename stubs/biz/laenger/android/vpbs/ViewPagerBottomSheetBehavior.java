// Replacement for the ViewPagerBottomSheet library's behavior: the design library's bottom-sheet
// behavior, whose from(view) finds it on the sheet of a ViewPagerBottomSheetDialog.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) p).getBehavior() instanceof ViewPagerBottomSheetBehavior)
            return (ViewPagerBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) p).getBehavior();
        throw new IllegalArgumentException("The view is not a ViewPagerBottomSheet sheet");
    }
}
