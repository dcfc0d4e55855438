/*
 * Called with the RefreshableView that asks for a refresh.
 */
package com.common.ntesfeedback.view;

public interface OnRefreshListener {
    void onRefresh(RefreshableView view);
}
