/*
 * Orders files newest first by last-modified time: a file changed at 200 sorts before one changed
 * at 100, because f2 minus f1 is positive and yields 1.
 */
package raltalix.videobar.status;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileDateComparator implements Comparator<File>, Serializable {
    @Override
    public int compare(final File f1, final File f2) {
        long result = f2.lastModified() - f1.lastModified();
        if (result < 0) {
            return -1;
        } else if (result == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
