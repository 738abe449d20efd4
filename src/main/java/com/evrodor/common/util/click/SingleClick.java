/*
 * Declares a method annotation kept at runtime, holding an int defaulting to 500 and two exclusion
 * arrays that are empty by default.
 */
package com.evrodor.common.util.click;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
    int value() default 500;

    int[] except() default {};

    String[] exceptIdName() default {};
}
