/*
 * Keeps the suspended state of ContactMethods.loadMethods between resumptions: the resumed result,
 * a long saved across the suspension point, and the label of the step to continue from.
 */
package app.contacts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for ContactMethods.loadMethods.
public final class DelayedContinuation extends ContinuationImpl {
    public long savedLong;
    public Object result;
    public int label;
    public final ContactMethods contactMethods;

    public DelayedContinuation(ContactMethods contactMethods, ContinuationImpl continuation) {
        super(continuation);
        this.contactMethods = contactMethods;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resumption, so the null and 0L arguments are
        // not used; the saved state comes from this object.
        this.label |= Integer.MIN_VALUE;
        return this.contactMethods.loadMethods(null, 0L, this);
    }
}
