/*
 * Carries a FaceDetector, two floats, the last result and a label for owner.detectFaceLandmarks
 * between resumptions; invokeSuspend stores the incoming result, sets the top bit of label while
 * keeping its other bits, and calls that method again with a null first argument and this object.
 */
package app.contacts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.media.FaceDetector;

// Suspended state of AppHelpers.detectFaceLandmarks.
    public final class FeatureContinuation extends ContinuationImpl {
        public FaceDetector detector;
        public float firstFloat;
        public float secondFloat;
        public Object result;
        public int label;
        public final AppHelpers owner;

        public FeatureContinuation(AppHelpers owner, ContinuationImpl continuation) {
            super(continuation);
            this.owner = owner;
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            this.result = obj;
            this.label |= Integer.MIN_VALUE;
            return this.owner.detectFaceLandmarks(null, this);
        }
    }
