/* Stand-in for the Tencent live video SDK's ITXLivePlayListener (not served): play events and net status. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
