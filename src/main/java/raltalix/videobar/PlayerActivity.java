/*
 * Plays the items of the list currently shown in Main, one swipeable page per item. launch builds
 * a MediaViewFragment for each item of the current list adapter into the static pages array. It
 * also stores Main and the tapped item's position, then starts the activity. onCreate reads those
 * statics, so it finishes at once if pages was never filled or if there is no network. A page
 * listener pauses the player of the page left and starts the player of the page selected.
 */
package raltalix.videobar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import raltalix.videobar.adapter.MediaAdapter;
import raltalix.videobar.adapter.TabPagerAdapter;
import raltalix.videobar.adapter.VideoAdapter;
import raltalix.videobar.fragment.BaseVideoFragment;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.fragment.MediaViewFragment;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.RemoteVideoItem;
import raltalix.videobar.status.StatusUtils;
import raltalix.videobar.listeners.DisplayItem;
import raltalix.videobar.play.R;

import f.a.a.b_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class PlayerActivity extends AppCompatActivity implements b_2.a_2 {
    /**
     * Built by launch and read by onCreate; static because the Intent carries no extras.
     */
    private static MediaViewFragment[] pages;
    private static final AtomicReference<Main> mainRef = new AtomicReference<>();
    private static int startPage = 0;
    /**
     * URL that b saves or shares; when it is null, b shows an error instead.
     */
    public static String pendingUrl = null;

    private TabPagerAdapter pagerAdapter;

    public static void launch(final Main main, final DisplayItem displayItem) {
        // With a null argument, nothing is stored and no activity starts.
        if (main == null || displayItem == null) {
            return;
        }

        mainRef.set(main);
        // The tapped item's position becomes the page opened first.
        startPage = displayItem.getPosition();

        final BaseVideoFragment currentFragment = main.getCurrentFragment();

        // Only these two list types fill pages; any other fragment leaves the previous pages
        // in place.
        if (currentFragment instanceof MediaListFragment) {
            final MediaListFragment mediaListFragment = (MediaListFragment) currentFragment;
            final VideoAdapter adapter = mediaListFragment.getAdapter();
            pages = new MediaViewFragment[adapter.getItemCount()];
            final ArrayList<RemoteVideoItem> adapterItems = adapter.getItems();
            for (int i = 0, itemsSize = adapterItems.size(); i < itemsSize; i++) {
                pages[i] = MediaViewFragment.newInstance(main, adapterItems.get(i));
            }
        } else if (currentFragment instanceof WhatsAppStatusFragment) {
            final WhatsAppStatusFragment statusFragment = (WhatsAppStatusFragment) currentFragment;
            final MediaAdapter adapter = statusFragment.getAdapter();
            pages = new MediaViewFragment[adapter.getItemCount()];
            final ArrayList<StatusItem> shownItems = adapter.getItems();
            for (int i = 0, itemsSize = shownItems.size(); i < itemsSize; i++) {
                pages[i] = MediaViewFragment.newInstance(main, shownItems.get(i));
            }
        }

        main.startActivity(new Intent(main, PlayerActivity.class));
    }

    @Override
    public void a(int requestCode) {
        Toast.makeText(this, "You need to allow permissions to save status!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void b(int requestCode) {
        if (pendingUrl != null) {
            // 717 chooses share, the same code ImageActivity uses for its share button.
            StatusUtils.saveStatus(mainRef.get(), this, pendingUrl, requestCode == 717);
        } else {
            Toast.makeText(this, "Unknown error occurred!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);

        // pages stays null only if launch never reached a list fragment in this process, so there
        // is nothing to show.
        if (pages == null) {
            finish();
            return;
        }

        // Without a network connection the activity closes with no message.
        if (!MediaUtils.isNetworkAvailable(this)) {
            finish();
            return;
        }

        final ViewPager viewPager = this.findViewById(R.id.videoPager);
        // Keeps up to three pages on each side created, so nearby players exist before they are
        // swiped to.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), pages, null);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Tracks the page whose player is running, starting at startPage so the first pause
            // targets the page that was opened.
            int currentPage = startPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll report whose left page is the tracked one starts its player, so the
                // first page can start without a selection event.
                if (position == this.currentPage) {
                    ((MediaViewFragment) pagerAdapter.getItem(this.currentPage)).startPlayer();
                }
            }

            @Override
            public void onPageSelected(int position) {
                ((MediaViewFragment) pagerAdapter.getItem(this.currentPage)).pausePlayer();
                // The old page is paused before the field changes; reversing these steps would
                // pause the newly selected page instead.
                this.currentPage = position;
                ((MediaViewFragment) pagerAdapter.getItem(this.currentPage)).startPlayer();
            }
        });

        // false jumps straight to the start page without animating through the pages before it.
        viewPager.setCurrentItem(startPage, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        b_2.a(requestCode, permissions, grantResults, this);
    }
}
