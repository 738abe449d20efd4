/*
 * Names one album resource by a type code and its URL.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class GrowAlbum implements Serializable {
	
	private static final long serialVersionUID = -5325649218657837856L;

	public int type;
	
	public String resUrl;
	

}
