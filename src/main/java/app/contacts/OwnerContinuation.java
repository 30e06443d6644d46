/*
 * Keeps the last result and a label for owner.loadGrantedPermissions; invokeSuspend stores the
 * result, sets the top bit of label and calls that method again with a null first argument and
 * this object.
 */
package app.contacts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HealthSummary owner;

    public OwnerContinuation(HealthSummary owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.loadGrantedPermissions(null, this);
    }
}
