/*
 * Drives Main's status tab end to end under Robolectric. Before each test, four status files are
 * written and the static pending save target is cleared. Each test then starts Main and waits
 * until every item is bound on screen. The tests check the listing order, the filter dialog, save
 * and share, and the storage permission requests that gate loading and saving. The helpers share
 * the main and saver fields, so startSaver must run before any of them.
 */
package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.play.R;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.task.LocalFilesLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest extends AppTestBase {
    /**
     * The folder writeStatuses filled; the tests rely on it holding a.jpg, b.png, c.mp4 and d.gif.
     */
    private File statuses;
    private Main main;
    private WhatsAppStatusFragment saver;

    @Before
    public void writeStatusFiles() throws Exception {
        statuses = writeStatuses();
        // pendingUrl is static and outlives a test in the shared process, so it is cleared before
        // each one.
        Main.pendingUrl = null;
    }

    private void startSaver() {
        main = startMain();
        // Tab 1 holds the status fragment.
        saver = (WhatsAppStatusFragment) fragment(main, 1);
    }

    /**
     * Gives one entry per adapter position, taken from the StatusItem kept as the item view's tag;
     * a position with no bound view holder, such as one off screen or not yet laid out, gives
     * null.
     */
    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = saver.getRecyclerView();
        for (int i = 0; i < saver.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((StatusItem) holder.itemView.getTag()).getFile().getName());
        }
        return names;
    }

    /**
     * Returns once the adapter has exactly count items, no layout pass is running and every
     * position is bound, so all items must fit on screen for the wait to end.
     */
    private void waitForStatuses(int count) {
        waitFor(() -> saver.getAdapter().getItemCount() == count && !saver.getRecyclerView().isComputingLayout()
                && !shownNames().contains(null));
    }

    private void answerPermissions(int requestCode, boolean grant) {
        // Drops activities already queued, so a later getNextStartedActivity sees only what this
        // answer starts.
        shadowOf(application()).clearNextStartedActivities();
        if (grant) {
            // The grant is made before the callback, so the permission is already held when the
            // callback runs.
            grantStorage();
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(requestCode, STORAGE, new int[]{result, result});
        // Runs the main looper's queued work, so toasts and loads set off by the answer are done
        // before the asserts.
        idle();
    }

    private File saved(String name) throws Exception {
        // The extension is cut at the first dot, so "a.jpg" gives ".jpg".
        return savedFile(new File(statuses, name).getAbsolutePath(), name.substring(name.indexOf('.')));
    }

    @Test
    public void statusesShowNewestFirstInTwoColumnsWithTypeIcons() {
        grantStorage();
        startSaver();
        waitForStatuses(4);
        assertEquals(List.of("d.gif", "c.mp4", "b.png", "a.jpg"), shownNames());
        assertEquals(2, ((GridLayoutManager) saver.getRecyclerView().getLayoutManager()).getSpanCount());
        // The icons follow the shown order gif, mp4, png, jpg; png and jpg share the image icon.
        int[] icons = {R.drawable.ic_type_gif, R.drawable.ic_type_video, R.drawable.ic_type_image, R.drawable.ic_type_image};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = saver.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivStatusType);
            // Compares the resource each type icon was created from.
            assertEquals(icons[i], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void withoutPermissionARefreshAsksAndAGrantLoadsTheList() throws Exception {
        startSaver();
        ShadowActivity activity = Shadows.shadowOf(main);
        // Starting without storage permission asks for nothing until a refresh.
        assertNull(activity.getLastRequestedPermission());
        swipeToRefresh(saver.getView());
        assertEquals(177, activity.getLastRequestedPermission().requestCode);
        answerPermissions(177, false);
        assertEquals("You need to allow permissions to load WhatsApp statuses!!", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) saver.getView().findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(0, saver.getAdapter().getItemCount());

        // A second refresh asks again, and granting it loads all four.
        swipeToRefresh(saver.getView());
        answerPermissions(177, true);
        waitForStatuses(4);
    }

    @Test
    public void filterShowsOnlyTheChosenTypeUntilAReload() throws Exception {
        grantStorage();
        startSaver();
        waitForStatuses(4);
        saver.getView().findViewById(R.id.filterButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Filter statuses", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(4, dialog.getListView().getCount());
        // Both arrays are indexed by option: 0 keeps all four, 1 keeps b.png and a.jpg, 2 only
        // c.mp4, 3 only d.gif; first holds the top name each option leaves.
        int[] counts = {4, 2, 1, 1};
        String[] first = {"d.gif", "b.png", "c.mp4", "d.gif"};
        // Option 0 comes last, so the loop ends back on all four statuses.
        for (int option : new int[]{1, 2, 3, 0}) {
            dialog.getListView().performItemClick(null, option, option);
            waitForStatuses(counts[option]);
            assertEquals(first[option], shownNames().get(0));
        }
        // Option 2 leaves only c.mp4 before the new file arrives.
        dialog.getListView().performItemClick(null, 2, 2);
        waitForStatuses(1);
        // New files reach a filtered list through the filter.
        Files.copy(new File("stubs/media/video2.mp4").toPath(), new File(statuses, "e.mp4").toPath());
        // Runs the loader straight on the folder with the saver's own adapter and list, without
        // reloading the fragment.
        new LocalFilesLoader(statuses.getAbsolutePath(), saver.getAdapter(), saver.getRecyclerView(), null).execute();
        waitForStatuses(2);
        // e.mp4 was written last, so it comes first; the still images stay hidden.
        assertEquals(List.of("e.mp4", "c.mp4"), shownNames());
        // A full reload drops the filter, so all five files show again.
        saver.loadStatusFiles();
        waitForStatuses(5);
    }

    @Test
    public void saveCopiesTheStatusOnceAndShareSendsIt() throws Exception {
        grantStorage();
        startSaver();
        waitForStatuses(4);
        // Position 3 is a.jpg; menu choice 1 saves, and choice 2 saves and then shares, as the
        // asserts below show.
        longPressAndChoose(saver.getRecyclerView(), 3, 1);
        File copy = saved("a.jpg");
        assertTrue(copy.isFile());
        assertEquals(new File(statuses, "a.jpg").length(), copy.length());
        assertEquals("Status saved!!", ShadowToast.getTextOfLatestToast());
        // The copy is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        assertNull(shadowOf(application()).getNextStartedActivity());

        // Setting the copy's time to 0 lets the next check prove that a second save leaves the
        // file untouched.
        copy.setLastModified(0);
        longPressAndChoose(saver.getRecyclerView(), 3, 1);
        assertEquals("Video is already downloaded!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, copy.lastModified());

        // Position 1 is c.mp4; sharing saves it first, then sends the copy through the app's
        // provider URI.
        longPressAndChoose(saver.getRecyclerView(), 1, 2);
        assertTrue(saved("c.mp4").isFile());
        Intent sent = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("content://jdoe.videobar.play.provider/external/Videeze/" + saved("c.mp4").getName(), sent.getData().toString());
    }

    @Test
    public void saveWithoutPermissionAsksAndResumesFromPendingUrl() throws Exception {
        grantStorage();
        startSaver();
        waitForStatuses(4);
        // The permission is revoked after the list has loaded, so only the save path meets the
        // missing permission.
        shadowOf(application()).denyPermissions(STORAGE);
        ShadowActivity activity = Shadows.shadowOf(main);

        // Saving b.png at position 2 asks with code 171 and parks its source path in pendingUrl.
        longPressAndChoose(saver.getRecyclerView(), 2, 1);
        assertEquals(171, activity.getLastRequestedPermission().requestCode);
        assertEquals(new File(statuses, "b.png").getAbsolutePath(), Main.pendingUrl);
        // A denial shows a toast and writes nothing.
        answerPermissions(171, false);
        assertEquals("You need to allow permissions to save status!!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("b.png").exists());
        // Granting resumes the parked save without sharing.
        answerPermissions(171, true);
        assertTrue(saved("b.png").isFile());
        assertNull(shadowOf(application()).getNextStartedActivity());

        shadowOf(application()).denyPermissions(STORAGE);
        // Sharing d.gif at position 0 asks with its own code, 717, and a grant both saves it and
        // shares it as an image.
        longPressAndChoose(saver.getRecyclerView(), 0, 2);
        assertEquals(717, activity.getLastRequestedPermission().requestCode);
        answerPermissions(717, true);
        assertTrue(saved("d.gif").isFile());
        assertEquals("image/*", shadowOf(application()).getNextStartedActivity().getType());
    }
}
