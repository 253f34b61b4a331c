package raltalix.videobar;

import android.provider.Settings;

import raltalix.videobar.status.MediaUtils;

/**
 * The host gives no ANDROID_ID, which a device has: this sets one before VideezeApp.onCreate runs
 * unchanged, and clears the services that MediaUtils keeps from an earlier test's context.
 */
public class TestVideezeApp extends VideezeApp {
    public static final String ANDROID_ID = "5f1e2d3c4b5a6978";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        for (String name : new String[]{"connectivityManager", "downloadManager", "dialogBuilder"}) {
            try {
                java.lang.reflect.Field field = MediaUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
