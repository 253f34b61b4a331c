/*
 * At app start, loads four values from private preferences into the static prefValues: a device
 * id, a generated user id, a locale tag and a time zone id. Any value that is missing is created
 * and saved, and the others are left alone. After the first save the same values come back on
 * every launch.
 */
package raltalix.videobar;

import android.support.multidex.MultiDexApplication;
import android.support.v4.os.ConfigurationCompat;

import android.content.SharedPreferences;
import android.provider.Settings;

import raltalix.videobar.status.MediaUtils;

import java.util.Locale;
import java.util.TimeZone;

public class VideezeApp extends MultiDexApplication {
    /**
     * Index 0 is the device id, 1 the user id, 2 the locale tag and 3 the time zone; all four are
     * set once onCreate returns.
     */
    public static final String[] prefValues = new String[4];

    private String getAndroidDeviceId() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // One particular fixed ANDROID_ID value is replaced by an id from MediaUtils.generateId.
        if (deviceId.equals("9774d56d682e549c"))
            deviceId = MediaUtils.generateId(true);
        return deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = this.getSharedPreferences("videeze_settings", MODE_PRIVATE);
        prefValues[0] = sp.getString("did", null);
        prefValues[1] = sp.getString("uid", null);
        prefValues[2] = sp.getString("lcl", null);
        prefValues[3] = sp.getString("tzn", null);

        if (prefValues[0] != null && prefValues[1] != null && prefValues[2] != null && prefValues[3] != null)
            return;

        SharedPreferences.Editor editor = sp.edit();

        if (prefValues[0] == null) {
            final String did = getAndroidDeviceId();
            editor.putString("did", did);
            // The edit is not written yet, so this read returns the default, which is the new
            // value.
            prefValues[0] = sp.getString("did", did);
        }

        if (prefValues[1] == null) {
            final String uid = MediaUtils.generateId(false);
            editor.putString("uid", uid);
            prefValues[1] = sp.getString("uid", uid);
        }

        if (prefValues[2] == null) {
            final Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
            // For example, language en and country US give en-US.
            final String lcl = locale.getLanguage() + "-" + locale.getCountry();
            editor.putString("lcl", lcl);
            prefValues[2] = sp.getString("lcl", lcl);
        }

        if (prefValues[3] == null) {
            final String timeZone = TimeZone.getDefault().getID();
            editor.putString("tzn", timeZone);
            prefValues[3] = sp.getString("tzn", timeZone);
        }

        // apply saves all the new values in one asynchronous write.
        editor.apply();
    }
}
