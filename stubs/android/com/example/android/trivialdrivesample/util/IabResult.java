// Stand-in for IabResult of Google's TrivialDrive sample (see IabHelper).
package com.example.android.trivialdrivesample.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The message is kept as given, unlike the sample's IabResult, which appends the response
        // description to it, or uses that description alone when the message is empty.
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
