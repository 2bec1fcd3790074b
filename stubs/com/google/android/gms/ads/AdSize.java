// Stand-in for Google Mobile Ads' AdSize (only SMART_BANNER is used).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
