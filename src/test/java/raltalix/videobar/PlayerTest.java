/*
 * Robolectric tests of PlayerActivity, reached by tapping a feed video or a status. They cover the
 * page opened, player hand-over on paging, the photo view for images, and paging over only the
 * filtered statuses. They also cover save and share with their permission requests and closing
 * when offline. Release and rebuild on stop and restart are checked, along with recreation. Each
 * tap queues an intent that openPlayer takes to build the activity, and controller is kept so
 * later lifecycle steps can run on it.
 */
package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.fragment.MediaViewFragment;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.play.R;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {
    private ActivityController<PlayerActivity> controller;
    /**
     * Written by tapStatus; tests build expected paths from it.
     */
    private File statuses;

    /**
     * Starts a new Main each time; the click queues the PlayerActivity intent for openPlayer.
     */
    private static void tapFeedItem(int position) {
        MediaListFragment feed = waitForFeed(startMain());
        feed.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private PlayerActivity tapStatus(int position) throws Exception {
        // Filter option 0 keeps all four statuses.
        return tapStatus(0, 4, position);
    }

    /** Opens the status tab, picks this option of the filter dialog and taps the item. */
    private PlayerActivity tapStatus(int filter, int shown, int position) throws Exception {
        // Files and permission must be in place before Main starts, so the status tab finds all
        // four files on its first load.
        statuses = writeStatuses();
        grantStorage();
        Main main = startMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        WhatsAppStatusFragment saver = (WhatsAppStatusFragment) fragment(main, 1);
        // Waits for the full list before filtering, so the filter acts on all four.
        waitFor(() -> saver.getAdapter().getItemCount() == 4);
        saver.getView().findViewById(R.id.filterButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, filter, filter);
        // Waits for the filtered count and for the tapped item to be laid out.
        waitFor(() -> saver.getAdapter().getItemCount() == shown && saver.getRecyclerView().findViewHolderForAdapterPosition(position) != null);
        saver.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        return openPlayer();
    }

    private PlayerActivity openPlayer() {
        // Takes the intent the tap queued; a tap that started nothing leaves it null.
        Intent intent = shadowOf(application()).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static MediaViewFragment page(PlayerActivity player, int position) {
        // Same tag scheme as AppTestBase.fragment, but on the player's videoPager.
        return (MediaViewFragment) player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.videoPager + ":" + position);
    }

    private static Player playerOf(MediaViewFragment page) {
        return ((PlayerView) page.getView().findViewById(R.id.video_frame)).getPlayer();
    }

    @Test
    public void tapOpensThePagerAtTheItemAndPagingSwitchesPlayers() {
        // Feed positions are 0-based, so position 2 is video3.mp4.
        tapFeedItem(2);
        PlayerActivity player = openPlayer();
        ViewPager pager = player.findViewById(R.id.videoPager);
        assertEquals(2, pager.getCurrentItem());
        Player third = playerOf(page(player, 2));
        assertEquals(SERVER.baseUrl() + "video3.mp4", third.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.GONE, page(player, 2).getView().findViewById(R.id.photo_view).getVisibility());

        // Paging to 3 must stop the third page's player and start the fourth's.
        pager.setCurrentItem(3);
        idle();
        Player fourth = playerOf(page(player, 3));
        assertFalse(third.getPlayWhenReady());
        assertTrue(fourth.getPlayWhenReady());
        assertEquals(SERVER.baseUrl() + "video4.mp4", fourth.getCurrentMediaItem().playbackProperties.uri.toString());

        grantStorage();
        page(player, 3).getView().findViewById(R.id.dldVid).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusPagesShowImagesInThePhotoViewAndVideosInThePlayer() throws Exception {
        // Statuses list newest first: d at 0, c at 1, b at 2, a at 3, following the timestamps
        // writeStatuses set. Position 2 is therefore the b.png image.
        PlayerActivity player = tapStatus(2);
        assertEquals(2, ((ViewPager) player.findViewById(R.id.videoPager)).getCurrentItem());
        View image = page(player, 2).getView();
        assertEquals(View.GONE, image.findViewById(R.id.video_frame).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.loading).getVisibility());
        ImageView photo = image.findViewById(R.id.photo_view);
        assertEquals(View.VISIBLE, photo.getVisibility());
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        File video = new File(statuses, "c.mp4");
        assertEquals(video.getAbsolutePath(), playerOf(page(player, 1)).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void aFilteredTapPagesOverTheShownStatuses() throws Exception {
        // Filter option 2 leaves one status, c.mp4, at position 0.
        PlayerActivity player = tapStatus(2, 1, 0);
        // The pager holds only the one shown status, not all four.
        assertEquals(1, ((ViewPager) player.findViewById(R.id.videoPager)).getAdapter().getCount());
        String video = new File(statuses, "c.mp4").getAbsolutePath();
        assertEquals(video, playerOf(page(player, 0)).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void pageButtonsSaveAndShareAndAskForPermissionFirst() throws Exception {
        PlayerActivity player = tapStatus(2);
        String png = new File(statuses, "b.png").getAbsolutePath();
        // tapStatus granted storage, so this share saves and sends at once.
        page(player, 2).getView().findViewById(R.id.shrVid).performClick();
        assertTrue(savedFile(png, ".png").isFile());
        assertEquals(Intent.ACTION_SEND, shadowOf(application()).getNextStartedActivity().getAction());

        shadowOf(application()).denyPermissions(STORAGE);
        View jpgPage = page(player, 3).getView();
        String jpg = new File(statuses, "a.jpg").getAbsolutePath();
        jpgPage.findViewById(R.id.dldVid).performClick();
        assertEquals(171, Shadows.shadowOf(player).getLastRequestedPermission().requestCode);
        // The denied download asks with code 171 and keeps a.jpg's path until the answer arrives.
        assertEquals(jpg, PlayerActivity.pendingUrl);
        player.onRequestPermissionsResult(171, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to allow permissions to save status!!", ShadowToast.getTextOfLatestToast());

        jpgPage.findViewById(R.id.shrVid).performClick();
        assertEquals(717, Shadows.shadowOf(player).getLastRequestedPermission().requestCode);
        grantStorage();
        // Clears earlier queued activities so the next one read is this share's intent.
        shadowOf(application()).clearNextStartedActivities();
        player.onRequestPermissionsResult(717, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(savedFile(jpg, ".jpg").isFile());
        assertEquals("image/*", shadowOf(application()).getNextStartedActivity().getType());
    }

    @Test
    public void withoutNetworkThePlayerClosesAtOnce() {
        tapFeedItem(0);
        // The network drops after the tap but before the player is built, so the player finishes
        // during creation.
        setNetwork(false);
        assertTrue(openPlayer().isFinishing());
    }

    @Test
    public void stopReleasesThePlayerRestartRebuildsItAtItsPositionAndRecreationKeepsThePages() throws Exception {
        tapFeedItem(1);
        PlayerActivity player = openPlayer();
        MediaViewFragment page = page(player, 1);
        playerOf(page).seekTo(1500);
        // Reads the page's private player field by reflection to see when it is released.
        Field field = MediaViewFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        controller.pause();
        assertNotNull(field.get(page));
        // pause keeps the player and stop releases it.
        controller.stop();
        assertNull(field.get(page));
        controller.start().resume();
        idle();
        // Restart builds a new player, attaches it to the PlayerView and seeks back to 1500 ms in
        // window 0.
        assertSame(field.get(page), playerOf(page));
        assertEquals(1500, playerOf(page).getCurrentPosition());
        assertEquals(0, playerOf(page).getCurrentWindowIndex());

        controller.recreate();
        idle();
        // Recreation gives a new activity, so the page is looked up again from controller.get().
        page = page(controller.get(), 1);
        assertEquals(SERVER.baseUrl() + "video2.mp4", playerOf(page).getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(page.getView().findViewById(R.id.shrVid).hasOnClickListeners());
    }
}
