/*
 * Shows remote video items in a vertical staggered grid with a bottom banner ad, and loads further
 * pages through RemoteVideosLoader as the user scrolls. onViewCreated sets up the ad, the layout
 * manager and an endless-scroll listener, then calls refresh(true). loadContent starts a loader
 * with this fragment as its ItemsListener, and onItemsLoaded merges each batch into items and then
 * calls onSpanCountChanged. On its first call onSpanCountChanged builds the adapter, and after
 * that it reports inserted ranges. A tap opens the player, and a long press offers play, save or
 * share.
 */
package raltalix.videobar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import raltalix.videobar.Main;
import raltalix.videobar.PlayerActivity;
import raltalix.videobar.adapter.VideoAdapter;
import raltalix.videobar.listeners.ItemsListener;
import raltalix.videobar.play.R;
import raltalix.videobar.status.EndlessScrollListener;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.RemoteVideoItem;
import raltalix.videobar.status.StatusUtils;
import raltalix.videobar.task.RemoteVideosLoader;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import f.a.a.b_2;

import java.util.ArrayList;

public class MediaListFragment extends BaseVideoFragment implements ItemsListener {

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Created on the first onItemsLoaded and after that only cleared or appended to, never
     * reassigned, so the adapter built over it keeps seeing the same object.
     */
    private ArrayList<RemoteVideoItem> items;
    /**
     * Current column count; onSpanCountChanged compares the new count with it to decide whether
     * the layout manager must be replaced.
     */
    private int spanCount = 2;
    /**
     * page and lastIndex are the values passed to adapter.notifyItemRangeInserted once the adapter exists.
     */
    private int page = 0;
    private int lastIndex = 0;
    private VideoAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.j);
        adView.setAdUnitId(getString(R.string.st_id));
        adView.setAdListener(adCallback);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ((ViewGroup) swipeRefresh.getParent()).addView(adView, 1, adParams);
        this.adView = adView;
        adView.loadAd(adRequest);

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.invalidateSpanAssignments();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // load the next page without clearing the list
                page = totalItemsCount - 1;
                loadContent(false);
            }
        });
        refresh(true);
    }

    @Override
    public void onItemsLoaded(ArrayList<RemoteVideoItem> videoItems, boolean clearItems) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // The list is created lazily so that the adapter, built on the first onSpanCountChanged,
        // receives a non-null list.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (videoItems != null) {
            // This is the last index within the new batch, not within the whole list: a batch of
            // 10 gives 9, and an empty batch gives -1.
            lastIndex = videoItems.size()-1;
            if(clearItems) {
                items.clear();
            }
            items.addAll(videoItems);
        }
        // After a clear, the whole data set is reported as changed; when appending, the range
        // notice sent by onSpanCountChanged covers the new items instead.
        if (clearItems && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // This call is made even when the count is unchanged, because it also creates the adapter
        // or sends the insert notice.
        onSpanCountChanged(spanCount);
    }

    @Override
    public void onSpanCountChanged(int newSpanCount) {
        // A new StaggeredGridLayoutManager is installed only when the count differs; otherwise the
        // current one stays in place.
        if (newSpanCount != this.spanCount) {
            layoutManager = new StaggeredGridLayoutManager(newSpanCount, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        this.spanCount = newSpanCount;
        // Only the first call builds the adapter over items. Later calls hand page and lastIndex
        // to adapter.notifyItemRangeInserted instead.
        if (adapter == null) {
            adapter = new VideoAdapter(context, items, new VideoAdapter.VideoClickListener() {
                final Context appContext = getContext();
                final Activity activity = getActivity();
                final Main main;
                {
                    // Resolved once, when the listener is built: it takes the first of the
                    // fragment's context, getContext() and getActivity() that is a Main, and the
                    // final cast is unchecked.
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
                    if (!(tappedView.getTag() instanceof RemoteVideoItem)) { return false; }
                    final RemoteVideoItem selected = (RemoteVideoItem) tappedView.getTag();
                    MediaUtils.showOptionsDialog(context,false, (dialog, which) -> {
                        // Option 0 plays the item; options 1 and 2 both save it, and option 2
                        // passes true as the share flag.
                        if (which == 0) {
                            PlayerActivity.launch(main, selected);
                        } else if (which == 1 || which == 2) {
                            // pendingUrl is set before the b_2.a check, so it holds the path
                            // whether the save runs now or the other b_2.a call is made.
                            Main.pendingUrl = selected.getPath();
                            if (b_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                StatusUtils.saveStatus(main, context, Main.pendingUrl, which == 2);
                            } else {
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
                    if (!(tappedView.getTag() instanceof RemoteVideoItem)) { return; }
                    PlayerActivity.launch(main, (RemoteVideoItem) tappedView.getTag());
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyItemRangeInserted(page, lastIndex);
        }
    }

    public VideoAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void loadContent(boolean isInitial) {
        // On each call, passes this fragment, as the ItemsListener, and isInitial to a new
        // RemoteVideosLoader.
        new RemoteVideosLoader(this, isInitial)
                .execute();
    }
}
