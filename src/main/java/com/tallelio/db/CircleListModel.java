/*
 * Plain holder of one circle topic row's display strings, all public and set by the constructor,
 * plus a private play flag.
 */
package com.tallelio.db;

/**
 * One row of a circle topic list as the list shows it, with whether its voice clip is playing.
 * Kept in memory only.
 */
public class CircleListModel {
    public String profileImageUrl;
    public String time;
    public String viewCount;
    public String imageUrl;
    public String likeCount;
    public String content;
    public String title;
    public String voiceUrl;
    /**
     * Whether this row's voice clip is playing; false until setIsPaly(true) is called.
     */
    private boolean isPaly;

    public CircleListModel(String profileImageUrl, String time, String viewCount, String imageUrl,
                           String likeCount, String content, String title, String voiceUrl) {
        this.profileImageUrl = profileImageUrl;
        this.time = time;
        this.viewCount = viewCount;
        this.imageUrl = imageUrl;
        this.likeCount = likeCount;
        this.content = content;
        this.title = title;
        this.voiceUrl = voiceUrl;
    }

    public boolean isPaly() {
        return isPaly;
    }

    public void setIsPaly(boolean isPaly) {
        this.isPaly = isPaly;
    }
}
