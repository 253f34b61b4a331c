package raltalix.videobar.task;

import android.os.AsyncTask;
import android.util.Log;

import raltalix.videobar.VideezeApp;
import raltalix.videobar.listeners.ItemsListener;
import raltalix.videobar.status.RemoteVideoItem;
import raltalix.videobar.status.StatusUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request is assembled once in the constructor. Each result goes to the callback on the UI
 * thread, together with forceRefresh.
 */
public class RemoteVideosLoader extends AsyncTask<String, Void, ArrayList<RemoteVideoItem>> {
    private final ItemsListener callback;
    private final OkHttpClient client;
    private final Request.Builder request;
    private final boolean forceRefresh;
    private Response response = null;

    public RemoteVideosLoader(final ItemsListener callback, final boolean forceRefresh) {
        this.callback = callback;
        // Create http client
        client = new OkHttpClient();
        // Create http request
        final Request.Builder builder = new Request.Builder();
        // BASE_URL is prefixed unchanged, so it must end with "/" or the file name runs into the
        // last path segment.
        builder.url(String.format("%swa_status.php", StatusUtils.BASE_URL));
        final FormBody.Builder body = new FormBody.Builder();
        // prefValues must hold at least four entries; indices 0–3 hold did, uid, lcl and tzn.
        body.add("uid", VideezeApp.prefValues[1]);
        body.add("did", VideezeApp.prefValues[0]);
        body.add("lcl", VideezeApp.prefValues[2]);
        body.add("tzn", VideezeApp.prefValues[3]);
        // "1" is sent only for a forced refresh; the same flag reaches onItemsLoaded.
        body.add("nit", forceRefresh ? "1" : "0");
        builder.post(body.build());
        builder.header("pkg", StatusUtils.PACKAGE_NAME);
        request = builder;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param strings The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected ArrayList<RemoteVideoItem> doInBackground(final String... strings) {
        // Stays null unless the response check below passes, so listeners get null (not an empty
        // list) on failure.
        ArrayList<RemoteVideoItem> videoItems = null;
        // try to close the previous call
        try {
            if (response != null) {
                response.close();
            }
        } catch (final Exception ignored) {
        }
        try { // Execute the call and get the response.
            response = client.newCall(request.build()).execute();
            final ResponseBody responseBody = response.body();
            if (response.code() == 200 && responseBody != null) { // response successful
                final String jsonResponse = responseBody.string();
                final JSONArray jsonArray = new JSONArray(jsonResponse);
                // If parsing fails partway through, the exception is logged and the items parsed
                // so far are still returned.
                videoItems = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    videoItems.add(new RemoteVideoItem(
                            jsonObject.getString("video"),
                            jsonObject.getString("thumb"),
                            (float) jsonObject.getDouble("length"),
                            jsonObject.getInt("width") - 1707));
                }
                responseBody.close();
            }
        } catch (final Exception e) {
            Log.e("VIDEEZE_APP", "", e);
        }
        // Closes the call whether or not the body was read.
        if (response != null) {
            response.close();
        }
        return videoItems;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     *
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param remoteVideoItems The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(final ArrayList<RemoteVideoItem> remoteVideoItems) {
        if (callback == null) {
            return;
        }
        callback.onItemsLoaded(remoteVideoItems, forceRefresh);
    }
}
