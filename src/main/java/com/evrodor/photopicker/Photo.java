/*
 * Holds one picked image. Equality and hash use only imgPath, so two Photo objects for the same
 * file match in list lookups such as contains and remove.
 */
package com.evrodor.photopicker;

/**
 * 照片的数据实体类
 */
public class Photo extends PhotoBase {
	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		Photo p = (Photo) o;
		return imgPath.equals(p.imgPath);
	}

	@Override
	public int hashCode() {
		return imgPath.hashCode();
	}

	/**
	 * Takes the text from the last '/' onward, slash included: "/sdcard/DCIM/a.jpg" gives
	 * "/a.jpg". Returns null when imgPath is null or has no '/'.
	 */
	public String getName() {
		String name = null;
		if (imgPath != null) {
			int i = imgPath.lastIndexOf("/");
			if (i >= 0) {
				name = imgPath.substring(i);
			}
		}
		return name;
	}
}
