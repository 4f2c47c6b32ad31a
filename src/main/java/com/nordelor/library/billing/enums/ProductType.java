/*
 * Which group of owned purchases a fetch reported: in-app or subscription.
 */
package com.nordelor.library.billing.enums;

public enum ProductType {
    INAPP,
    SUBS
}
