/*
 * Base for list fragments that share one layout. It finds the RecyclerView, swipe refresh, filter
 * button and offline view, and runs refresh on a swipe or a retry tap. It also keeps a keyworded
 * ad request with a listener that reloads the ad and pads the list above it. refresh checks the
 * network first and calls the subclass's loadContent only when online; a user-started refresh also
 * refreshes other BaseVideoFragment instances held by the same FragmentManager. The view fields
 * stay null until onCreateView runs, and each use in refresh checks for that.
 */
package raltalix.videobar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import raltalix.videobar.play.R;
import raltalix.videobar.status.MediaUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Shared fragment base that handles swipe refresh, the offline view, ad reloads and list padding.
 * Subclasses supply loadContent and onSpanCountChanged.
 */
public abstract class BaseVideoFragment extends Fragment {
    /**
     * Takes effect only once it is set as an AdView's listener.
     */
    final AdListener adCallback;
    /**
     * Built once per fragment instance in the constructor and reused for every ad load.
     */
    final AdRequest adRequest;
    FloatingActionButton filterButton;
    AdView adView;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    Context context;
    /**
     * Stays 0 when the theme has no actionBarSize; it then adds nothing to the bottom padding.
     */
    private int actionBarHeight;
    private LinearLayoutCompat noInternetView;
    private FragmentManager fragmentManager;

    public BaseVideoFragment() {
        final AdRequest.Builder builder = new AdRequest.Builder();
        builder.addKeyword("status");
        builder.addKeyword("whatsapp status");
        builder.addKeyword("whatsapp");
        builder.addKeyword("tv");
        builder.addKeyword("live");
        builder.addKeyword("livetv");
        builder.addKeyword("live tv");
        builder.addKeyword("tv shows");
        builder.addKeyword("shows");
        builder.addKeyword("movies");
        builder.addKeyword("videos");
        builder.addKeyword("shorts");
        builder.addKeyword("story");
        builder.addKeyword("stories");
        adRequest = builder.build();
        adCallback = new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads with the same request after the ad is closed, and also after the user
                // leaves the app through it.
                if (adView != null) {
                    adView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdLoaded() {
                // add bottom padding for the ad
                if (recyclerView == null) {
                    return;
                }
                // Without an ad view, the padding is the full action bar height.
                int bottomPadding = actionBarHeight;
                if (adView != null) {
                    // Measuring with unspecified specs gives the ad's own height even before
                    // layout.
                    adView.measure(0, 0);
                    // The same on each call. Example: 168 gives 53 + 150 = 203 with a 150 px view.
                    bottomPadding = (int) (actionBarHeight * 0.317) + adView.getMeasuredHeight();
                }
                // Start, top and end padding are kept; only the bottom changes.
                recyclerView.setPadding(ViewCompat.getPaddingStart(recyclerView), recyclerView.getPaddingTop(), ViewCompat.getPaddingEnd(recyclerView), bottomPadding);
            }

            @Override
            public void onAdLeftApplication() {
                if (adView != null) {
                    adView.loadAd(adRequest);
                }
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getContext() == null
                ? (getActivity() == null ? inflater.getContext() : getActivity())
                : getContext();
        final TypedValue tv = new TypedValue();
        // If the attribute does not resolve, actionBarHeight keeps its previous value.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        final View view = inflater.inflate(R.layout.fragment_view, container, false);
        fragmentManager = getFragmentManager();
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        filterButton = view.findViewById(R.id.filterButton);
        noInternetView = view.findViewById(R.id.noInternet);
        // The retry control is the third child of the offline view, so the layout must keep it at
        // index 2.
        final View retryButton = noInternetView.getChildAt(2);
        retryButton.setOnClickListener(v -> refresh(true));
        recyclerView.setHasFixedSize(true);

        swipeRefresh.setColorSchemeResources(R.color.progress1, R.color.progress2, R.color.progress3, R.color.progress4);
        // Swipes and retry taps are user-started, so both pass true and fan the refresh out to
        // other fragments.
        swipeRefresh.setOnRefreshListener(() -> refresh(true));
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        // Set before any view exists so that refresh can check the network; onCreateView later
        // replaces it with getContext() or a fallback.
        this.context = context;
        super.onAttach(context);
    }

    public abstract void onSpanCountChanged(int spanCount);

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Called by refresh only when the network is available, after the ad reload.
     */
    protected abstract void loadContent(final boolean showRefresh);

    void refresh(final boolean showRefresh) {
        if (swipeRefresh != null) {
            // The spinner starts on every call, and this method stops it only when offline; on the
            // online path, stopping it is left to loadContent.
            swipeRefresh.setRefreshing(true);
        }
        final boolean noInternet = !MediaUtils.isNetworkAvailable(context);
        if (noInternetView != null) {
            noInternetView.setVisibility(noInternet ? View.VISIBLE : View.GONE);
        }
        if (filterButton != null && noInternet) {
            // The button is only hidden here, never shown again.
            filterButton.hide();
        }
        // Only a user-started refresh reaches other fragments. They are refreshed with false so
        // they do not fan out again. Fragments of this same class and WhatsAppStatusFragment are
        // skipped by simple name.
        if (showRefresh && fragmentManager != null) {
            final List<Fragment> fragments = fragmentManager.getFragments();
            for (final Fragment fragment : fragments) {
                final String className = fragment.getClass().getSimpleName();
                if (this != fragment && !className.equals(getClass().getSimpleName()) && !className.equals("WhatsAppStatusFragment") && fragment instanceof BaseVideoFragment) {
                    ((BaseVideoFragment) fragment).refresh( false);
                }
            }
        }
        // Offline means no ad request and no content load.
        if (noInternet) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }
        if (adView != null) {
            adView.loadAd(adRequest);
        }
        loadContent(showRefresh);
    }
}
