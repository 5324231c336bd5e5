/*
 * Callback pair that dialog button listeners invoke, one method per button.
 */
package com.ixvatra.security.util;

public interface ButtonActions {
    void leftbtn();

    void rightbtn();
}
