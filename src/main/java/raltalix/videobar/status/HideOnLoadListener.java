package raltalix.videobar.status;

import android.view.View;

import raltalix.videobar.adapter.VideoAdapter;

import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.n.q;

/**
 * Hides the holder's progress bar in both callbacks, whether the load failed or produced a
 * resource. Both return false.
 */
public class HideOnLoadListener<T> implements b.a.a.r.e_2<T> {
    private final VideoAdapter.VideoViewHolder holder;

    public HideOnLoadListener(final VideoAdapter.VideoViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean a(q e, Object model, b.a.a.r.j.h<T> target, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean a(T resource, Object model, b.a.a.r.j.h<T> target, a_2 dataSource, boolean isFirstResource) {
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
