/*
 * Checks that the first app start stores did, uid, lcl and tzn in "videeze_settings" and mirrors
 * them in VideezeApp.prefValues, and that a later onCreate writes nothing. Also checks that one
 * known shared Android id is replaced by a generated one.
 */
package raltalix.videobar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {
    private static SharedPreferences prefs() {
        return application().getSharedPreferences("videeze_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartStoresTheIdsOnceAndASecondStartWritesNothing() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        assertEquals(TestVideezeApp.ANDROID_ID, prefs.getString("did", null));
        // The uid must be lower-case hex in groups of 8, 4, 4, 4 and 20.
        assertTrue(uid, uid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{20}"));
        assertEquals("en-US", prefs.getString("lcl", null));
        assertEquals(TimeZone.getDefault().getID(), prefs.getString("tzn", null));
        String[] stored = {TestVideezeApp.ANDROID_ID, uid, "en-US", TimeZone.getDefault().getID()};
        assertArrayEquals(stored, VideezeApp.prefValues);

        List<String> written = new ArrayList<>();
        // The listener records every key committed; an empty list after onCreate proves nothing
        // was written again.
        prefs.registerOnSharedPreferenceChangeListener((p, key) -> written.add(key));
        application().onCreate();
        assertEquals(List.of(), written);
        assertArrayEquals(stored, VideezeApp.prefValues);
    }

    @Test
    public void theKnownSharedAndroidIdIsReplacedByAGeneratedOne() {
        // Clearing the preferences makes the next onCreate behave as a first start.
        prefs().edit().clear().commit();
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The instance initializer calls the protected attachBaseContext so the fresh VideezeApp
        // has a context before onCreate runs.
        new VideezeApp() {
            {
                attachBaseContext(application());
            }
        }.onCreate();
        String did = prefs().getString("did", null);
        // The replacement did keeps the 16-character length of an Android id.
        assertEquals(16, did.length());
        assertNotEquals("9774d56d682e549c", did);
        assertEquals(did, VideezeApp.prefValues[0]);
    }
}
