/*
 * A picked photo whose identity is its path alone: equals and hashCode compare only path, so two
 * items for the same file match in list lookups. getFileName returns the path from its last slash
 * on, slash included, e.g. "/sdcard/a.jpg" gives "/a.jpg", and null when there is no path or no
 * slash.
 */
package com.evrodor.module.base.photopicker;

import java.io.Serializable;

public class PhotoItem extends BaseMedia implements Serializable {

    private static final long serialVersionUID = -4980060225442291018L;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItem item = (PhotoItem) o;

        return path.equals(item.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public String getFileName(){
        if (path == null){
            return null;
        }
        int index = path.lastIndexOf("/");
        if (index >= 0){
            return path.substring(index);
        }
        return  null;
    }
}
