/*
 * Defines a Mode enum with two values, Single and Multiple.
 */
package com.evrodor.yeemiao.widget.list;

public class Attributes {

	public enum Mode {
		Single, Multiple
	}
}
