// Stand-in for Google Play services' PendingResult. The stand-in's calls run synchronously, so the
// result is ready when the call returns.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
