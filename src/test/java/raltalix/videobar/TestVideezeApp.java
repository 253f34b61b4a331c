/*
 * Before VideezeApp's own startup runs, writes a fixed ANDROID_ID into the secure settings. It
 * then uses reflection to null two static fields of MediaUtils and empty FileProvider's static
 * cache. Any reflection failure becomes an IllegalStateException, so startup does not go on with
 * the reset half done.
 */
package raltalix.videobar;

import android.provider.Settings;
import android.support.v4.content.FileProvider;

import raltalix.videobar.status.MediaUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host gives no ANDROID_ID, which a device has: this sets one before VideezeApp.onCreate runs
 * unchanged. It also drops what MediaUtils and FileProvider keep from an earlier test's context and
 * storage, since one process runs every test.
 */
public class TestVideezeApp extends VideezeApp {
    public static final String ANDROID_ID = "5f1e2d3c4b5a6978";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        try {
            for (String name : new String[]{"connectivityManager", "downloadManager"}) {
                // These are static fields, so the target object is null.
                field(MediaUtils.class, name).set(null, null);
            }
            ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This runs last, so the app's startup sees the new ID and the cleared fields.
        super.onCreate();
    }

    /**
     * getDeclaredField finds only fields declared on that very class, and setAccessible lets
     * non-public ones be read and written.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
