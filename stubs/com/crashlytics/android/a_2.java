// Stand-in for the crash reporting SDK's event log, which is not rebuilt here: events go nowhere.
package com.crashlytics.android;

public class a_2 {
    public static void a(String event, boolean value) {
    }
}
