/*
 * Shows local status files in a RecyclerView, reusing VideoAdapter's holder and click listener,
 * and can narrow the list to one StatusType. allItems holds every item. filteredItems is the list
 * actually shown: it points at allItems until a filter with a non-null type runs, and after that
 * it is a separate list built on the filter's worker thread. setItems replaces allItems under a
 * lock that the filter worker also takes, then either dispatches a diff or filters again.
 * Thumbnails load asynchronously through the shared Glide RequestManager.
 */
package raltalix.videobar.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import raltalix.videobar.play.R;
import raltalix.videobar.status.HideOnLoadListener;
import raltalix.videobar.status.StatusDiffCallback;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.StatusType;
import raltalix.videobar.status.StatusUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements Filterable {
    private final int thumbnailHeight;
    private final RequestManager glideManager;
    private final ArrayList<StatusItem> allItems = new ArrayList<>();
    /**
     * Starts as the same object as allItems; the identity check in setItems relies on this to tell
     * that no type filter is applied.
     */
    private ArrayList<StatusItem> filteredItems = allItems;
    private final Context context;
    /**
     * Null means no filtering; performFiltering then returns allItems itself.
     */
    private StatusType filterType;
    private final VideoAdapter.VideoClickListener listener;

    public MediaAdapter(final Context context, final VideoAdapter.VideoClickListener listener) {
        this.context = context;
        // Half the item_height dimension, rounded; for example 301 px gives 150.5, which rounds to
        // 151.
        thumbnailHeight = (int) Math.round(context.getResources().getDimensionPixelSize(R.dimen.item_height) * 0.5);
        this.listener = listener;
        this.glideManager = StatusUtils.requestManager.get();
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.VideoViewHolder holder, final int position) {
        // set the data in items
        final StatusItem item = filteredItems.get(position);
        // The position comes from the shown list, so it is an index into getItems, not
        // getAllItems.
        item.setPosition(position);
        // set the data in the views
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnail.setAdjustViewBounds(true);
        holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, thumbnailHeight));
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.GONE);
        holder.lengthView.setVisibility(View.GONE);
        holder.itemView.setTag(item);

        final StatusType statusType = item.getType();
        if (statusType != null) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            // A video type gets the video icon, an animation the GIF icon, and any other non-null
            // type the image icon; a null type hides the icon.
            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, statusType == StatusType.TYPE_VIDEO
                    ? R.drawable.ic_type_video
                    : (statusType == StatusType.TYPE_ANIMATION ? R.drawable.ic_type_gif : R.drawable.ic_type_image)));
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // set the data in the imageView asynchronously
        holder.thumbnail.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Videos load their thumbnail and other types load the file itself; the listener is set on
        // the builder before into starts the load.
        final RequestBuilder request = glideManager
                .load(statusType == StatusType.TYPE_VIDEO ? item.getThumbnail() : item.getFile())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .sizeMultiplier(0.717F)
                .dontAnimate()
                .dontTransform();
        request.listener(new HideOnLoadListener(holder));
        request.into(holder.thumbnail);
    }

    /**
     * The type is stored first because the filter reads this field on its worker thread; passing
     * null shows every item again.
     */
    public void filter(final StatusType filterType) {
        this.filterType = filterType;
        getFilter().filter(null);
    }

    public void setItems(final ArrayList<StatusItem> newItems) {
        // Computed before allItems is overwritten, so it compares the old contents against
        // newItems.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StatusDiffCallback(allItems, newItems));
        // The filter's worker reads allItems under the same lock.
        synchronized (allItems) {
            allItems.clear();
            allItems.addAll(newItems);
        }
        // The diff describes allItems, so it goes to the view only while allItems is the list
        // shown; a filtered list is made again from the new items.
        if (filteredItems == allItems) {
            diffResult.dispatchUpdatesTo(this);
        } else {
            getFilter().filter(null);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only at the same
        // position.
        return position;
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new VideoAdapter.VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false), listener);
    }

    /**
     * Returns the live list, so callers who change it skip both the lock and the adapter's
     * notifications.
     */
    public ArrayList<StatusItem> getAllItems() {
        return allItems;
    }

    /**
     * This is allItems itself whenever no type filter is set.
     */
    public ArrayList<StatusItem> getItems() {
        return filteredItems;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                // Runs off the UI thread; with no type, the result is allItems itself, which makes
                // filteredItems identical to allItems again.
                FilterResults results = new FilterResults();
                results.values = allItems;
                if (filterType == null) {
                    return results;
                }
                final ArrayList<StatusItem> newItems = new ArrayList<>();
                synchronized (allItems) {
                    for (final StatusItem item : allItems) {
                        if (item.getType() == filterType) {
                            newItems.add(item);
                        }
                    }
                }
                results.values = newItems;
                return results;
            }

            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                if (filterResults.values instanceof List) {
                    // A result that is not a List keeps the current list, but a full refresh is
                    // still signalled.
                    filteredItems = (ArrayList<StatusItem>) filterResults.values;
                }
                MediaAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
