/*
 * A directory entry with its display name and matching image count.
 */
package com.evrodor.photopicker;

public class PhotoDir extends PhotoBase {

	// 文件夹名
	public String name;
	// 文件数量
	public int length;

}
