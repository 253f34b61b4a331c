/*
 * Lists status images and videos from a statuses folder on external storage in a grid, with a
 * bottom banner ad and a filter by type. onViewCreated sets up the ad, the filter dialog, a
 * scroll-state listener, the grid and a MediaAdapter, then calls loadContent(true). loadContent
 * reloads the ad and, when the b_2.a check passes, runs loadStatusFiles. loadStatusFiles resets
 * the filter and starts a LocalFilesLoader that gets the adapter and a callback that stops the
 * refresh spinner and shows the filter button. A tap opens the player, and a long press offers
 * play, save or share.
 */
package raltalix.videobar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import raltalix.videobar.Main;
import raltalix.videobar.PlayerActivity;
import raltalix.videobar.adapter.MediaAdapter;
import raltalix.videobar.adapter.VideoAdapter;
import raltalix.videobar.play.R;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.StatusType;
import raltalix.videobar.status.StatusUtils;
import raltalix.videobar.task.LocalFilesLoader;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import f.a.a.b_2;

public class WhatsAppStatusFragment extends BaseVideoFragment {

    /**
     * Static, so it is shared by all instances: true while the list is in any scroll state other
     * than idle, false once it is idle.
     */
    public static boolean scrolling = false;

    /**
     * Built once, when the fragment object is created, from the external storage root.
     */
    private final String statusesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
    private int spanCount = 2;
    private MediaAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Index of the chosen filter option, 0 meaning all; the dialog reads it only once, when built,
     * for its initially checked row.
     */
    private int filterType = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.j);
        adView.setAdUnitId(getString(R.string.sv_id));
        adView.setAdListener(adCallback);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ((ViewGroup) swipeRefresh.getParent()).addView(adView, 1, adParams);
        this.adView = adView;
        adView.loadAd(adRequest);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Filter statuses");
        builder.setSingleChoiceItems(MediaUtils.FILTER_OPTIONS, filterType, (dialog, which) -> {
            filterType = which;
            if (adapter != null) {
                // 1 = images, 2 = videos, 3 = animations, anything else shows all
                adapter.filter(which == 1 ? StatusType.TYPE_IMAGE : which == 2 ? StatusType.TYPE_VIDEO : which == 3 ? StatusType.TYPE_ANIMATION : null);
            }
            dialog.dismiss();
        });
        final AlertDialog filterDialog = builder.create();
        // The dialog is built once and reused; a tap while it is already showing does nothing.
        filterButton.setOnClickListener(v -> {
            if (filterDialog != null && !filterDialog.isShowing()) { filterDialog.show(); }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // No list is passed here; LocalFilesLoader receives this adapter later and fills it.
        adapter = new MediaAdapter(context, new VideoAdapter.VideoClickListener() {
            final Context appContext = getContext();
            final Activity activity = getActivity();
            final Main main;
            {
                // Takes the first of the fragment's context, getContext() and getActivity() that is a Main. The last
                // fallback is cast without a check.
                Context toUse = context;
                if (!(toUse instanceof Main)) {
                    toUse = appContext;
                    if (!(toUse instanceof Main)) {
                        toUse = activity;
                    }
                }
                main = (Main) toUse;
            }

            @Override
            @SuppressLint("InlinedApi")
            public boolean onLongClick(View tappedView) {
                if (!(tappedView.getTag() instanceof StatusItem)) { return false; }
                StatusItem status = (StatusItem) tappedView.getTag();
                MediaUtils.showOptionsDialog(context, true, (dialog, which) -> {
                    if (which == 0) {
                        PlayerActivity.launch(main, status);
                    } else if (which == 1 || which == 2) {
                        if (b_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // This passes the StatusItem itself to saveStatus, and pendingUrl is
                            // set only on the branch that makes the other b_2.a call.
                            StatusUtils.saveStatus(main, context, status, which == 2);
                        } else {
                            Main.pendingUrl = status.getPath();
                            b_2.a(main,
                                    getString(R.string.write_file),
                                    which == 2 ? 717 :171, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                });
                return true;
            }

            @Override
            public void onClick(View tappedView) {
                if (!(tappedView.getTag() instanceof StatusItem)) { return; }
                StatusItem status = (StatusItem) tappedView.getTag();
                PlayerActivity.launch(main, status);
            }
        });
        // Stable ids require MediaAdapter to give each item an id that does not change between
        // updates.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // A pull to refresh passes false, so when the b_2.a check fails it asks through b_2.a or
        // shows a Toast instead of returning silently.
        swipeRefresh.setOnRefreshListener(() -> loadContent(false));
        // The first load passes true, so if the b_2.a check in loadContent fails it returns
        // without asking.
        loadContent(true);
    }

    @Override
    public void onSpanCountChanged(int newSpanCount) {
        if (this.spanCount != newSpanCount) {
            // spanCount is still updated when no layout manager exists yet, so the grid built in
            // onViewCreated uses the new count.
            if (layoutManager != null) {
                layoutManager = new GridLayoutManager(context, newSpanCount);
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
            spanCount = newSpanCount;
        }
    }

    public MediaAdapter getAdapter() {
        return adapter;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void loadContent(boolean isInitial) {
        if (adView != null) {
            // Every load, including a pull to refresh, also requests a new banner ad.
            adView.loadAd(adRequest);
        }
        if (!b_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The initial load stops here quietly; only later loads go on to the request or the
            // Toast.
            if (isInitial) { return; }
            // Takes the Activity from the context, else getActivity(), else getContext(). The Toast is used only when
            // all of them are null.
            final Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (getActivity() != null) {
                activity = getActivity();
            } else {
                activity = (Activity) getContext();
            }
            if (activity != null) {
                b_2.a(activity, getString(R.string.write_file), 177, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                Toast.makeText(context, "Please enable File Storage permissions from App Settings.", Toast.LENGTH_LONG).show();
            }
            return;
        }
        loadStatusFiles();
    }

    public void loadStatusFiles() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        if (filterButton != null) {
            filterButton.hide();
        }
        // The adapter filter and filterType are cleared before loading, so newly loaded files are
        // not hidden by an earlier choice.
        if (adapter != null) {
            adapter.filter(null);
        }
        filterType = 0;
        // The callback undoes what was set above: it stops the refresh spinner and shows the
        // filter button again.
        new LocalFilesLoader(statusesPath, adapter, recyclerView, () -> {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            onSpanCountChanged(spanCount);
            if (filterButton != null) {
                filterButton.show();
            }
        }).execute();
    }

    public void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
