package com.evrodor.photopicker;

import java.io.Serializable;

/**
 * Shared fields of photos and photo folders; serializable so picked lists travel in Intent
 * extras.
 */
public class PhotoBase implements Serializable {
	public String id;
	public String text;
	public String imgPath;
}
