package app.contacts;

import app.lock.MathUtils;

/**
 * A 33 x 33 grid of nodes; each node is stored as an x, y pair in normalized image
 * coordinates. Only the inner nodes are moved by the warps.
 */
public final class WarpGrid {
    /**
     * Holds 33 * 33 * 2 = 2178 floats. Node (x, y) sits at index (y * 33 + x) * 2, e.g. (1, 1) at
     * 68.
     */
    public final float[] grid;

    public WarpGrid(float[] grid) {
        this.grid = grid;
    }

    /**
     * Moves the inner nodes within the radius of a point away from it (toward it for a
     * negative strength); the effect fades out toward the radius.
     * @param pointX x of the point
     * @param pointY y of the point
     * @param radius radius of the affected area; nothing happens unless it is above 0
     * @param strength push strength, clamped to -0.8..1.5
     */
    public final void pushAwayFromPoint(float pointX, float pointY, float radius, float strength) {
        if (!(radius <= 0f)) {
            float coercedStrength = MathUtils.clamp(strength, (-0.8f), 1.5f);
            // Rows and columns 0 and 32 are skipped, so the border nodes never move.
            for (int y = 1; y < 32; y++) {
                for (int x = 1; x < 32; x++) {
                    int idx = ((y * 33) + x) * 2;
                    float[] mGrid = this.grid;
                    float deltaX = mGrid[idx] - pointX;
                    float deltaY = mGrid[idx + 1] - pointY;
                    float dist = (float) Math.sqrt(((deltaY * deltaY) + (deltaX * deltaX)));
                    // A node within 1e-6 of the point has no direction to move in and is left
                    // alone.
                    if (dist < radius && dist > 1.0E-6f) {
                        float t = 1.0f - (dist / radius);
                        // Example: a node at half the radius with strength 1 gets t 0.5 and scale
                        // 1.25, so a node 0.1 away ends up 0.125 away. Unlike applyBrush, results
                        // are not clamped.
                        float scale = 1.0f + ((t * t) * coercedStrength);
                        mGrid[idx] = pointX + (deltaX * scale);
                        mGrid[idx + 1] = pointY + (deltaY * scale);
                    }
                }
            }
        }
    }
    
    /**
     * Shifts the inner nodes near a point by an offset that fades with the squared
     * distance, keeping every coordinate within -0.05..1.05.
     * 
     * @param aX x of the point
     * @param aY y of the point
     * @param bX x offset
     * @param bY y offset
     * @param radiusNrm radius of the affected area
     */
    public final void applyBrush(float aX, float aY, float bX, float bY, float radiusNrm) {
        // A radius of 0 makes radSq 0, so no node qualifies and nothing moves.
        float radSq = radiusNrm * radiusNrm;
        for (int y = 1; y < 32; y++) {
            for (int x = 1; x < 32; x++) {
                int idx = ((y * 33) + x) * 2;
                float[] mGrid = this.grid;
                float vertexX = mGrid[idx];
                float vertexY = mGrid[idx + 1];
                float deltaX = vertexX - aX;
                float deltaY = vertexY - aY;
                float distSq = (deltaX * deltaX) + (deltaY * deltaY);
                if (distSq < radSq) {
                    // Example: radius 0.2 and a node 0.1 away give t 0.75 and weight 0.5625, so an
                    // x offset of 0.04 moves it 0.0225.
                    float t = 1.0f - (distSq / radSq);
                    float smooth = t * t;
                    mGrid[idx] = MathUtils.clamp(vertexX + (bX * smooth), (-0.05f), 1.05f);
                    mGrid[idx + 1] = MathUtils.clamp(mGrid[idx + 1] + (bY * smooth), (-0.05f), 1.05f);
                }
            }
        }
    }

    /**
     * Whether every node is still at its undistorted position.
     */
    public final boolean isIdentity() {
        // Unlike the warps, this checks the border too. Node (x, y) is expected at (x / 32, y /
        // 32) within 1e-4, e.g. (16, 8) at (0.5, 0.25).
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 33; x++) {
                int idx = ((y * 33) + x) * 2;
                float[] mGrid = this.grid;
                if (Math.abs(mGrid[idx] - (x / 32.0f)) > 1.0E-4f || Math.abs(mGrid[idx + 1] - (y / 32.0f)) > 1.0E-4f) return false;
            }
        }
        return true;
    }
}
