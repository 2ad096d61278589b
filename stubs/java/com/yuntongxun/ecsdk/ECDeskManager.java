/* Stand-in for the Yuntongxun ECSDK's ECDeskManager (not served): only handed out by
 * ECDevice.getECDeskManager; the app calls nothing on it. */
package com.yuntongxun.ecsdk;

public class ECDeskManager {

    ECDeskManager() {
    }
}
