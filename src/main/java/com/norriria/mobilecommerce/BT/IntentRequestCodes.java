/*
 * Two Intent request constants; the private constructor stops anyone from creating an instance.
 */
package com.norriria.mobilecommerce.BT;

public final class IntentRequestCodes {
    public static final int BT_REQUEST_ENABLE = 1001;
    public static final int BT_SELECT_DEVICE = 1002;
    private IntentRequestCodes() {
    }
}
