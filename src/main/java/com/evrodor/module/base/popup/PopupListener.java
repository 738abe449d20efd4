/*
 * Callbacks a popup sends when it starts showing and after removal.
 */
package com.evrodor.module.base.popup;

public interface PopupListener {

    void onPopupShow(BasePopup popup);

    void onPopupDismiss(BasePopup popup);

}
