/*
 * A two-argument suspend lambda that captures only a Context. invoke casts its arguments to a
 * CoroutineScope and a Continuation, builds a fresh copy through create, and runs that copy's body
 * with Unit, so each call works on its own instance. The body hands the incoming result to
 * ResultUtils.throwOnFailure and then reads the sponsors directly, with no suspension point.
 */
package app.contacts;

import app.core.ResultUtils;

import app.callback.BinaryCallback;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.content.Context;

// Returns the sponsors read through AppHelpers.getSponsors.
    public final class LoadSettingsJob extends SuspendLambda implements BinaryCallback {
        public final Context context;

        public LoadSettingsJob(Context context, Continuation continuation) {
            super(2, continuation);
            this.context = context;
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new LoadSettingsJob(this.context, continuation);
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            return ((LoadSettingsJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            return AppHelpers.getSponsors(this.context).sponsors;
        }
    }
