/*
 * Holds a snapshot of the account's name, code, avatar, user type and member flag for the header
 * row.
 */
package com.evrodor.module.more.entity;

public class UserInfoItem {
    public String name;
    public String code;
    public String avatarUrl;
    public int userType;
    public boolean isMember;
}
