/*
 * Immutable value describing one face: a found flag, a box given by left, top, right and bottom,
 * points for two eyes, nose, mouth and two cheeks, a mouth width and an angle. equals, hashCode
 * and toString cover all thirteen fields, so instances with the same values act alike as hash
 * keys. Floats are compared with Float.compare, so NaN matches NaN while 0.0 and -0.0 differ, and
 * points are compared with PointF.equals.
 */
package app.contacts;

import android.graphics.PointF;

// The landmarks found on one detected face.
    public final class FaceFeatures {
        public final boolean found;
        public final float left, top, right, bottom; // the face box
        public final PointF eyeA, eyeB, nose, mouth;
        public final float mouthWidth;
        public final PointF cheekA, cheekB;
        public final float angle;

        public FaceFeatures(boolean found, float left, float top, float right, float bottom, PointF eyeA,
                            PointF eyeB, PointF nose, PointF mouth, float mouthWidth, PointF cheekA, PointF cheekB,
                            float angle) {
            this.found = found;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.eyeA = eyeA;
            this.eyeB = eyeB;
            this.nose = nose;
            this.mouth = mouth;
            this.mouthWidth = mouthWidth;
            this.cheekA = cheekA;
            this.cheekB = cheekB;
            this.angle = angle;
        }

        // The distance between the eyes, never less than 0.05.
        public final float eyeDistance() {
            // Plain Euclidean distance via Math.hypot: eyes at (0.4, 0.5) and (0.6, 0.5) give 0.2,
            // while eyes at the same point give 0, which is raised to 0.05 so a caller dividing by
            // the result never divides by zero. Both eye points must be non-null.
            float d = (float) Math.hypot(eyeB.x - eyeA.x, eyeB.y - eyeA.y);
            if (d < 0.05f) d = 0.05f;
            return d;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FaceFeatures)) return false;
            FaceFeatures other = (FaceFeatures) o;
            // Every PointF field must be non-null here because each one is dereferenced; the float
            // fields use Float.compare rather than == to stay consistent with hashCode.
            return found == other.found && Float.compare(left, other.left) == 0
                    && Float.compare(top, other.top) == 0 && Float.compare(right, other.right) == 0
                    && Float.compare(bottom, other.bottom) == 0 && eyeA.equals(other.eyeA)
                    && eyeB.equals(other.eyeB) && nose.equals(other.nose) && mouth.equals(other.mouth)
                    && Float.compare(mouthWidth, other.mouthWidth) == 0 && cheekA.equals(other.cheekA)
                    && cheekB.equals(other.cheekB) && Float.compare(angle, other.angle) == 0;
        }

        @Override
        public final int hashCode() {
            // Folds the fields in declaration order as result * 31 + fieldHash, using
            // Float.hashCode, which agrees with Float.compare, so equal instances hash alike.
            int result = Boolean.hashCode(found);
            result = result * 31 + Float.hashCode(left);
            result = result * 31 + Float.hashCode(top);
            result = result * 31 + Float.hashCode(right);
            result = result * 31 + Float.hashCode(bottom);
            result = result * 31 + eyeA.hashCode();
            result = result * 31 + eyeB.hashCode();
            result = result * 31 + nose.hashCode();
            result = result * 31 + mouth.hashCode();
            result = result * 31 + Float.hashCode(mouthWidth);
            result = result * 31 + cheekA.hashCode();
            result = result * 31 + cheekB.hashCode();
            return result * 31 + Float.hashCode(angle);
        }

        @Override
        public final String toString() {
            return "FaceFeatures(found=" + found + ", left=" + left + ", top=" + top + ", right=" + right
                    + ", bottom=" + bottom + ", eyeA=" + eyeA + ", eyeB=" + eyeB + ", nose=" + nose
                    + ", mouth=" + mouth + ", mouthWidth=" + mouthWidth + ", cheekA=" + cheekA
                    + ", cheekB=" + cheekB + ", angle=" + angle + ")";
        }
    }
