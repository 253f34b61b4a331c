/*
 * Saves and shares statuses. saveStatus ensures a Videeze folder exists on external storage and
 * derives the output name from a SHA-256 hash of the source path. It then either copies a local
 * Media/.Statuses file directly or queues a DownloadManager request, recording in Main.downloadId
 * which download to share on completion. shareStatus wraps the file URI for the platform and sends
 * it through a share intent, and configuration values come from a fixed array read once at class
 * load.
 */
package raltalix.videobar.status;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import raltalix.videobar.Main;
import raltalix.videobar.listeners.DisplayItem;

import com.bumptech.glide.RequestManager;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

public class StatusUtils {
    public static String userAgent;
    /**
     * One digest instance is created on first use and reused; digest() resets it after each hash.
     */
    private static MessageDigest digest;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Index 1 supplies the package name and index 2 the default base URL.
     */
    private static final AppConfigSource CONFIG = () -> new String[]{null, "jdoe.videobar.play", "https://media-host.example/", null};
    private static final String[] CONFIG_VALUES = CONFIG.getValues();
    public static final String PACKAGE_NAME = CONFIG_VALUES[1];
    /**
     * A system property named videobar.baseUrl, when set, replaces the configured default.
     */
    public static final String BASE_URL = System.getProperty("videobar.baseUrl", CONFIG_VALUES[2]);
    /**
     * Holds a shared Glide RequestManager; the AtomicReference starts out null.
     */
    public static final AtomicReference<RequestManager> requestManager = new AtomicReference<>();

    /**
     * Each byte becomes two hex digits, high nibble first: 0xAF gives v = 175, so 'A' then 'F',
     * lowered to "af", and a 32-byte hash yields 64 characters. Any failure returns null, which
     * then appears as "null" inside derived file names.
     */
    static String sha256Hex(String file) {
        try {
            if (digest == null) {
                digest = MessageDigest.getInstance("SHA-256");
            }
            digest.update(file.getBytes(Charset.forName("UTF-8")));
            final byte[] hash = digest.digest();
            final char[] hexChars = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                final int v = hash[i] & 0xFF;
                hexChars[i * 2] = HEX_DIGITS[v >> 4];
                hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hexChars).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    public static void shareStatus(Activity activity, Uri uri, boolean isVideo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final File file = new File(uri.getPath());
            uri = FileProvider.getUriForFile(activity, PACKAGE_NAME + ".provider", file);
        }
        activity.grantUriPermission(PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        final ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
        intentBuilder.setStream(uri);
        intentBuilder.setType(isVideo ? "video/*" : "image/*");
        // Stream, data, type and the read grant are all set so that receiving apps can open the
        // content URI.
        final Intent intent = intentBuilder.getIntent().setAction(Intent.ACTION_SEND).setDataAndType(uri, isVideo ? "video/*" : "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final String extraText = "Download and share lots of WhatsApp statuses for free!!!\nhttps://play.google.com/store/apps/details?id=" + StatusUtils.PACKAGE_NAME;
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        intent.putExtra(Intent.EXTRA_TITLE, extraText);
        activity.startActivity(intent);
    }

    /**
     * Expects activity or context to be non-null. When activity is null and the output already
     * exists with sharing requested, context must be an Activity for the cast below.
     */
    public static void saveStatus(final Main activity, final Context context, final Object object, final boolean shareAfterSave) {
        String url = null;
        String title = null;
        if (null != activity) {
            activity.showInterstitialAd();
        }
        File saveFolder = new File(Environment.getExternalStorageDirectory(), "Videeze");
        boolean result;
        String eventName;
        if (!saveFolder.exists()) {
            result = saveFolder.mkdirs();
            eventName = "downloadFolderCreated";
            Crashlytics.setBool(eventName, result);
        } else if (!saveFolder.isDirectory()) {
            // The non-short-circuit & runs mkdirs even when delete fails, and result records
            // whether both calls succeeded.
            result = saveFolder.delete() & saveFolder.mkdirs();
            eventName = "deletedAndDownloadFolderCreated";
            Crashlytics.setBool(eventName, result);
        }
        if (object == null) {
            Toast.makeText(activity == null ? context : activity, "Error downloading file!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        String baseName;
        // A plain string is treated as a URL and named like StatusItem.getFileName: local status
        // paths keep their extension, and others get .mp4.
        if (object instanceof String) {
            url = (String) object;
            baseName = "jdoe_videeze_" + sha256Hex(url);
            baseName += url.contains("Media/.Statuses") ? url.substring(url.lastIndexOf('.')) : ".mp4";
            title = baseName;
        } else if (object instanceof DisplayItem) {
            final DisplayItem displayItem = (DisplayItem) object;
            url = displayItem.getPath();
            title = displayItem.getFileName();
        }
        if (url == null) {
            Toast.makeText(activity == null ? context : activity, "Error downloading file!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Whether the file is a video is judged from the output name's suffix, which decides the
        // MIME type used when sharing.
        final boolean isVideo = title.endsWith(".mp4") || title.endsWith(".3gp") || title.endsWith(".avi") || title.endsWith(".mkv");
        final File output = new File(saveFolder, title);
        // An existing copy is never overwritten: it is shared if requested, and otherwise the user
        // is told it is already there.
        if (output.exists()) {
            if (shareAfterSave) {
                shareStatus(activity == null ? (Activity) context : activity, Uri.fromFile(output), isVideo);
                return;
            }
            Toast.makeText(context, "Video is already downloaded!!", Toast.LENGTH_SHORT).show();
            return;
        }
        final Uri uri = Uri.parse(url);
        if (url.contains("Media/.Statuses")) {
            // local statuses are copied directly, nothing to share after a download
            Main.downloadId = -1;
            if (!output.exists()) {
                try (final FileInputStream inStream = new FileInputStream(new File(url));
                     final FileOutputStream outStream = new FileOutputStream(output)) {
                    final FileChannel inChannel = inStream.getChannel();
                    final FileChannel outChannel = outStream.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inStream.close();
                    outStream.close();
                    // The new file is passed to the media scanner so that it is indexed, with both
                    // its absolute and its given path listed.
                    MediaScannerConnection.scanFile(context == null ? activity : context, new String[]{output.getAbsolutePath(), output.getPath()}, null, null);
                    Toast.makeText(activity == null ? context : activity, "Status saved!!", Toast.LENGTH_SHORT).show();
                    if (shareAfterSave) {
                        shareStatus(context instanceof Activity ? (Activity) context : activity, Uri.fromFile(output), isVideo);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity == null ? context : activity, "Error saving status!!", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        Toast.makeText(context, shareAfterSave ? "Download started\nVideo will be shared after downloading" : "Download started", Toast.LENGTH_SHORT).show();

        // The download shows a notification on completion, is hidden from the Downloads UI, and is
        // written straight to the output file in the Videeze folder.
        final DownloadManager.Request req = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle("Downloading WhatsApp status")
                .setVisibleInDownloadsUi(false)
                .setDestinationUri(Uri.fromFile(output));

        req.allowScanningByMediaScanner();
        final long refId = MediaUtils.getDownloadManager(context).enqueue(req);
        // remembered only when the file has to be shared once the download finishes
        Main.downloadId = shareAfterSave ? refId : -1;
    }

    /**
     * Single-method interface, so that the configuration array can be supplied by the lambda in
     * CONFIG.
     */
    private interface AppConfigSource {
        String[] getValues();
    }
}
