package raltalix.videobar.status;

import java.util.ArrayList;

/**
 * Items are the same when type and path match. Their contents match when the File is equal and the
 * thumbnail is the same Bitmap.
 */
public class StatusDiffCallback extends a.b.h.f.c_2.b_2 {
    private final ArrayList<StatusItem> oldItems;
    private final ArrayList<StatusItem> newItems;

    public StatusDiffCallback(final ArrayList<StatusItem> oldItems, final ArrayList<StatusItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int a() {
        return newItems.size();
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        final StatusItem oldItem = oldItems.get(oldItemPosition);
        final StatusItem newItem = newItems.get(newItemPosition);
        // Thumbnails compare by reference. Two video items built from one file each decode their
        // own Bitmap and never match; items with no thumbnail (null) always do.
        return oldItem.getFile().equals(newItem.getFile()) && (oldItem.getThumbnail() == newItem.getThumbnail());
    }

    @Override
    public int b() {
        return oldItems.size();
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        final StatusItem oldItem = oldItems.get(oldItemPosition);
        final StatusItem newItem = newItems.get(newItemPosition);
        return oldItem.getType() == newItem.getType() && oldItem.getPath().equals(newItem.getPath());
    }

    @Override
    public Object c(int oldItemPosition, int newItemPosition) {
        return super.c(oldItemPosition, newItemPosition);
    }
}
