/*
 * Pairs an evaluation item's id and name with a floating-point score.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class Evaluation implements Serializable{
	private static final long serialVersionUID = -3945755405101696903L;
	public int id;
	public String name;
	public float score;
}
