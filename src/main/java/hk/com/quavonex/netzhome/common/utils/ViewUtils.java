/*
 * Checks whether a point lies inside a view's layout bounds shifted by its current translation,
 * edges included.
 */
package hk.com.quavonex.netzhome.common.utils;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils {

    public static boolean hitTest(View view, int x, int y) {
        // Adding 0.5 before the cast rounds positive translations up from halves, e.g. 2.6 becomes
        // 3.
        int tx = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int ty = (int) (ViewCompat.getTranslationY(view) + 0.5f);
        int left = view.getLeft() + tx;
        int right = view.getRight() + tx;
        int top = view.getTop() + ty;
        int bottom = view.getBottom() + ty;

        return x >= left && x <= right && y >= top && y <= bottom;

    }
}
