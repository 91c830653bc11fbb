// Stand-in for the ad library's listener base, written for this project: no ad network is used.
package com.google.android.gms.ads;

public class AdListener {
    /** Called when an ad has closed. */
    public void onAdClosed() {
    }
}
