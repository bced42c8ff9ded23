// Stand-in for the ironSource ad SDK (served by no registry): only what IronSourceUtil calls.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String errorMessage;

    /**
     * Drops errorCode, which the SDK's class returns from getErrorCode.
     */
    public IronSourceError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
