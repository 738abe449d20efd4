/*
 * Public-field holder pairing a menu code with its menu name.
 */
package com.evrodor.module.base.model.vo;

public class Function {

    public String menuCode;
    public String menuName;

}
