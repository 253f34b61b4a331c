package raltalix.videobar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import raltalix.videobar.Main;
import raltalix.videobar.PlayerActivity;
import raltalix.videobar.listeners.DisplayItem;
import raltalix.videobar.play.R;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.StatusType;
import raltalix.videobar.status.StatusUtils;

import b.b.b.a.A;
import b.b.b.a.J;
import b.b.b.a.U.c_2;
import b.b.b.a.V.q;
import b.b.b.a.W.G;
import b.b.b.a.i;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerView;

import f.a.a.b_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shows one DisplayItem. Videos go to the player and image StatusItems go to the photo view, with
 * download and share buttons for both.
 */
public class MediaViewFragment extends Fragment {

    /**
     * Each newInstance call overwrites this, so it holds the Main passed most recently.
     */
    private static final AtomicReference<Main> mainRef = new AtomicReference<>();

    private static final b.b.b.a.V.o bandwidthMeter = new b.b.b.a.V.o();
    private PlayerView playerView;
    private PhotoView photoView;
    private J player;
    private DisplayItem mediaItem;
    private int playbackWindow = 0;
    private long playbackPosition = 0L;
    /**
     * Defaults to true, so any item that is not a StatusItem is treated as a video.
     */
    private boolean isVideo = true;
    private Context context;
    private View.OnClickListener shareClickListener;
    private ProgressBar progressBar;

    @SuppressLint("InlinedApi")
    public static MediaViewFragment newInstance(final Main main, final DisplayItem mediaItem) {
        mainRef.set(main);
        MediaViewFragment fragment = new MediaViewFragment();
        // These fields are set directly, not through arguments, so they exist only on this
        // instance.
        fragment.mediaItem = mediaItem;
        if (mediaItem instanceof StatusItem) {
            fragment.isVideo = ((StatusItem) mediaItem).getType() == StatusType.TYPE_VIDEO;
        }
        fragment.shareClickListener = view -> {
            // The context is filled in onCreateView, where this listener is also attached, so it
            // is set before any click.
            final Context context = fragment.getFragmentContext();
            // Both buttons use this listener, and share is true only for the shrVid button.
            final boolean share = view.getId() == R.id.shrVid;
            if (b_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                StatusUtils.saveStatus(main, context, mediaItem.getPath(), share);
            } else {
                // This stores the path on PlayerActivity, not Main. The Activity used is the
                // context if it is one, else d().
                PlayerActivity.pendingUrl = mediaItem.getPath();
                b_2.a((Activity) (context instanceof Activity ? context : fragment.d()),
                        context.getString(R.string.write_file),
                        share ? 717 :171, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        };
        return fragment;
    }

    private void releasePlayer() {
        if (player == null) { return; }
        // Saves position and window before release so the next onCreateView can restore them.
        // Nulling player turns repeat calls, pausePlayer and startPlayer into no-ops.
        playbackPosition = player.Q();
        playbackWindow = player.O();
        player.b();
        player = null;
    }

    @Override
    public void P() {
        super.P();
        // P releases the player only when G.a is 23 or less, and S only when it is above 23, so
        // exactly one of them releases.
        if (G.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void S() {
        super.S();
        if (G.a > 23) {
            releasePlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers k(), then d(), then the inflater's context.
        context = k() == null ? d() == null ? inflater.getContext() : d(): k();
        final View view = inflater.inflate(R.layout.fragment_video_view, container, false);
        playerView = view.findViewById(R.id.video_frame);
        progressBar = view.findViewById(R.id.loading);
        photoView = view.findViewById(R.id.photo_view);
        final View dldButton = view.findViewById(R.id.dldVid);
        final View shrButton = view.findViewById(R.id.shrVid);
        dldButton.setOnClickListener(shareClickListener);
        shrButton.setOnClickListener(shareClickListener);
        // Images return here, so player stays null for them.
        if (!isVideo) {
            return view;
        }
        player = b.b.b.a.l.a(context, new i(context), new c_2(new b.b.b.a.U.a_2.a_3(bandwidthMeter)), new b.b.b.a.g());
        player.a(new b.b.b.a.S.o.b_2(new q(context, StatusUtils.currentStatus, bandwidthMeter))
                        .a(Uri.parse(mediaItem.getPath())), true, false);
        player.a(false);
        player.a(new A.b_2() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                if (progressBar == null) { return; }
                progressBar.setVisibility(playbackState == 2 ? View.VISIBLE : View.GONE);
            }
        });
        // Restores the window and position kept by releasePlayer, both 0 on first creation.
        player.a(playbackWindow, playbackPosition);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mediaItem == null) { return; }
        if (isVideo) {
            if (photoView != null) {
                photoView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                playerView.setPlayer(player);
            }
        } else {
            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (photoView == null) { return; }
            photoView.setVisibility(View.VISIBLE);
            b.a.a.k requests = b.a.a.c_2.a(photoView);
            final CircularProgressDrawable circularProgressDrawable =
                    new CircularProgressDrawable(context);
            circularProgressDrawable.b(70F);
            circularProgressDrawable.d(10F);
            circularProgressDrawable.a(new int[]{-21982});
            circularProgressDrawable.start();
            // This cast holds because isVideo is false only for a StatusItem.
            final File file = ((StatusItem)mediaItem).getFile();
            b.a.a.j builder;
            // The check is case-sensitive, so a ".GIF" name takes the other request.
            if (file.getName().endsWith(".gif")) {
                builder = requests.d();
                builder.a(file);
            } else {
                builder = requests.a(file);
            }
            builder.a(new b.a.a.r.f_2().a(circularProgressDrawable).a(R.drawable.ic_error))
                   .a(photoView);
        }
    }

    public Context getFragmentContext() {
        return context;
    }

    public void pausePlayer() {
        if(player == null) { return; }
        player.a(false);
        player.v();
    }

    public void startPlayer() {
        if(player == null) { return; }
        player.a(true);
        player.v();
    }
}
