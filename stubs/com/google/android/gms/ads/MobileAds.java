// Stand-in for the ads SDK's entry point: there is no ad service to start, so initialize only
// tells the listener it is done.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Passes null where the SDK passes an InitializationStatus.
        listener.onInitializationComplete(null);
    }
}
