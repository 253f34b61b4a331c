/*
 * Robolectric tests of the feed tab against the local media server. They cover paging, the request
 * parameters, swipe refresh, the offline view and retry, and the long-press dialog of the current
 * Main. They also cover download and share through the shadow DownloadManager. main and feed are
 * set by startFeed. Requests are read back from the server's recorded forms, filtered to this
 * app's uid.
 */
package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.play.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestBase {
    private Main main;
    private MediaListFragment feed;

    private void startFeed(boolean online) {
        main = startMain(online);
        feed = (MediaListFragment) fragment(main, 0);
    }

    /** The feed requests of this test's app, told apart by its uid. */
    private static List<Map<String, String>> requests() {
        // SERVER is static and its forms persist across tests; the uid stored at this app's start
        // keeps out requests that other tests' apps sent.
        return SERVER.forms.stream().filter(form -> VideezeApp.prefValues[1].equals(form.get("uid"))).collect(Collectors.toList());
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        // Strips the base URL prefix, so base + "video3.mp4" becomes "video3.mp4"; this assumes
        // every path starts with the base URL.
        feed.getAdapter().getItems().forEach(item -> paths.add(item.getPath().substring(SERVER.baseUrl().length())));
        return paths;
    }

    @Test
    public void feedShowsTheServersVideosPageByPageInAStaggeredGrid() {
        startFeed(true);
        waitForFeed(main);
        assertEquals(List.of("video1.mp4", "video2.mp4", "video3.mp4", "video4.mp4", "video5.mp4", "video6.mp4"), paths());
        assertEquals(View.GONE, feed.getView().findViewById(R.id.filterButton).getVisibility());
        // The first page is asked for with nit=1, the next ones with nit=0, with did and uid in place.
        assertEquals("1", requests().get(0).get("nit"));
        assertEquals("0", requests().get(1).get("nit"));
        // did carries the Android id of the test app.
        assertEquals(TestVideezeApp.ANDROID_ID, requests().get(0).get("did"));
        assertEquals("en-US", requests().get(0).get("lcl"));
        RecyclerView list = feed.getRecyclerView();
        // Portrait gives two columns; landscape is checked in NavigationTest.
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        list.scrollToPosition(5);
        // Waits because the scrolled-to item is bound on a later layout pass.
        waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
        TextView length = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tvLength);
        // The sixth video's length shows as mm:ss.
        assertEquals("00:07", length.getText().toString());
    }

    @Test
    public void swipeRefreshClearsTheListAndReloadsFromTheFirstPage() throws Exception {
        startFeed(true);
        waitForFeed(main);
        // The third request finds the end of the feed.
        waitFor(() -> requests().size() == 3);
        swipeToRefresh(feed.getView());
        // With six videos at four per page, the first load took pages of 4 and 2. The fourth
        // request is the refresh, and the cleared list holds only its first page of 4.
        waitFor(() -> requests().size() == 4 && feed.getAdapter().getItemCount() == 4);
        assertEquals("1", requests().get(3).get("nit"));
        assertEquals(List.of("video1.mp4", "video2.mp4", "video3.mp4", "video4.mp4"), paths());
    }

    @Test
    public void offlineViewShowsUntilRetryFindsTheNetwork() {
        startFeed(false);
        View view = feed.getView();
        ViewGroup noInternet = view.findViewById(R.id.noInternet);
        // Waits until the failed start has settled the filter button before checking the offline
        // view.
        waitFor(() -> view.findViewById(R.id.filterButton).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertFalse(((SwipeRefreshLayout) view.findViewById(R.id.swipe_container)).isRefreshing());
        // No request reached the server while offline.
        assertTrue(requests().isEmpty());

        setNetwork(true);
        // The retry is the third child of the no-internet group; a layout reorder breaks this
        // index.
        noInternet.getChildAt(2).performClick();
        waitForFeed(main);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void longPressOptionsShowOverTheMainOpenNow() {
        setNetwork(true);
        // A first Main shows its dialog and is then destroyed. The dialog shown by the second Main
        // must belong to that second activity.
        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        waitForFeed(first.get()).getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        first.pause().stop().destroy();
        startFeed(true);
        waitForFeed(main).getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Context context = ShadowDialog.getLatestDialog().getContext();
        // Unwraps ContextWrapper layers until an Activity is reached; a non-wrapper context here
        // would throw ClassCastException.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(main, context);
    }

    @Test
    public void downloadAndShareOfAFeedVideo() throws Exception {
        grantStorage();
        startFeed(true);
        waitForFeed(main);
        String url = feed.getAdapter().getItems().get(0).getPath();
        longPressAndChoose(feed.getRecyclerView(), 0, 1);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) application().getSystemService(Context.DOWNLOAD_SERVICE);
        File expected = savedFile(url, ".mp4");
        // Option 1 enqueues a download but leaves downloadId at -1; only the share option records
        // an id.
        assertEquals(-1, Main.downloadId);

        longPressAndChoose(feed.getRecyclerView(), 0, 2);
        long id = Main.downloadId;
        // Option 1 and then option 2 enqueued two requests, id - 1 and id. Both fetch the same URL
        // into the same hashed file.
        for (long each : new long[]{id - 1, id}) {
            DownloadManager.Request request = Shadows.shadowOf(manager).getRequest(each);
            assertEquals(Uri.parse(url), Shadows.shadowOf(request).getUri());
            assertEquals(Uri.fromFile(expected), Shadows.shadowOf(request).getDestination());
        }
        Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the share's download successful and broadcasting its id makes Main start the
        // send intent and reset downloadId to -1.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent sent = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("content://jdoe.videobar.play.provider/external/Videeze/" + expected.getName(), sent.getData().toString());
        assertEquals(-1, Main.downloadId);
        // Exactly one activity is started per completed share.
        assertNull(shadowOf(application()).getNextStartedActivity());
    }
}
