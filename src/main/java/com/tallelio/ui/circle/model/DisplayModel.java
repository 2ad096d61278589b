/*
 * Immutable holder for one opening-screen page, built from nine strings and passed between
 * components as a Parcelable. writeToParcel packs the nine fields into a single string array, and
 * CREATOR unpacks that array by index into the constructor, so both sides depend on one shared
 * field order.
 */
package com.tallelio.ui.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the opening screen (app/coopen_list): its picture, what sharing it sends and what
 * tapping it opens.
 */
public class DisplayModel implements Parcelable {
    private final String is_login;
    private final String img_file;
    private final String desc;
    private final String share_type;
    private final String share_title;
    private final String share_url;
    private final String share_desc;
    private final String open_type;
    private final String open_url;

    public DisplayModel(String is_login, String img_file, String desc, String share_type, String share_title,
                        String share_url, String share_desc, String open_type, String open_url) {
        this.is_login = is_login;
        this.img_file = img_file;
        this.desc = desc;
        this.share_type = share_type;
        this.share_title = share_title;
        this.share_url = share_url;
        this.share_desc = share_desc;
        this.open_type = open_type;
        this.open_url = open_url;
    }

    public String getIsLogin() {
        return is_login;
    }

    public String getImg_file() {
        return img_file;
    }

    public String getShare_type() {
        return share_type;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public String getOpen_type() {
        return open_type;
    }

    @Override
    public int describeContents() {
        // The parcel carries only strings and no file descriptors, so there are no special
        // contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order is the constructor's parameter order; createFromParcel reads f[0] to
        // f[8] back in that same order, so adding or moving a field means changing both places
        // together.
        dest.writeStringArray(new String[]{is_login, img_file, desc, share_type, share_title, share_url,
                share_desc, open_type, open_url});
    }

    public static final Creator<DisplayModel> CREATOR = new Creator<DisplayModel>() {
        @Override
        public DisplayModel createFromParcel(Parcel source) {
            // An array with fewer than nine elements would throw ArrayIndexOutOfBoundsException at
            // the index reads below.
            String[] f = source.createStringArray();
            return new DisplayModel(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
        }

        @Override
        public DisplayModel[] newArray(int size) {
            // Typed array that the platform fills when unparcelling several models.
            return new DisplayModel[size];
        }
    };
}
