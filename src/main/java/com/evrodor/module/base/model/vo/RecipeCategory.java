/*
 * age is a whole number of months; guidance is inline text and guidanceUrl a separate link, and
 * neither is checked here.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A recipe category for children up to age (months), with its nutrition guidance.
 */
public class RecipeCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long id;
    public String name;
    public int age;
    public String guidance;
    public String guidanceUrl;
}
