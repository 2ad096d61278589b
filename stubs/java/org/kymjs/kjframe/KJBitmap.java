/* Stand-in for KJFrame's KJBitmap (not served): shows an image URL in an ImageView by handing it to
 * Universal Image Loader, which the app sets up in AppContext. */
package org.kymjs.kjframe;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class KJBitmap {

    public KJBitmap() {
    }

    public void display(ImageView imageView, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView);
    }
}
