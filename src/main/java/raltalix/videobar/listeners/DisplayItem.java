/*
 * Gives each shown item a position, a file name and a path.
 */
package raltalix.videobar.listeners;

/**
 * An item that the lists show and the player pages over.
 */
public interface DisplayItem {
    int getPosition();

    String getFileName();

    String getPath();
}
