/*
 * Shared Robolectric helpers for the app's tests. A local media server starts once, when the class
 * is initialised, and its base URL goes into the system property the app reads. Tests then set the
 * shadow network, build Main and drive work on the main looper. idle runs only what is due now.
 * waitFor keeps advancing the looper in 20 ms steps, for up to 10 s, so that background loads can
 * finish and post back. Other helpers find pager fragments by tag, write status files and compute
 * the path a save produces.
 */
package raltalix.videobar;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.play.R;

import mediaserver.MediaServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the host's network, starting Main, and waiting for background work. */
public abstract class AppTestBase {
    /**
     * Storage permissions are granted or denied as this pair, both in the shadow application and
     * in permission results.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /** The media server stand-in, serving stubs/media four videos a page; the app is pointed at it. */
    static final MediaServer SERVER = startServer();

    /**
     * Runs from the static initialiser, so the base URL property is set before any subclass test
     * method builds Main.
     */
    private static MediaServer startServer() {
        try {
            MediaServer server = new MediaServer(0, new File("stubs/media"), 4);
            System.setProperty("videobar.baseUrl", server.baseUrl());
            return server;
        } catch (IOException e) {
            // Wrapped because a static initialiser cannot throw a checked exception; a failure
            // here leaves every test class that extends this one unable to initialise.
            throw new IllegalStateException(e);
        }
    }

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowApplication shadowOf(Application application) {
        return Shadows.shadowOf(application);
    }

    /**
     * true installs a connected Wi-Fi NetworkInfo; false clears the active network to null, which
     * is the state the offline tests rely on.
     */
    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Main startMain() {
        return startMain(true);
    }

    static Main startMain(boolean online) {
        // Set before the activity is built, so Main and its fragments see this state when they are
        // created.
        setNetwork(online);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    /** Waits until the feed of tab 0 holds all six videos of the server and is laid out. */
    static MediaListFragment waitForFeed(Main main) {
        MediaListFragment feed = (MediaListFragment) fragment(main, 0);
        // isComputingLayout must be false before callers look up view holders or click items; the
        // count of 6 only holds once every page has arrived.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 6 && !feed.getRecyclerView().isComputingLayout());
        return feed;
    }

    /** Pulls the list of this fragment view down, as a swipe does. */
    static void swipeToRefresh(View fragmentView) throws ReflectiveOperationException {
        // Reaches the private refresh listener by reflection and calls onRefresh directly, because
        // no swipe gesture is simulated; this breaks if the support library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragmentView.findViewById(R.id.swipe_container))).onRefresh();
        idle();
    }

    static Fragment fragment(Main main, int tab) {
        // Uses the tag FragmentPagerAdapter gives its fragments, "android:switcher:" + pager id +
        // ":" + position, so tab 1 is found under "android:switcher:<viewpager id>:1".
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    /** Four statuses on the host's storage, written oldest first: a.jpg, b.png, c.mp4, d.gif. */
    static File writeStatuses() throws IOException {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // The result of mkdirs is ignored. Files.copy below throws if a target already exists, so
        // this helper can run only once per test.
        statuses.mkdirs();
        String[] names = {"a.jpg", "b.png", "c.mp4", "d.gif"};
        String[] sources = {"video1.png", "video2.png", "video1.mp4", "video3.png"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(statuses, names[i]);
            Files.copy(new File("stubs/media", sources[i]).toPath(), file.toPath());
            // Timestamps are one minute apart: a at the base, b at +60 000 ms, c at +120 000, d at
            // +180 000. a is the oldest and d the newest.
            file.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        return statuses;
    }

    /** Where a save puts the file of this path, with this extension. */
    static File savedFile(String path, String extension) throws Exception {
        // The name depends only on the SHA-256 of the path, so the same source path always maps to
        // the same saved file.
        return new File(Environment.getExternalStorageDirectory(), "Videeze/jdoe_videeze_" + sha256(path) + extension);
    }

    static void grantStorage() {
        shadowOf(application()).grantPermissions(STORAGE);
    }

    /** Long-presses the list's item and picks an option of the dialog that shows. */
    static void longPressAndChoose(RecyclerView list, int position, int option) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // caller must make sure the position is on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option index is passed as both position and id of the dialog's list click.
        dialog.getListView().performItemClick(null, option, option);
        idle();
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            // Two lower-case hex digits per byte, giving a 64-character string for SHA-256.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static void idle() {
        // Runs only tasks already due on the main looper; it does not wait for background threads.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time; each round advances looper time 20 ms and sleeps 20 ms
        // of real time, so posted and background work both progress.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Throws AssertionError, which fails the calling test.
        fail("condition not met in 10 s");
    }
}
