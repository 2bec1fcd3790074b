// Replacement for Android-PickerView's OptionsPickerView (one level only): show() opens a dialog
// listing the items with the chosen one checked; tapping an item closes it and calls
// onOptionsSelect(index, 0, 0, null).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String[] items = new String[0];
    private int selected;

    private OptionsPickerView(Builder b) {
        context = b.context;
        listener = b.listener;
    }

    public void setPicker(List<?> list) {
        items = new String[list.size()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(list.get(i));
    }

    public void setSelectOptions(int option) {
        selected = option;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, selected, (d, which) -> {
                    selected = which;
                    d.dismiss();
                    listener.onOptionsSelect(which, 0, 0, null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
