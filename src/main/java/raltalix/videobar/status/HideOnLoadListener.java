/*
 * Glide request listener that hides the holder's progress bar whether an image load succeeds or
 * fails.
 */
package raltalix.videobar.status;

import android.view.View;

import raltalix.videobar.adapter.VideoAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class HideOnLoadListener<T> implements RequestListener<T> {
    private final VideoAdapter.VideoViewHolder holder;

    public HideOnLoadListener(final VideoAdapter.VideoViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        // Returning false lets Glide carry on with its usual handling, setting the resource or the
        // error drawable on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
