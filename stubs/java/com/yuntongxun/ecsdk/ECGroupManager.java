/* Stand-in for the Yuntongxun ECSDK's ECGroupManager (not served): group membership kept in memory for
 * this process (group id -> member user ids); every call answers with error code 200 on the main looper. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ECGroupManager {

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    public interface OnQuitGroupListener {
        void onQuitGroupComplete(ECError error, String groupId);
    }

    public interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    private final HashMap<String, Set<String>> members = new HashMap<String, Set<String>>();

    ECGroupManager() {
    }

    boolean isMember(String groupId, String userId) {
        Set<String> set = members.get(groupId);
        return set != null && set.contains(userId);
    }

    /**
     * Any group id is joined at once, even one that was never created, and the declare text is
     * ignored; the real SDK asks the server, which can refuse the request or hold it for approval.
     */
    public void joinGroup(final String groupId, String declare, final OnJoinGroupListener listener) {
        Set<String> set = members.get(groupId);
        if (set == null) {
            set = new HashSet<String>();
            members.put(groupId, set);
        }
        if (ECDevice.userId != null) {
            set.add(ECDevice.userId);
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJoinGroupComplete(new ECError(200, ""), groupId);
                }
            }
        });
    }

    public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
        Set<String> set = members.get(groupId);
        if (set != null) {
            set.remove(ECDevice.userId);
        }
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQuitGroupComplete(new ECError(200, ""), groupId);
                }
            }
        });
    }

    public void getGroupDetail(String groupId, final OnGetGroupDetailListener listener) {
        Set<String> set = members.get(groupId);
        final ECGroup group = new ECGroup(groupId, set == null ? 0 : set.size());
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGroupDetailComplete(new ECError(200, ""), group);
                }
            }
        });
    }
}
