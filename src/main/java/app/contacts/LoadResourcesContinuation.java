/*
 * Holds a HealthSummary, a start and end Instant, a Resources object, the last result and a label;
 * invokeSuspend stores the result, sets the top bit of label and re-enters the static
 * HealthSummary.loadSummary with three null arguments and this object.
 */
package app.contacts;

import android.content.res.Resources;

import java.time.Instant;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadResourcesContinuation extends ContinuationImpl {
    public HealthSummary owner;

    public Instant startTime, endTime;

    public Resources resources;

    public Object result;

    public int label;

    public LoadResourcesContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return HealthSummary.loadSummary(null, null, null, this);
    }
}
