package com.ixvatra.security.util;

/**
 * The actions of a message dialog's button: ButtonActions under the name the resource dialogs use.
 */
interface DialogButtonAction extends ButtonActions {
}
