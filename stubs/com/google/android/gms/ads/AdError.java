// Stand-in for the ads SDK's error value; the stand-in never reports one.
package com.google.android.gms.ads;

public class AdError {
}
