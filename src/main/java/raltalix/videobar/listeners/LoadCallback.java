/*
 * Single no-argument callback that signals a local files load has completed.
 */
package raltalix.videobar.listeners;

/**
 * Told by LocalFilesLoader when a load has finished.
 */
public interface LoadCallback {
    void onLoadFinished();
}
