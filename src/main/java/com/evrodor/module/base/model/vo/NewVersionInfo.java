/*
 * Plain serializable holder with public fields and no logic; introduce carries HTML markup, so
 * showing it needs HTML rendering.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A newer app version: name, download URL, what it brings (HTML) and whether it must be installed
 * (isForce 1).
 */
public class NewVersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String versionName;
    public String appUrl;
    public String introduce;
    public int isForce;
}
