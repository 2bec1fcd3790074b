// Replacement for the ViewPagerBottomSheet library's BottomSheetUtils: when the pager turns a page,
// the sheet holding it is laid out again, so its behavior looks up the scrolling content afresh.
package biz.laenger.android.vpbs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;

public class BottomSheetUtils {
    public static void setupViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (ViewParent p = viewPager.getParent(); p instanceof View; p = p.getParent()) {
                    if (((View) p).getLayoutParams() instanceof android.support.design.widget.CoordinatorLayout.LayoutParams) {
                        p.requestLayout();
                        return;
                    }
                }
            }
        });
    }
}
