/*
 * Exposes one CallHandling object, built once from the Context and the dialRouting path; with no
 * setter and a final field, the getter returns that same instance.
 */
package com.welvotor.model;

public class SystemDialRouting {

    private final CallHandling<CallHandlingMode> callHandling;

    public SystemDialRouting(Context context) {
        callHandling = new CallHandling<>(context, "/db/System/dialRouting/callHandling");
    }

    public CallHandling<CallHandlingMode> getCallHandling() {
        return callHandling;
    }
}
