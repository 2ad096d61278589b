/* Stand-in for the Yuntongxun ECSDK's ECGroup (not served): a group's id and its member count. */
package com.yuntongxun.ecsdk.im;

public class ECGroup {

    private final String groupId;
    private final int count;

    public ECGroup(String groupId, int count) {
        this.groupId = groupId;
        this.count = count;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getCount() {
        return count;
    }
}
