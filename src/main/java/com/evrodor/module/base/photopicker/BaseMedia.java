/*
 * Serializable base record holding an id, a title and a file path, shared by the picker's media
 * types.
 */
package com.evrodor.module.base.photopicker;

import java.io.Serializable;

public class BaseMedia implements Serializable {
    private static final long serialVersionUID = 5622523322971668833L;
    public String id;
    public String title;
    public String path;
}
