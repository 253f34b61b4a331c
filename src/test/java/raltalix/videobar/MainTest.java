/*
 * Checks that Main builds an action bar and three labelled tabs over their fragments, starting on
 * tab 0. Also checks that its download-complete receiver lives only between setup and destroy.
 */
package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import raltalix.videobar.fragment.ContactFragment;
import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.play.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {
    @Test
    public void mainShowsThreeTabsOverTheirFragments() {
        setNetwork(true);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertTrue(main.getSupportActionBar() != null);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("WhatsApp Status", tabs.getTabAt(0).getText());
        assertEquals("Status Saver", tabs.getTabAt(1).getText());
        assertEquals("Live TV", tabs.getTabAt(2).getText());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertTrue(fragment(main, 0) instanceof MediaListFragment);
        assertTrue(fragment(main, 1) instanceof WhatsAppStatusFragment);
        assertTrue(fragment(main, 2) instanceof ContactFragment);
        assertEquals(0, pager.getCurrentItem());
        // The receiver must be registered while Main lives and unregistered on destroy, or
        // completed downloads would reach a dead activity.
        assertTrue(downloadReceiverRegistered());
        controller.destroy();
        assertFalse(downloadReceiverRegistered());
    }

    private static boolean downloadReceiverRegistered() {
        // Any registered filter carrying ACTION_DOWNLOAD_COMPLETE counts, whoever registered it.
        return shadowOf(application()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
