/*
 * Inflates every file in the layout directory under the app theme and collects each failure rather
 * than stopping at the first. One run therefore reports every broken layout, each with its
 * innermost cause.
 */
package hk.com.quavonex.netzhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inflates every layout of the app (src/main/res/layout), so a missing view class or attribute shows by name. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory, so the test must run from the module
        // folder. list() returns null when the folder is missing, which the next assertion
        // reports.
        String[] files = new File("src/main/res/layout").list();
        assertTrue("no layouts found", files != null && files.length > 0);
        List<String> failures = new ArrayList<>();
        for (String file : files) {
            // Strips the extension to get the resource field name, e.g. "activity_main.xml" gives
            // "activity_main".
            String name = file.substring(0, file.lastIndexOf('.'));
            try {
                // Finds the id through R.layout's field by reflection. A file with no matching
                // field throws NoSuchFieldException, which is recorded like an inflation error.
                // The FrameLayout parent supplies layout params without the view being attached.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        // The message lists every failure, one per line, and shows only when the count is not
        // zero.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
