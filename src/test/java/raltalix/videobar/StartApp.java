/*
 * Runs the app once under Robolectric and reports what it shows. Main starts through the shared
 * test base, and the run blocks until the first tab's feed has items whose spinners are gone. It
 * then prints every tab's title, with an item count for the video-list tabs, and last draws the
 * window into a PNG. Waiting first matters, since counting or drawing earlier would catch an empty
 * or half-loaded feed.
 */
package raltalix.videobar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import raltalix.videobar.fragment.BaseVideoFragment;
import raltalix.videobar.play.R;

import java.io.FileOutputStream;
import java.util.stream.IntStream;

/**
 * The README's start command, not part of the test run: Robolectric starts VideezeApp and Main as
 * Android would, with the app pointed at the media server stand-in, then this prints what shows and
 * saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("media server stand-in at " + SERVER.baseUrl());
        Main main = startMain();
        // Tab 0 must hold a BaseVideoFragment; any other fragment there makes this cast throw
        // before anything is printed.
        RecyclerView feed = ((BaseVideoFragment) fragment(main, 0)).getRecyclerView();
        // Waits for the feed and its thumbnails: each shown item hides its spinner once loaded.
        waitFor(() -> feed.getChildCount() > 0 && IntStream.range(0, feed.getChildCount())
                .allMatch(i -> feed.getChildAt(i).findViewById(R.id.pbLoading).getVisibility() == View.GONE));
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
            if (fragment(main, i) instanceof BaseVideoFragment) {
                RecyclerView list = ((BaseVideoFragment) fragment(main, i)).getRecyclerView();
                // A list whose adapter is not set yet counts as 0 items.
                System.out.println("  items: " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()));
            }
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }
}
