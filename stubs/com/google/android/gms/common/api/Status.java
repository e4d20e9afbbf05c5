// Stand-in for Google Play services' Status: a code, 0 for success, and a message.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0, "Success");

    private final int mCode;
    private final String mMessage;

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isSuccess() {
        // The library also counts negative codes as success.
        return mCode == 0;
    }

    public String getStatusMessage() {
        return mMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{code=" + mCode + ", message=" + mMessage + "}";
    }
}
