// Stand-in for the ad service's SDK: ad sizes, of which the app names one.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize j = new AdSize();
}
