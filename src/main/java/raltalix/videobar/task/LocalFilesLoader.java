/*
 * Reads a local directory on a background thread, sorts its files with FileDateComparator, wraps
 * each one as a StatusItem and posts the growing list to MediaAdapter.setItems through the
 * RecyclerView after each file. A missing adapter, a blank or missing path, a non-directory or an
 * empty listing ends the scan without posting anything. onPostExecute still calls the callback
 * unless the task is cancelled.
 */
package raltalix.videobar.task;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import raltalix.videobar.adapter.MediaAdapter;
import raltalix.videobar.fragment.WhatsAppStatusFragment;
import raltalix.videobar.listeners.LoadCallback;
import raltalix.videobar.status.FileDateComparator;
import raltalix.videobar.status.MediaUtils;
import raltalix.videobar.status.StatusItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class LocalFilesLoader extends AsyncTask<Void, Void, Void> {
    private final AtomicReference<RecyclerView> recyclerViewRef = new AtomicReference<>();
    private final LoadCallback callback;
    private final MediaAdapter adapter;
    private final String path;

    public LocalFilesLoader(final String path,
                            final MediaAdapter adapter,
                            final RecyclerView recyclerView,
                            final LoadCallback callback) {
        this.path = path;
        this.adapter = adapter;
        this.recyclerViewRef.set(recyclerView);
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(final Void... voids) {
        if (adapter == null) {
            return null;
        }
        File dir = null;
        if (path != null && !path.trim().isEmpty()) {
            dir = new File(path);
        }
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        final File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return null;
        }
        try {
            // A failing comparator leaves the files in listFiles order instead of stopping the
            // load.
            Arrays.sort(files, new FileDateComparator());
        } catch (final Exception ignored) {
        }
        // Read once and used for every file, so the view must be non-null whenever the directory
        // has files.
        final RecyclerView recyclerView = recyclerViewRef.get();
        final ArrayList<StatusItem> tempList = new ArrayList<>();
        for (final File file : files) {
            final StatusItem item = new StatusItem(file, MediaUtils.getMediaType(file));
            synchronized (tempList) {
                tempList.add(item);
            }
            // A post is skipped only when the view is computing layout and the scrolling flag is
            // set at the same time; the next file's post then carries the skipped item as well.
            if (!recyclerView.isComputingLayout() || !WhatsAppStatusFragment.scrolling) {
                // Every post hands over the same growing tempList, so each setItems sees all the
                // files added so far; the lock keeps it unchanged while setItems reads it.
                recyclerView.post(() -> {
                    synchronized (tempList) {
                        adapter.setItems(tempList);
                    }
                });
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        // The callback is optional and runs on the UI thread.
        if (callback != null) {
            callback.onLoadFinished();
        }
    }
}
