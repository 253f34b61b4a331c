// Stand-in for the runtime permissions helper: the served one needs AndroidX and calls back in
// another shape, so this one hands on to the support library's ContextCompat and ActivityCompat.
package f.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class b_2 {
    /** Told the outcome of a request: a(code) when denied, b(code) when every permission was granted. */
    public interface a_2 {
        void a(int requestCode);

        void b(int requestCode);
    }

    /** Whether every one of the permissions is held. */
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions; the result comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String rationale, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Hands a request's result on to each receiver that is a callback. */
    public static void a(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        for (Object receiver : receivers) {
            if (receiver instanceof a_2) {
                if (granted) {
                    ((a_2) receiver).b(requestCode);
                } else {
                    ((a_2) receiver).a(requestCode);
                }
            }
        }
    }
}
