/*
 * Callback through which a batch of loaded remote videos reaches its consumer, along with a clear
 * flag.
 */
package raltalix.videobar.listeners;

import raltalix.videobar.status.RemoteVideoItem;

import java.util.ArrayList;

/**
 * Gets the videos that RemoteVideosLoader loaded; null when the request failed.
 */
public interface ItemsListener {
    void onItemsLoaded(ArrayList<RemoteVideoItem> items, boolean clearItems);
}
