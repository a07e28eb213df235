/*
 * Static lookup helper for tests; the private constructor prevents instances.
 */
package common.UI.My;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** Finds views in dialogs built in code. */
final class CMyJobsTestViews {
    private CMyJobsTestViews() {
    }

    /**
     * Pre-order search: v is checked first, then each child in index order, returning the first
     * ListView found or null.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
