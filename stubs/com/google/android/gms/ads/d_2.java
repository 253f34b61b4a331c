// Stand-in for the ad service's SDK: an ad request, built from keywords that nothing reads here.
package com.google.android.gms.ads;

public class d_2 {
    public static class a_2 {
        public a_2 a(String keyword) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
