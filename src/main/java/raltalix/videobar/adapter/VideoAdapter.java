/*
 * Binds a list of remote videos to the item layout and defines the holder and click interface that
 * MediaAdapter also uses. The list is kept by reference, so callers who change it must notify the
 * adapter themselves. Each bind sets the duration text, sizes the thumbnail from the item's size
 * (recomputed when it exceeds item_height) and starts an asynchronous Glide load.
 */
package raltalix.videobar.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import raltalix.videobar.play.R;
import raltalix.videobar.status.HideOnLoadListener;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.RemoteVideoItem;
import raltalix.videobar.status.StatusUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private final int itemHeight;
    private final RequestManager glideManager;
    private final Context context;
    private final ArrayList<RemoteVideoItem> items;
    private final VideoClickListener listener;

    public VideoAdapter(final Context context,
                        final ArrayList<RemoteVideoItem> items,
                        final VideoClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.item_height);
        glideManager = StatusUtils.requestManager.get();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // set the data in items
        final RemoteVideoItem item = items.get(position);
        // The item records the position it was last bound at.
        item.setPosition(position);

        // set the data in the views
        holder.titleView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.lengthView.setText(MediaUtils.formatDuration(item.getDuration()));
        int finalSize = item.getSize();
        // A holder keeps the first item it was bound to as its tag, and later binds take the size
        // from that item rather than from the new one.
        if (holder.itemView.getTag() == null) {
            holder.itemView.setTag(item);
        } else {
            finalSize = ((RemoteVideoItem) holder.itemView.getTag()).getSize();
        }
        // oversized items get a height derived from the item height
        if (finalSize > itemHeight) {
            // The remainder of the size over itemHeight, divided by 2.217, is subtracted and the
            // position is added; for example, itemHeight 200, size 450 and position 3 give 200 -
            // 50 / 2.217 + 3 ≈ 180.4, truncated to 180.
            finalSize = (int) (itemHeight - finalSize % itemHeight / 2.217 + position);
        }
        holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, finalSize));
        // set the data in the imageView asynchronously
        holder.thumbnail.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Only the thumbnail URL is loaded, with no animation or transformation; into starts the
        // request.
        final RequestBuilder request = glideManager
                .load(item.getThumbnailUrl())
                .dontAnimate()
                .dontTransform();
        request.listener(new HideOnLoadListener(holder));
        request.into(holder.thumbnail);
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position is its own view type, so the tag read during bind comes from an item bound
        // earlier at the same position.
        return position;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false), listener);
    }

    public ArrayList<RemoteVideoItem> getItems() {
        return items;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private so that MediaAdapter, in the same package, can bind these views
         * directly.
         */
        final AppCompatImageView thumbnail, statusIcon;
        final AppCompatTextView titleView, lengthView;
        public final ProgressBar progressBar;

        VideoViewHolder(final View itemView, final VideoClickListener listener) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.ivImage);
            this.statusIcon = itemView.findViewById(R.id.ivStatusType);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.lengthView = itemView.findViewById(R.id.tvLength);
            this.progressBar = itemView.findViewById(R.id.pbLoading);
            this.titleView.setSelected(true);
            // Without a listener, the holder gets no click handlers.
            if (listener == null) {
                return;
            }
            // Both handlers pass the whole item view, whose tag the adapters set during bind,
            // rather than the clicked child.
            itemView.setOnClickListener(v -> listener.onClick(itemView));
            itemView.setOnLongClickListener(v -> listener.onLongClick(itemView));
        }
    }

    public interface VideoClickListener {
        void onClick(final View view);

        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        boolean onLongClick(final View view);
    }
}
