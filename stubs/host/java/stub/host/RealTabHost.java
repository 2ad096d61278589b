/*
 * Part of the Robolectric host: Robolectric's own TabHost and TabSpec shadows keep tabs in a list and never adds
 * their indicator views, which HomeActivity touches. These shadows implement nothing of their own, so the
 * platform's TabHost runs as it does on a device. robolectric.properties names it.
 */
package stub.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tabs are the platform's too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
