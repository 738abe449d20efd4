/*
 * Parcelable holder for a photo's id, caption text and image path, written as three strings and
 * read back in the same order.
 */
package com.evrodor.yeemiao.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的照片
 */
public class PhotoBase implements Parcelable {
    public static final Parcelable.Creator<PhotoBase> CREATOR = new Parcelable.Creator<PhotoBase>() {
        @Override
        public PhotoBase createFromParcel(Parcel in) {
            return readFromParcel(in, new PhotoBase());
        }

        @Override
        public PhotoBase[] newArray(int size) {
            return new PhotoBase[size];
        }
    };
    public String id;
    public String text;
    public String imgPath;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(imgPath);
    }

    /**
     * Used by the CREATOR of both this class and Photo so each fills its own instance. It returns
     * null if either argument is null. The reads must follow the writeToParcel order of id, text
     * and imgPath, or the fields are swapped.
     */
    public static <T extends PhotoBase> T readFromParcel(Parcel parcel, T o) {
        if (o == null || parcel == null) return null;
        o.id = parcel.readString();
        o.text = parcel.readString();
        o.imgPath = parcel.readString();
        return o;
    }
}
