// Stand-in for the ad service's SDK: the public name of the ad listener b_2.
package com.google.android.gms.ads;

public abstract class AdListener extends b_2 {
}
