/*
 * Tells a page request made by loadPage (lazy) from one started by a pull refresh (pull).
 */
package com.evrodor.common.widget.list;

public enum LoadType {
    lazy, pull
}
