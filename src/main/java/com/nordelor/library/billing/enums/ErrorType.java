/*
 * Names billing failures for BillingEventListener. Most come from Play response codes through
 * fromResponseCode. SERVICE_UNAVAILABLE_ON_DEVICE, PRODUCT_NOT_EXIST, FETCH_PURCHASED_ERROR and
 * SIGNATURE_VERIFICATION_FAILED are also chosen directly by BillingConnector.
 */
package com.nordelor.library.billing.enums;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public enum ErrorType {
    SERVICE_UNAVAILABLE_ON_DEVICE,
    PRODUCT_NOT_EXIST,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    FETCH_PURCHASED_ERROR,
    SIGNATURE_VERIFICATION_FAILED,
    PURCHASE_ERROR;

    /**
     * The error type of a Play Billing response code. Codes without a type of their own are ERROR.
     */
    public static ErrorType fromResponseCode(int responseCode) {
        switch (responseCode) {
            // A lost connection maps to the device-level type, the same one BillingConnector uses
            // when the service disconnects.
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return SERVICE_UNAVAILABLE_ON_DEVICE;
            case BillingResponseCode.USER_CANCELED:
                return USER_CANCELED;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return SERVICE_UNAVAILABLE;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return BILLING_UNAVAILABLE;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return ITEM_UNAVAILABLE;
            case BillingResponseCode.DEVELOPER_ERROR:
                return DEVELOPER_ERROR;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return ITEM_ALREADY_OWNED;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return ITEM_NOT_OWNED;
            default:
                // Codes such as FEATURE_NOT_SUPPORTED or NETWORK_ERROR fall here, and so would OK
                // itself.
                return ERROR;
        }
    }
}
