/*
 * No-argument callback that asks its implementer to refresh.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnRefreshListener {
    void refresh();
}
