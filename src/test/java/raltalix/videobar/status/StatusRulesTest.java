/*
 * Checks two rules under Robolectric without starting the app. The first is which StatusType
 * MediaUtils gives for a file's extension. The second is the name an item is saved under: a fixed
 * prefix, the SHA-256 hex of the source path or URL, and an extension.
 */
package raltalix.videobar.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {
    @Test
    public void mediaTypeFollowsTheExtensionCaseSensitively() {
        String[] images = {"a.jpg", "a.jpeg", "a.png"}, videos = {"a.mp4", "a.avi", "a.mkv", "a.3gp"};
        for (String name : images) {
            assertEquals(StatusType.TYPE_IMAGE, MediaUtils.getMediaType(new File(name)));
        }
        for (String name : videos) {
            assertEquals(StatusType.TYPE_VIDEO, MediaUtils.getMediaType(new File(name)));
        }
        assertEquals(StatusType.TYPE_ANIMATION, MediaUtils.getMediaType(new File("a.gif")));
        // Extensions match case-sensitively, so upper-case JPG gives null, just as an unknown
        // extension does.
        assertNull(MediaUtils.getMediaType(new File("a.JPG")));
        assertNull(MediaUtils.getMediaType(new File("a.txt")));
    }

    @Test
    public void savedNameIsTheSha256OfThePathWithTheStatusExtensionOrTheTypes() {
        // This is the well-known SHA-256 of "abc", as 64 lowercase hex digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StatusUtils.sha256Hex("abc"));
        // The shared digest is reset after each hash, so the same input gives the same name again.
        assertEquals(StatusUtils.sha256Hex("abc"), StatusUtils.sha256Hex("abc"));
        String status = "/sdcard/WhatsApp/Media/.Statuses/x.jpeg";
        // Under the statuses folder the name keeps the file's own extension, here ".jpeg".
        assertEquals("jdoe_videeze_" + StatusUtils.sha256Hex(status) + ".jpeg", new StatusItem(new File(status), StatusType.TYPE_IMAGE).getFileName());
        String other = "/sdcard/Download/x.jpeg";
        // For this path the extension follows the type, not the file: a .jpeg with TYPE_ANIMATION
        // gets ".gif".
        assertEquals("jdoe_videeze_" + StatusUtils.sha256Hex(other) + ".gif", new StatusItem(new File(other), StatusType.TYPE_ANIMATION).getFileName());
        // A remote video hashes its URL and gets ".mp4".
        assertEquals("jdoe_videeze_" + StatusUtils.sha256Hex("http://h/v") + ".mp4", new RemoteVideoItem("http://h/v", "t", 0, 0).getFileName());
    }
}
