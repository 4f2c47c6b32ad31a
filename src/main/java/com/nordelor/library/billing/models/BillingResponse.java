/*
 * Immutable error report passed to onBillingError. It holds the mapped error type, the raw Play
 * response code, and either Play's debug message or a text BillingConnector wrote itself.
 */
package com.nordelor.library.billing.models;

import com.nordelor.library.billing.enums.ErrorType;

public class BillingResponse {
    private final ErrorType errorType;
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(ErrorType errorType, int responseCode, String debugMessage) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
