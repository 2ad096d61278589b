/* Stand-in for multi-image-selector's MultiImageSelector (not served): starts MultiImageSelectorActivity for
 * a result; the picked paths come back in the extra "select_result" (ArrayList<String>). */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    private ArrayList<String> originList;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Paths shown as already picked. */
    public MultiImageSelector origin(ArrayList<String> images) {
        originList = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        if (originList != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, originList);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
