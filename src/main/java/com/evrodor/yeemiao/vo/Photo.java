/*
 * Parcelable photo whose identity is its imgPath: equals and hashCode use only that path, and
 * CREATOR rebuilds a Photo through PhotoBase.readFromParcel.
 */
package com.evrodor.yeemiao.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的照片
 */
public class Photo extends PhotoBase {
    /**
     * Builds a Photo, not a PhotoBase, reading the three strings in the order PhotoBase writes
     * them.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return readFromParcel(in, new Photo());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a PhotoBase or a subclass is never equal to a Photo, even with
        // the same path.
        if (o == null || getClass() != o.getClass()) return false;
        Photo photo = (Photo) o;
        return imgPath.equals(photo.imgPath);
    }

    @Override
    public int hashCode() {
        return imgPath.hashCode();
    }

    /**
     * Returns the path from the last slash onward, keeping the slash: "/a/b.jpg" gives "/b.jpg". A
     * null path or one with no slash gives null.
     */
    public String getName() {
        String name = null;
        if (imgPath != null) {
            int index = imgPath.lastIndexOf("/");
            if (index >= 0) {
                name = imgPath.substring(index);
            }
        }
        return name;
    }

}
