/*
 * Shows one status image full screen with pinch zoom, with a download button and a share button.
 * launch stores the Main activity and the StatusItem in static fields and then starts the
 * activity. onCreate and the callbacks read those fields back, so launch has to run first or the
 * screen stays empty. A button tap saves or shares at once if storage permissions are held.
 * Otherwise it requests them with a code that records which button was tapped, and b turns that
 * code back into the share flag.
 */
package raltalix.videobar;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;
import android.widget.Toast;

import raltalix.videobar.play.R;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.StatusUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.crashlytics.android.Crashlytics;
import com.github.chrisbanes.photoview.PhotoView;

import f.a.a.b_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class ImageActivity extends Activity implements b_2.a_2 {
    /**
     * Static because the Intent carries no extras; launch fills it, and b and the click handler
     * pass it to StatusUtils.saveStatus.
     */
    private static final AtomicReference<Main> mainRef = new AtomicReference<>();

    /**
     * The image to show and save; it stays set after the activity closes until the next launch
     * replaces it.
     */
    private static StatusItem pendingFile = null;

    public static void launch(final Main main, final StatusItem statusItem) {
        mainRef.set(main);
        pendingFile = statusItem;
        main.startActivity(new Intent(main, ImageActivity.class));
    }

    @Override
    public void a(int requestCode) {
        // Only tells the user the permission is needed; nothing is saved.
        Toast.makeText(this, "You need to allow permissions to load WhatsApp statuses!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void b(int requestCode) {
        if (pendingFile == null) {
            return;
        }

        // 717 is the code the click handler uses for the share button, so it maps back to true;
        // 171 (download) gives false.
        StatusUtils.saveStatus(mainRef.get(), this, pendingFile, requestCode == 717);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The base flags dim the bars and hide navigation; from API 16 a wider set also hides the
        // status bar and lays out behind the bars, and from API 19 sticky immersive mode lets a
        // swipe show the bars only briefly.
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(flags);

        // Without a pending item, or when its file is missing or is a directory, the image is not
        // loaded and the buttons get no listeners.
        if (pendingFile == null) {
            return;
        }

        final File file = pendingFile.getFile();

        if (!file.exists() || file.isDirectory()) {
            return;
        }

        final View.OnClickListener clickListener = view -> {
            // One listener serves both buttons, and the view id alone decides share versus
            // download.
            final boolean isShare = view.getId() == R.id.shrVid;
            Crashlytics.setBool("Player:isShare", isShare);

            if (b_2.a(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
            )) {
                StatusUtils.saveStatus(mainRef.get(), this, pendingFile, isShare);
            } else {
                // Both permissions are requested together, with 717 for share and 171 for
                // download, so b can rebuild the flag later.
                b_2.a(
                        this,
                        this.getString(R.string.write_file),
                        isShare ? 717 : 171,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                );
            }
        };

        this.findViewById(R.id.dldVid).setOnClickListener(clickListener);
        this.findViewById(R.id.shrVid).setOnClickListener(clickListener);

        PhotoView imageView = this.findViewById(R.id.fullscreen_content);
        imageView.setSystemUiVisibility(flags);
        final RequestManager glide = Glide.with(imageView);
        final CircularProgressDrawable progressDrawable = new CircularProgressDrawable(this);
        progressDrawable.setCenterRadius(70f);
        progressDrawable.setStrokeWidth(10f);
        progressDrawable.setColorSchemeColors(new int[]{0xFFFFAA22});
        progressDrawable.start();

        // Files ending in .gif go through asGif so they animate; any other file loads as an
        // ordinary image.
        final RequestBuilder thumbnailRequest;
        if (file.getName().endsWith(".gif")) {
            thumbnailRequest = glide.asGif();
            thumbnailRequest.load(file);
        } else {
            thumbnailRequest = glide.load(file);
        }


        // While loading, a spinning orange progress ring of radius 70 is shown; if the load fails,
        // ic_error takes its place.
        thumbnailRequest.apply(new RequestOptions().placeholder(progressDrawable).error(R.drawable.ic_error)).into(imageView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are handed to b_2.a together with this activity, which supplies the a and b
        // callbacks above.
        b_2.a(requestCode, permissions, grantResults, this);
    }
}
