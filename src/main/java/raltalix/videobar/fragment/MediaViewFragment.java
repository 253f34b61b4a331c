/*
 * Shows one media item full screen: a video plays through an ExoPlayer instance in a PlayerView,
 * and an image or GIF loads through Glide into a PhotoView. newInstance sets the item, the video
 * flag and a download/share click handler directly on a retained instance, and stores the Main in
 * a static reference. For videos, onCreateView builds and prepares the player and seeks to any
 * saved position; onViewCreated then decides which view is visible. The player is released in
 * onPause or onStop, depending on API level, and its position is saved; onResume rebuilds the view
 * so that a new player is made. pausePlayer and startPlayer toggle playback.
 */
package raltalix.videobar.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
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

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerView;

import f.a.a.b_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class MediaViewFragment extends Fragment {

    /**
     * Static and shared by all instances, so each newInstance call overwrites the Main it holds.
     */
    private static final AtomicReference<Main> mainRef = new AtomicReference<>();

    /**
     * One meter shared by every instance and passed both to the player builder and to the data
     * source factory.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private PlayerView playerView;
    private PhotoView photoView;
    private SimpleExoPlayer player;
    private DisplayItem mediaItem;
    /**
     * playbackWindow and playbackPosition are saved by releasePlayer and applied by seekTo in
     * onCreateView, so a rebuilt player resumes where the old one stopped; both start at the
     * beginning.
     */
    private int playbackWindow = 0;
    private long playbackPosition = 0L;
    /**
     * Defaults to true, so any item that is not a StatusItem is treated as a video.
     */
    private boolean isVideo = true;
    private Context context;
    private View.OnClickListener clickListener;
    private ProgressBar progressBar;

    @SuppressLint("InlinedApi")
    public static MediaViewFragment newInstance(final Main main, final DisplayItem mediaItem) {
        mainRef.set(main);
        MediaViewFragment fragment = new MediaViewFragment();
        // These fields are set directly, not through arguments, so they exist only on this
        // instance, which is retained so that a recreated activity gets it back.
        fragment.setRetainInstance(true);
        fragment.mediaItem = mediaItem;
        if (mediaItem instanceof StatusItem) {
            fragment.isVideo = ((StatusItem) mediaItem).getType() == StatusType.TYPE_VIDEO;
        }
        fragment.clickListener = view -> {
            final Context context = fragment.getFragmentContext();
            // The share button's id selects sharing; a click on any other view, such as the
            // download button, saves.
            final boolean share = view.getId() == R.id.shrVid;
            if (b_2.a(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The context comes from getFragmentContext, which is set in onCreateView; the
                // buttons are wired up there, so it is already set when a click arrives.
                StatusUtils.saveStatus(main, context, mediaItem.getPath(), share);
            } else {
                // This stores the path on PlayerActivity, not Main. The Activity used is the
                // context if it is one, else getActivity().
                PlayerActivity.pendingUrl = mediaItem.getPath();
                b_2.a((Activity) (context instanceof Activity ? context : fragment.getActivity()),
                        context.getString(R.string.write_file),
                        share ? 717 :171, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        };
        return fragment;
    }

    private void releasePlayer() {
        if (player == null) { return; }
        // Position and window are read before release so that onCreateView can seek a new player
        // back to them; nulling player makes the null checks and onResume see it is gone.
        playbackPosition = player.getCurrentPosition();
        playbackWindow = player.getCurrentWindowIndex();
        player.release();
        player = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause releases the player only when Util.SDK_INT is 23 or less, and onStop only when it is above 23, so
        // exactly one of them releases.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A video whose player was released while its view stayed gets a new view, and with it
        // a new player at the saved position.
        if (isVideo && player == null && getView() != null) {
            // Detaching and then reattaching makes the fragment recreate its view, which runs
            // onCreateView and onViewCreated again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers getContext(), then getActivity(), then the inflater's context.
        context = getContext() == null ? getActivity() == null ? inflater.getContext() : getActivity(): getContext();
        final View view = inflater.inflate(R.layout.fragment_video_view, container, false);
        playerView = view.findViewById(R.id.video_frame);
        progressBar = view.findViewById(R.id.loading);
        photoView = view.findViewById(R.id.photo_view);
        final View downloadButton = view.findViewById(R.id.dldVid);
        final View shareButton = view.findViewById(R.id.shrVid);
        // Both buttons share one listener, which tells them apart by view id.
        downloadButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        // Images never build a player, so player stays null and releasePlayer, pausePlayer and
        // startPlayer return at once.
        if (!isVideo) {
            return view;
        }
        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory())).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();
        // prepare is called with resetPosition true and resetState false; the seekTo below then
        // moves to the saved window and position.
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, StatusUtils.userAgent, bandwidthMeter))
                        .createMediaSource(Uri.parse(mediaItem.getPath())), true, false);
        // Playback does not start by itself; startPlayer turns it on.
        player.setPlayWhenReady(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (progressBar == null) { return; }
                // The spinner shows only in STATE_BUFFERING and is hidden in every other state.
                progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }
        });
        player.seekTo(playbackWindow, playbackPosition);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mediaItem is set only in newInstance; without it the view stays exactly as inflated.
        if (mediaItem == null) { return; }
        if (isVideo) {
            if (photoView != null) {
                photoView.setVisibility(View.GONE);
            }
            if (playerView != null) {
                // onViewCreated runs after onCreateView, so the player built there is already set
                // here.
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
            RequestManager requests = Glide.with(photoView);
            final CircularProgressDrawable circularProgressDrawable =
                    new CircularProgressDrawable(context);
            circularProgressDrawable.setCenterRadius(70F);
            circularProgressDrawable.setStrokeWidth(10F);
            circularProgressDrawable.setColorSchemeColors(new int[]{0xFFFFAA22});
            circularProgressDrawable.start();
            // This cast holds because isVideo is set to false only for a StatusItem.
            final File file = ((StatusItem)mediaItem).getFile();
            RequestBuilder builder;
            // Files whose names end in .gif are loaded as GIFs; all others use the default load.
            if (file.getName().endsWith(".gif")) {
                builder = requests.asGif();
                builder.load(file);
            } else {
                builder = requests.load(file);
            }
            // The spinning drawable shows while Glide loads, and ic_error replaces it if loading
            // fails.
            builder.apply(new RequestOptions().placeholder(circularProgressDrawable).error(R.drawable.ic_error))
                   .into(photoView);
        }
    }

    public Context getFragmentContext() {
        return context;
    }

    public void pausePlayer() {
        if(player == null) { return; }
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    public void startPlayer() {
        if(player == null) { return; }
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }
}
