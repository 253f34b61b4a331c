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

/**
 * The README's start command, not part of the test run: Robolectric starts VideezeApp and Main as
 * Android would, then this prints what shows and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Main main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
            if (fragment(main, i) instanceof BaseVideoFragment) {
                RecyclerView list = ((BaseVideoFragment) fragment(main, i)).getRecyclerView();
                System.out.println("  items: " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()));
            }
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start.png");
    }
}
