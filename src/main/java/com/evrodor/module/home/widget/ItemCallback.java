/*
 * Callback that receives a NextPlanItemView once its data has arrived.
 */
package com.evrodor.module.home.widget;

public interface ItemCallback {

    void onDataReceived(NextPlanItemView<?> nextPlanItemView);
}
