/*
 * DiffUtil callback comparing two StatusItem lists by index. Items match when type and path agree,
 * and their contents match when the files are equal and the thumbnail is the same Bitmap instance.
 */
package raltalix.videobar.status;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;

public class StatusDiffCallback extends DiffUtil.Callback {
    private final ArrayList<StatusItem> oldItems;
    private final ArrayList<StatusItem> newItems;

    public StatusDiffCallback(final ArrayList<StatusItem> oldItems, final ArrayList<StatusItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final StatusItem oldItem = oldItems.get(oldItemPosition);
        final StatusItem newItem = newItems.get(newItemPosition);
        // Thumbnails are compared by reference, so a video item rebuilt for the same file counts
        // as changed, while image items with null thumbnails compare equal.
        return oldItem.getFile().equals(newItem.getFile()) && (oldItem.getThumbnail() == newItem.getThumbnail());
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final StatusItem oldItem = oldItems.get(oldItemPosition);
        final StatusItem newItem = newItems.get(newItemPosition);
        return oldItem.getType() == newItem.getType() && oldItem.getPath().equals(newItem.getPath());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base implementation returns null, so changed items are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
