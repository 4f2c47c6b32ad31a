/*
 * How BillingConnector classes a verified purchase, which decides between consuming and
 * acknowledging it.
 */
package com.nordelor.library.billing.enums;

public enum SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}
