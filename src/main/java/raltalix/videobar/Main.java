/*
 * Hosts the main tabbed screen: a ViewPager of three fragments under the titles WhatsApp Status,
 * Status Saver and Live TV, plus an interstitial ad. It also sets up the Glide manager and user
 * agent that other classes read from StatusUtils. Other screens work through its static state:
 * pendingUrl is what b saves or shares, and getCurrentFragment tells PlayerActivity which list is
 * showing. A receiver registered between onCreate and onDestroy waits for the DownloadManager
 * completion whose id is in downloadId and shares the downloaded file. Back presses scroll the
 * current list up, switch to the first tab, or end the process.
 */
package raltalix.videobar;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import raltalix.videobar.adapter.TabPagerAdapter;
import raltalix.videobar.fragment.BaseVideoFragment;
import raltalix.videobar.fragment.ContactFragment;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.fragment.MediaListFragment;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.StatusUtils;
import raltalix.videobar.play.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import f.a.a.b_2;

public class Main extends AppCompatActivity implements b_2.a_2 {
    /**
     * URL that b saves or shares for any code other than 177; while null, b does nothing for those
     * codes.
     */
    public static String pendingUrl = null;
    /**
     * Id of the download whose completion should be shared, or -1 when none is awaited; it is
     * public and static so other classes can set it, and the receiver resets it after the matching
     * broadcast.
     */
    public static long downloadId = -1;
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the broadcast of the download waited for is handled; others leave it waiting.
            if (downloadId == -1 || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }

            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            // The file is shared only if the row reports success; a failed download is dropped but
            // still clears downloadId.
            final Cursor cursor = MediaUtils.getDownloadManager(Main.this).query(query);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                final String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                final Uri uri = Uri.parse(uriString);
                // The receiving context is used when it is an Activity; otherwise this screen
                // shares.
                StatusUtils.shareStatus(context instanceof Activity ? (Activity) context : Main.this, uri, true);
            }
            if (cursor != null) {
                cursor.close();
            }
            downloadId = -1;
        }
    };
    private String pendingTitle = null;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private int savedPage = -1;

    private InterstitialAd interstitialAd;

    @Override
    public void a(int requestCode) {
        // Code 177 is the status-loading request: it stops the refresh spinner of the tab at index
        // 1 and shows the status message, while other codes show the save message.
        if (requestCode == 177) {
            if (pagerAdapter != null)
                ((WhatsAppStatusFragment) pagerAdapter.getItem(1)).hideRefreshing();
        }

        Toast.makeText(this, requestCode == 177 ? "You need to allow permissions to load WhatsApp statuses!!" : "You need to allow permissions to save status!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void b(int requestCode) {
        // For 177 the status tab at index 1 reloads its files; other codes save or share
        // pendingUrl, with 717 choosing share.
        if (requestCode == 177) {
            if (pagerAdapter != null) {
                ((WhatsAppStatusFragment) pagerAdapter.getItem(1)).loadStatusFiles();
            }
            return;
        }

        if (pendingUrl == null) {
            return;
        }

        StatusUtils.saveStatus(this, this, pendingUrl, requestCode == 717);
    }

    /**
     * Returns null until onCreate has built the pager and its adapter.
     */
    public BaseVideoFragment getCurrentFragment() {
        if (pagerAdapter != null && viewPager != null) {
            return (BaseVideoFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }

    public void showInterstitialAd() {
        interstitialAd.show();
    }

    @Override
    public void onBackPressed() {
        if (pagerAdapter == null || viewPager == null) {
            super.onBackPressed();
            return;
        }

        // An offset of at most 10 px counts as the top: on tab 0 that ends the process, on any
        // other tab it moves to tab 0; a list scrolled further down goes back to its first item
        // instead.
        final int currentPosition = viewPager.getCurrentItem();
        // A tab without a list, such as Live TV, returns to tab 0.
        if (!(pagerAdapter.getItem(currentPosition) instanceof BaseVideoFragment)) {
            viewPager.setCurrentItem(0, true);
            return;
        }

        final BaseVideoFragment currentFragment = (BaseVideoFragment) pagerAdapter.getItem(currentPosition);
        RecyclerView recyclerView = currentFragment.getRecyclerView();
        if (recyclerView.computeVerticalScrollOffset() <= 10) {
            if (currentPosition == 0) {
                System.exit(0);
                return;
            } else if (recyclerView.computeVerticalScrollOffset() <= 10) {
                viewPager.setCurrentItem(0, true);
                return;
            }
        }

        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (pagerAdapter == null) {
            return;
        }

        // Only tab 0 is told; the span count is orientation + 1, so portrait (1) gives 2 and
        // landscape (2) gives 3.
        final Fragment fragment = pagerAdapter.getItem(0);
        if (fragment instanceof BaseVideoFragment) {
            ((BaseVideoFragment) fragment).onSpanCountChanged(newConfig.orientation + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Crashlytics.setString("onCreate", "Main");

        MobileAds.initialize(this, getString(R.string.aid));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adid));
        // The first ad is requested right away so one can be ready before showInterstitialAd is
        // first called.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // A new ad is requested each time one is closed, so one is loaded for the next show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Values that other classes read from StatusUtils: the player user agent, and a Glide
        // manager that caches source data on disk and skips the memory cache.
        StatusUtils.userAgent = Util.getUserAgent(this, "Exo2");
        final RequestManager requestManager = Glide.with(this);
        requestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true));
        StatusUtils.requestManager.set(requestManager);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewCompat.setElevation(this.findViewById(R.id.appbarLayout), 8.0f);

        viewPager = this.findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(
                this.getSupportFragmentManager(),
                new Fragment[]{
                        new MediaListFragment(),
                        new WhatsAppStatusFragment(),
                        new ContactFragment()
                },
                new String[]{
                        "WhatsApp Status",
                        "Status Saver",
                        "Live TV"
                }
        );

        // A limit of 3 keeps every tab page created while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = this.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Registered here and unregistered in onDestroy, so completions are handled only while
        // this activity exists.
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are handed to b_2.a together with this activity, which supplies the a and b
        // callbacks.
        b_2.a(requestCode, permissions, grantResults, this);
    }
}
