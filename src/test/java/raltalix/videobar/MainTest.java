package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import raltalix.videobar.fragment.ContactFragment;
import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.play.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {
    @Test
    public void mainShowsThreeTabsOverTheirFragments() {
        Main main = startMain();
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
        assertTrue(shadowOf(application()).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
