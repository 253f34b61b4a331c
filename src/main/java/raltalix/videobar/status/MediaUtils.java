/*
 * Static helpers shared by the status screens: lazily cached system services, mapping file names
 * to a StatusType, duration text, random ids and the option labels shown in dialogs. The two
 * service fields are filled from the first context passed in and reused afterwards.
 */
package raltalix.videobar.status;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Random;

public class MediaUtils {
    private static ConnectivityManager connectivityManager;
    private static DownloadManager downloadManager;

    public static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    /**
     * Matching is by exact lowercase suffix, so "clip.MP4" yields null, as does any name outside
     * the listed extensions.
     */
    public static StatusType getMediaType(File file) {
        final String name = file.getName();
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return StatusType.TYPE_IMAGE;
        }
        if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mkv") || name.endsWith(".3gp")) {
            return StatusType.TYPE_VIDEO;
        }
        if (name.endsWith(".gif")) {
            return StatusType.TYPE_ANIMATION;
        }
        return null;
    }

    /**
     * Converts milliseconds to whole seconds, then pads minutes and seconds to two digits; hours
     * appear, unpadded, only when nonzero. For 3,725,000 ms this gives 3725 s, so "1:02:05", while
     * 65,000 ms gives "01:05".
     */
    public static String formatDuration(long milli) {
        milli /= 1000;
        long second = milli % 60;
        long minute = (milli / 60) % 60;
        long hour = milli / 3600;

        String secSt = String.valueOf(second);
        String minSt = String.valueOf(minute);
        return (hour > 0 ? hour + ":" : "")
                + (minSt.length() > 1 ? minute : "0" + minute)
                + ":"
                + (secSt.length() > 1 ? second : "0" + second);
    }

    /**
     * Random ints are appended as hex until there are at least 50 characters, since toHexString
     * drops leading zeros and a chunk can be shorter than 8. The short form keeps the first 16
     * characters; the long form keeps 44 and overwrites four positions with dashes, giving groups
     * of 8-4-4-4-20.
     */
    public static String generateId(boolean small) {
        final Random random = new Random();
        final StringBuilder stringBuilder = new StringBuilder();
        while (stringBuilder.length() < 50) {
            stringBuilder.append(Integer.toHexString(random.nextInt()));
        }
        final char[] charArray = new char[small ? 16 : 44];
        stringBuilder.getChars(0, small ? 16 : 44, charArray, 0);
        if (!small) {
            charArray[8] = '-';
            charArray[13] = '-';
            charArray[18] = '-';
            charArray[23] = '-';
        }
        return new String(charArray);
    }

    /**
     * Both arrays keep view at index 0 and share at index 2, so one click listener can handle
     * either array by the same index.
     */
    private static final CharSequence[] VIEW_OPTIONS = {"View status", "Download status", "Share status"};
    private static final CharSequence[] SAVE_OPTIONS = new CharSequence[]{VIEW_OPTIONS[0], "Save status", VIEW_OPTIONS[2]};

    public static void showOptionsDialog(final Context context, final boolean forDownload, final DialogInterface.OnClickListener listener) {
        // Built anew on each call's context, and kept by nothing once the dialog shows.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setItems(forDownload ? SAVE_OPTIONS : VIEW_OPTIONS, listener);
        dialogBuilder.create().show();
    }

    public static boolean isNetworkAvailable(final Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null == connectivityManager) {
            return false;
        }
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (null != networkInfo) && networkInfo.isConnected();
    }

    public static final CharSequence[] FILTER_OPTIONS = new CharSequence[]{"Show All", "Show images only", "Show videos only", "Show animations only"};
}
