package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: hears about an ad's life; callers override what they need. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
