// Stand-in for the crash reporting SDK, which is not rebuilt here: the keys it is given go nowhere.
package com.crashlytics.android;

public class Crashlytics {
    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }
}
