// Stand-in for the ONE store in-app purchase library, which cannot be had here: the result of a
// call, a response code and a message.
package com.gaa.sdk.iap;

public class IapResult {

    private final int responseCode;
    private final String message;

    IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.ResponseCode.RESULT_OK;
    }
}
