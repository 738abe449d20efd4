/*
 * Holds one flag saying whether a looked-up item exists.
 */
package com.evrodor.module.base.model.vo;

public class CheckExist {

    public boolean isExist;
}
