/*
 * Display item for a video fetched by URL, carrying its thumbnail URL, duration and size; position
 * stays -1 until setPosition is called.
 */
package raltalix.videobar.status;

import raltalix.videobar.listeners.DisplayItem;

public class RemoteVideoItem implements DisplayItem {
    private int position = -1;
    private final String url;
    private final String thumbnailUrl;
    private final float duration;
    private final int size;

    public RemoteVideoItem(final String url, final String thumbnailUrl, final float duration, final int size) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.size = size;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    @Override
    public String getFileName() {
        // Hashing the URL gives the same name for the same video on every call, always with an
        // .mp4 suffix.
        return "jdoe_videeze_" + StatusUtils.sha256Hex(url) + ".mp4";
    }

    @Override
    public String getPath() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public long getDuration() {
        // The stored duration is divided by 1.17 and rounded, so a stored 11.7 gives 10.
        return Math.round(duration / 1.17F);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String toString() {
        return "[" + thumbnailUrl + ", " + duration + "]";
    }
}
