/*
 * Linearly interpolates between two Float values for property animations: start plus fraction
 * times the difference.
 */
package com.evrodor.module.grow.widget;

import android.animation.TypeEvaluator;

public class FloatEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float start = (Float) startValue;
        return start + fraction * ((Float) endValue - start);
    }
}
