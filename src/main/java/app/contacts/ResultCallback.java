/*
 * A Function1 whose behavior depends on callbackType. With 0 it takes the argument as a List and
 * resumes the CancellableContinuation in target with it; with any other value it ignores the
 * argument and cancels the CancellationSignal in target. Both paths return Unit, and target must
 * have the type its path casts to, or a ClassCastException is thrown.
 */
package app.contacts;

import android.os.CancellationSignal;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

import java.util.List;

public final class ResultCallback implements Function1 {
    public final int callbackType;
    public final Object target;

    public ResultCallback(int callbackType, Object target) {
        this.callbackType = callbackType;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (callbackType) {
            case 0: {
                List list = (List) obj;
                CancellableContinuation cancellableContinuation = (CancellableContinuation) target;
                // The list is delivered only while the continuation is still active; otherwise it
                // is dropped.
                if (cancellableContinuation.isActive()) {
                    cancellableContinuation.resumeWith(list);
                }
                return Unit.INSTANCE;
            }
            default: {
                ((CancellationSignal) target).cancel();
                return Unit.INSTANCE;
            }
        }
    }
}
