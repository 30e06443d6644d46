/*
 * Keeps the suspended state of KidsSafety.loadFavourites between resumptions: the resumed result
 * and the label of the step to continue from.
 */
package app.contacts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for KidsSafety.loadFavourites.
public final class ItemContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final KidsSafety kidsSafety;

    public ItemContinuation(KidsSafety kidsSafety, ContinuationImpl continuation) {
        super(continuation);
        this.kidsSafety = kidsSafety;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumption, so loadFavourites reads its state from this object
        // rather than from its null argument.
        this.label |= Integer.MIN_VALUE;
        return this.kidsSafety.loadFavourites(null, this);
    }
}
