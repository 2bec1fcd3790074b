// Stand-in for Google Mobile Ads' AdView: an empty box (no height) that never gets an ad;
// loadAd reports "no fill" (3) to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null) listener.onAdFailedToLoad(3);
        });
    }
}
