/*
 * Robolectric tests of navigation. They cover the contact tab's buttons and their fallbacks
 * depending on installed or resolvable apps, back handling, and the landscape column count. They
 * also cover the full-screen image viewer with and without a launched status. Installing packages
 * and resolve infos in the shadow package manager switches which intent a button builds. Started
 * activities are read back from the shadow application's queue.
 */
package raltalix.videobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import raltalix.videobar.fragment.BaseVideoFragment;
import raltalix.videobar.play.R;
import raltalix.videobar.status.StatusItem;
import raltalix.videobar.status.StatusType;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {
    /**
     * Makes the package look installed to code that queries the package manager.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(application().getPackageManager()).installPackage(info);
    }

    /**
     * The contact view's children are rows and each row's children are buttons. The result is null
     * when a click starts no activity.
     */
    private static Intent clickAndTakeIntent(ViewGroup contact, int row, int column) {
        ((ViewGroup) contact.getChildAt(row)).getChildAt(column).performClick();
        return shadowOf(application()).getNextStartedActivity();
    }

    @Test
    public void contactButtonsStartTheirIntentsWithTheirFallbacks() {
        ViewGroup contact = (ViewGroup) fragment(startMain(), 2).getView();
        // The SMS button starts nothing until some app resolves the smsto intent.
        assertNull(clickAndTakeIntent(contact, 1, 0));
        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:+15550100123"));
        ShadowPackageManager packages = Shadows.shadowOf(application().getPackageManager());
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new android.content.pm.ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "Sms";
        // Resolution is registered for this exact intent, so the button's intent must match its
        // action and data.
        packages.addResolveInfoForIntent(sms, smsApp);
        sms = clickAndTakeIntent(contact, 1, 0);
        assertEquals("smsto:+15550100123", sms.getDataString());
        assertEquals("Please send me Live TV version", sms.getStringExtra("sms_body"));

        // The email button wraps its mailto intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = clickAndTakeIntent(contact, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@contact.example", email.getData().getSchemeSpecificPart());
        assertEquals("Videeze - Live TV Contact", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without the package installed, the WhatsApp button shows a toast and starts nothing;
        // once it is installed, the intent targets that package.
        assertNull(clickAndTakeIntent(contact, 2, 0));
        assertEquals("WhatsApp not installed!!\r\nSend a text to +15550100123", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        assertEquals("com.whatsapp", clickAndTakeIntent(contact, 2, 0).getPackage());

        Intent web = clickAndTakeIntent(contact, 2, 1);
        assertEquals("https://instagram.com/example.profile", web.getDataString());
        // Without the Instagram app the button opens the https profile with no package; with the
        // app it opens the http "_u" link inside that package.
        assertNull(web.getPackage());
        install("com.instagram.android");
        Intent app = clickAndTakeIntent(contact, 2, 1);
        assertEquals("http://instagram.com/_u/example.profile", app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
    }

    @Test
    public void backScrollsToTheTopThenGoesToTabZero() {
        Main main = startMain();
        RecyclerView list = waitForFeed(main).getRecyclerView();
        list.scrollBy(0, 200);
        // Scrolls 200 px and checks with a 10 px margin that the list really moved.
        assertTrue(list.computeVerticalScrollOffset() > 10);
        main.onBackPressed();
        // The first back press only returns the list toward the top; waitFor allows the scroll to
        // run over several frames.
        waitFor(() -> list.computeVerticalScrollOffset() <= 10);

        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int tab : new int[]{1, 2}) {
            // From tab 1 or tab 2, back moves the pager to tab 0 instead of leaving.
            pager.setCurrentItem(tab, false);
            main.onBackPressed();
            idle();
            assertEquals(0, pager.getCurrentItem());
        }
        // At the top of tab 0 back calls System.exit(0), which would end the test JVM: not run here.
    }

    @Test
    public void rotationGivesTheFeedOneColumnMoreInLandscape() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        // The network is set after buildActivity but before setup, which runs creation, so Main
        // starts online.
        setNetwork(true);
        controller.setup();
        BaseVideoFragment feed = (BaseVideoFragment) fragment(controller.get(), 0);
        waitFor(() -> feed.getRecyclerView().getAdapter() != null);
        for (String orientation : new String[]{"land", "port"}) {
            // "+land" and "+port" change only the orientation qualifier. configurationChange
            // passes the new configuration in, and the span count is read from the fragment held
            // before the change.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            Configuration config = application().getResources().getConfiguration();
            controller.configurationChange(config);
            int columns = ((StaggeredGridLayoutManager) feed.getRecyclerView().getLayoutManager()).getSpanCount();
            assertEquals(orientation.equals("land") ? 3 : 2, columns);
        }
    }

    @Test
    public void imageViewerOpensFullScreenAndShowsAndSharesTheLaunchedStatus() throws Exception {
        // Built without an intent, the viewer hides its action bar, shows no image and leaves the
        // download button without a listener.
        ImageActivity empty = Robolectric.buildActivity(ImageActivity.class).setup().get();
        assertFalse(empty.getActionBar().isShowing());
        assertNull(((ImageView) empty.findViewById(R.id.fullscreen_content)).getDrawable());
        assertFalse(empty.findViewById(R.id.dldVid).hasOnClickListeners());

        File png = new File(writeStatuses(), "b.png");
        // launch only queues an intent; it is taken from the shadow application to build the
        // viewer.
        ImageActivity.launch(startMain(), new StatusItem(png, StatusType.TYPE_IMAGE));
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(application()).getNextStartedActivity()).setup().get();
        ImageView photo = viewer.findViewById(R.id.fullscreen_content);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        viewer.findViewById(R.id.shrVid).performClick();
        // Share without permission asks with code 717. Robolectric does not deliver the answer
        // itself, so the result is passed in by hand after granting.
        assertEquals(717, Shadows.shadowOf(viewer).getLastRequestedPermission().requestCode);
        grantStorage();
        viewer.onRequestPermissionsResult(717, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The granted share saved a copy of b.png under its hashed name before sending.
        assertTrue(savedFile(png.getAbsolutePath(), ".png").isFile());
        assertEquals(Intent.ACTION_SEND, shadowOf(application()).getNextStartedActivity().getAction());
    }
}
