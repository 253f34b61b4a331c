/*
 * Display item for a local status file, tagged with its StatusType. Video items decode a small
 * thumbnail when constructed, and the save file name is derived from a hash of the absolute path.
 */
package raltalix.videobar.status;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import raltalix.videobar.listeners.DisplayItem;

import java.io.File;

public final class StatusItem implements DisplayItem {
    /**
     * Stays -1 until setPosition assigns an index.
     */
    private int position = -1;
    private final File file;
    private final StatusType type;
    private final Bitmap thumbnail;

    public StatusItem(File file, StatusType type) {
        if (type == StatusType.TYPE_VIDEO) {
            // Decodes from the file synchronously at MICRO_KIND size, so each video costs a decode
            // at construction, and the result may be null.
            this.thumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        } else {
            this.thumbnail = null;
        }
        this.file = file;
        this.type = type;
    }

    @Override
    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final String getFileName() {
        String path = this.getPath();
        StringBuilder builder = new StringBuilder().append("jdoe_videeze_").append(StatusUtils.sha256Hex(path));
        String extension;
        // Files under a Media/.Statuses path keep their own extension, so .../abc.jpeg gives
        // jdoe_videeze_<hash>.jpeg; other paths get an extension by type, with .jpg for images.
        if (path.contains("Media/.Statuses")) {
            extension = path.substring(path.lastIndexOf('.'));
        } else {
            extension = this.type == StatusType.TYPE_VIDEO ? ".mp4" : (this.type == StatusType.TYPE_ANIMATION ? ".gif" : ".jpg");
        }
        return builder.append(extension).toString();
    }

    @Override
    public final String getPath() {
        return this.file.getAbsolutePath();
    }

    public final File getFile() {
        return this.file;
    }

    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public final StatusType getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        return this.file.getAbsolutePath().hashCode() | this.type.hashCode();
    }

    @Override
    public String toString() {
        return "[" + this.file.getName() + ", " + this.file.getPath() + ", " + this.type + "]";
    }
}
