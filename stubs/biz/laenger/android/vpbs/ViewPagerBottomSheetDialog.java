// Replacement for the ViewPagerBottomSheet library's dialog: setContentView puts the view in a sheet
// at the bottom of a full-window CoordinatorLayout, driven by a ViewPagerBottomSheetBehavior that
// can hide; a tap outside the sheet cancels (when cancelable).
package biz.laenger.android.vpbs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewPagerBottomSheetDialog extends AppCompatDialog {
    private boolean cancelable = true;

    public ViewPagerBottomSheetDialog(Context context, int theme) {
        super(context, theme != 0 ? theme : android.support.design.R.style.Theme_Design_Light_BottomSheetDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setContentView(View view) {
        Context c = getContext();
        CoordinatorLayout root = new CoordinatorLayout(c);
        View outside = new View(c);
        outside.setOnClickListener(v -> {
            if (cancelable && isShowing()) cancel();
        });
        root.addView(outside, new CoordinatorLayout.LayoutParams(-1, -1));
        FrameLayout sheet = new FrameLayout(c);
        TypedArray a = c.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        sheet.setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
        a.recycle();
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ViewPagerBottomSheetBehavior<FrameLayout> behavior = new ViewPagerBottomSheetBehavior<>();
        behavior.setHideable(true);
        lp.setBehavior(behavior);
        sheet.addView(view);
        root.addView(sheet, lp);
        super.setContentView(root);
    }
}
