/*
 * Keeps a map camera that turns world coordinates into screen pixels and back, using a flat
 * top-down projection or a tilted perspective one depending on whether pitch is nonzero. Setters
 * such as setCenter, setScale, setBearing and moveBy change pending values and raise a dirty flag.
 * update copies those values into savedCenter, rotation and savedScale, rebuilds the eye, basis
 * vectors and matrices from the copies, then pushes the center back inside horizontal limits and
 * wraps it vertically. toScreen and toWorld use the matrices and eye as last rebuilt, so changes
 * reach projections only after update. tick measures the frame time that zoomAt uses to size each
 * zoom step, and projection results come back in shared arrays that the next call overwrites.
 */
package unnamed;

public final class MapCamera implements MapInput {
    /**
     * Raised by changes to center, scale, bearing, pitch or field of view; update clears it and
     * returns whether it was set.
     */
    private boolean dirty;
    /**
     * Set in update from pitch being nonzero; moveBy, zoomAt, computeBounds, toWorld and
     * updateMatrices branch on it to choose ray casting over the flat matrices.
     */
    private boolean perspective;
    private int offsetY;
    /**
     * Once disableClamping sets it, setCenter stops clamping to the int range and update stops
     * wrapping y; nothing in this class clears it.
     */
    private boolean unclamped;
    private ScreenMetrics viewport;
    private float bearing;
    /**
     * Copy of bearing taken by update and used by the matrices, so a new bearing shows in
     * projections only after update; updateVectors reads bearing directly.
     */
    private float rotation;
    private long[] center;
    /**
     * Center as of the last update; the flat matrices translate by this copy, not by center.
     */
    private long[] savedCenter;
    private float scale;
    /**
     * Scale as of the last update; updateMatrices uses it unless called with current set to true.
     */
    private float savedScale;
    private long[] eyePosition;
    private float pitch;
    private float fieldOfView;
    /**
     * Vertical field of view, set by setFieldOfView from fieldOfView and the viewport aspect.
     */
    private float zoomFactor;
    private float pitchTarget;
    /**
     * Cosine factor computed from the center x coordinate; both projections multiply world y by
     * it, and it is 1 at x = 0.
     */
    private double aspect;
    /**
     * Cap in milliseconds on frameDelta, so even a long pause gives at most a zoom factor of 2 per
     * zoomAt call.
     */
    private static long maxFrameDelta = 1000L;
    /**
     * World to screen transform with rows x, y, depth and w; in flat mode row 3 is 0 0 0 1 so w is
     * 1, in tilted mode it repeats the depth row for the perspective divide.
     */
    private float[][] viewMatrix;
    /**
     * Screen to world transform for flat mode; the tilted branch of updateMatrices leaves it
     * unchanged because toWorld casts a ray there.
     */
    private double[][] inverseMatrix;
    private long lastFrameTime;
    private long frameDelta;
    /**
     * Screen y at which the center is drawn: the flat matrix adds it to screen y, and tilted mode
     * aims the eye at the center through screen point (0, cameraHeight).
     */
    private int cameraHeight;
    private double[] upVector;
    private double[] rightVector;
    private double[] forwardVector;
    /**
     * Set when update has pushed the view back from the matching horizontal limit, and cleared
     * only once that view edge lies more than 100 units inside the limit.
     */
    private boolean hitMaxLimit;
    private boolean hitMinLimit;
    /**
     * Multiplied by scale to give how far the eye sits from the point it looks at in tilted mode.
     */
    private float distance;
    /**
     * Reused result buffers: computeBounds, toWorld, toScreen and directionAt return these arrays,
     * so each call overwrites the previous result.
     */
    private int[] boundsOut;
    private long[] cornersX;
    private long[] cornersY;
    private long[] tmpResult;
    private int[] tmpScreen;
    private long[] tmpEye;
    private double[] tmpDirection;
    private boolean locked;
    private int[] screenPoint;

    public MapCamera(ScreenMetrics viewport, float scale, int[] center, float bearing) {
        this.dirty = false;
        this.perspective = false;
        this.unclamped = false;
        this.bearing = 0.0F;
        this.rotation = 0.0F;
        this.center = new long[]{0L, 0L};
        this.savedCenter = new long[]{0L, 0L};
        this.scale = 1.0F;
        this.savedScale = 1.0F;
        this.eyePosition = new long[]{0L, 0L, 0L};
        this.aspect = 1.0D;
        this.lastFrameTime = 0L;
        this.frameDelta = 0L;
        this.hitMaxLimit = false;
        this.hitMinLimit = false;
        this.distance = 6000.0F;
        this.boundsOut = new int[4];
        this.cornersX = new long[4];
        this.cornersY = new long[4];
        this.tmpResult = new long[2];
        this.tmpScreen = new int[2];
        this.tmpEye = new long[3];
        this.tmpDirection = new double[3];
        this.screenPoint = new int[2];
        this.viewport = viewport;
        this.center[0] = (long)center[0];
        this.center[1] = (long)center[1];
        this.scale = scale;
        this.bearing = bearing;
        this.cameraHeight = 0;
        this.offsetY = 0;
        this.pitch = 0.0F;
        this.upVector = new double[]{0.0D, 1.0D, 0.0D};
        this.forwardVector = new double[]{0.0D, 0.0D, -1.0D};
        this.rightVector = new double[]{1.0D, 0.0D, 0.0D};
        this.pitchTarget = -0.5235988F;
        // viewport must already be assigned, because setFieldOfView divides by viewport.aspect.
        this.setFieldOfView(1.0471976F);
        this.viewMatrix = new float[][]{{1.0F, 0.0F, 0.0F, 0.0F}, {0.0F, 1.0F, 0.0F, 0.0F}, {0.0F, 0.0F, 1.0F, 0.0F}, {0.0F, 0.0F, 0.0F, 1.0F}};
        this.inverseMatrix = new double[][]{{1.0D, 0.0D, 0.0D, 0.0D}, {0.0D, 1.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 1.0D, 0.0D}, {0.0D, 0.0D, 0.0D, 1.0D}};
        // Builds the first matrices from the given center, scale and bearing; dirty is then raised
        // again so the caller's first update reports a change.
        this.update();
        this.dirty = true;
        // A 1 ms starting delta means a zoomAt before the first tick scales by 1.001.
        this.frameDelta = 1L;
        this.lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Sets the unscaled tilted-mode eye distance; setDistanceFar doubles it, and neither raises
     * dirty, so the eye moves only at the next update or zoomAt.
     */
    public final void setDistanceNear() {
        this.distance = 6000.0F;
    }

    public final void setDistanceFar() {
        this.distance = 12000.0F;
    }

    /**
     * Unless clamping is disabled, each coordinate is clamped to the int range, so x = 3000000000
     * becomes 2147483647; the view moves only at the next update.
     */
    public final void setCenter(long x, long y) {
        if (!this.unclamped) {
            this.center[0] = x < -2147483648L ? -2147483648L : (x > 2147483647L ? 2147483647L : x);
            this.center[1] = y < -2147483648L ? -2147483648L : (y > 2147483647L ? 2147483647L : y);
        } else {
            this.center[0] = x;
            this.center[1] = y;
        }

        this.dirty = true;
    }

    public final void setScale(float scale) {
        this.scale = scale;
        this.dirty = true;
    }

    public final float getSavedScale() {
        return this.savedScale;
    }

    /**
     * Does not raise dirty; the next update builds the new height into the matrices and eye.
     */
    public final void setCameraHeight(int cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    /**
     * Measures milliseconds since the previous tick. lastFrameTime advances by the full elapsed
     * time before the cap, so a 2500 ms gap gives frameDelta 1000 and the next tick measures from
     * now.
     */
    public final void tick() {
        this.frameDelta = System.currentTimeMillis() - this.lastFrameTime;
        this.lastFrameTime += this.frameDelta;
        if (this.frameDelta > maxFrameDelta) {
            this.frameDelta = maxFrameDelta;
        }

    }

    /**
     * The new center is the world point toWorld gives for the screen offset; tilted mode adds
     * cameraHeight because update aims the eye at the center through screen point (0,
     * cameraHeight).
     */
    public final void moveBy(int deltaX, int deltaY) {
        long[] newCenter;
        if (!this.perspective) {
            newCenter = this.toWorld(deltaX, deltaY);
            this.setCenter(newCenter[0], newCenter[1]);
        } else {
            newCenter = this.toWorld(deltaX, deltaY + this.cameraHeight);
            this.setCenter(newCenter[0], newCenter[1]);
        }

        this.dirty = true;
    }

    public final void setBearing(float bearing) {
        this.bearing = bearing;
        this.dirty = true;
    }

    /**
     * Each call scales by 1 + frameDelta / 1000, so 50 ms gives 1.05 when zoomIn is true and 1 /
     * 1.05, about 0.952, when false, clamped to the range 0.3 to 24000. The center then moves so
     * the world point stays under the screen point, given in center-origin coordinates.
     */
    public final void zoomAt(boolean zoomIn, long worldX, long worldY, int screenX, int screenY) {
        double scaleChange = 1.0F + (float)this.frameDelta * 0.001F;
        if (!zoomIn) {
            scaleChange = 1.0D / scaleChange;
        }

        this.scale = (float)((double)this.scale * scaleChange);
        if (this.scale < 0.3F) {
            this.scale = 0.3F;
        } else if (this.scale > 24000.0F) {
            this.scale = 24000.0F;
        }

        if (this.perspective) {
            // Rebuilds from the live scale instead of savedScale, then places the eye so that its
            // ray through the screen point reaches the world point at a distance of scale times
            // distance.
            this.updateMatrices(true);
            this.updateVectors();
            this.updateEye(worldX, worldY, screenX, screenY);
            // Move the center so that update keeps the world point under the given screen position
            double[] direction = this.directionAt(0, this.cameraHeight);
            // The components are copied now because directionAt returns one shared array, which
            // the next call overwrites.
            double centerDirX = direction[0];
            double centerDirY = direction[1];
            // Eye height that update will compute for the center ray.
            double height = -(direction[2] * (double)this.scale * (double)this.distance);
            direction = this.directionAt(screenX, screenY);
            // t stretches the screen point's ray from that height down to z = 0. The center
            // becomes the world point, minus that ray's ground span, plus the center ray's span,
            // with y divided by aspect as in updateEye.
            double t = -height / direction[2];
            this.center[0] = (long)((double)worldX - t * direction[0] + centerDirX * (double)this.scale * (double)this.distance);
            this.center[1] = (long)((double)worldY - (t * direction[1] - centerDirY * (double)this.scale * (double)this.distance) / this.aspect);
        } else {
            // Keep the world point under the given screen position fixed while zooming
            double unitsPerPixel = 1.0D / ((double)(0.009330692F / this.scale) * this.viewport.scale);
            double sinRotation = Math.sin(this.rotation);
            double cosRotation = Math.cos(this.rotation);
            double newWorldX = (double)worldX - cosRotation * unitsPerPixel * (double)screenX + sinRotation * unitsPerPixel * (double)screenY + (double)this.cameraHeight * -sinRotation * unitsPerPixel;
            // aspect is recomputed from the new x before y is solved, because the y terms divide
            // by it; it is assigned here directly, ahead of update.
            this.aspect = Math.cos(newWorldX * 2.0D * 3.141592653589793D / 4.294967296E9D);
            double newWorldY = (double)worldY - sinRotation / this.aspect * unitsPerPixel * (double)screenX - cosRotation / this.aspect * unitsPerPixel * (double)screenY + (double)this.cameraHeight * (cosRotation / this.aspect) * unitsPerPixel;
            this.center[0] = (long)newWorldX;
            this.center[1] = (long)newWorldY;
        }

        this.dirty = true;
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final long getCenterX() {
        return this.center[0];
    }

    public final long getCenterY() {
        return this.center[1];
    }

    /**
     * current picks the live scale, as zoomAt needs, or the savedScale copy, as update needs;
     * scale 2 halves scaleFactor compared with scale 1. The center comes from savedCenter in flat
     * mode and from eyePosition in tilted mode.
     */
    private synchronized void updateMatrices(boolean current) {
        double scaleFactor;
        if (current) {
            scaleFactor = 0.009330692F / this.scale;
        } else {
            scaleFactor = 0.009330692F / this.savedScale;
        }

        // Flat mode rotates by rotation, multiplies y by aspect, scales by scaleFactor times
        // viewport.scale, translates by the negated saved center and adds cameraHeight to screen
        // y.
        if (!this.perspective) {
            double sinRotation = Math.sin(this.rotation);
            double cosRotation = Math.cos(this.rotation);
            long negCenterX = -this.savedCenter[0];
            long negCenterY = -this.savedCenter[1];
            float pixelScale = this.viewport.scale;
            double inverseScale = 1.0D / (scaleFactor * (double)pixelScale);
            this.viewMatrix[0][0] = (float)(cosRotation * scaleFactor * (double)pixelScale);
            this.viewMatrix[0][1] = (float)(sinRotation * this.aspect * scaleFactor * (double)pixelScale);
            this.viewMatrix[0][2] = 0.0F;
            this.viewMatrix[0][3] = (float)(((double)negCenterX * cosRotation + this.aspect * (double)negCenterY * sinRotation) * scaleFactor * (double)pixelScale);
            this.viewMatrix[1][0] = (float)(-sinRotation * scaleFactor * (double)pixelScale);
            this.viewMatrix[1][1] = (float)(cosRotation * this.aspect * scaleFactor * (double)pixelScale);
            this.viewMatrix[1][2] = 0.0F;
            this.viewMatrix[1][3] = (float)(((double)negCenterX * -sinRotation + this.aspect * (double)negCenterY * cosRotation) * scaleFactor * (double)pixelScale + (double)this.cameraHeight);
            this.viewMatrix[2][0] = 0.0F;
            this.viewMatrix[2][1] = 0.0F;
            this.viewMatrix[2][2] = 1.0F;
            this.viewMatrix[2][3] = 0.0F;
            this.viewMatrix[3][0] = 0.0F;
            this.viewMatrix[3][1] = 0.0F;
            this.viewMatrix[3][2] = 0.0F;
            this.viewMatrix[3][3] = 1.0F;
            // The inverse is written out directly: it undoes the rotation, divides y by aspect and
            // scales by inverseScale, so toWorld(0, cameraHeight) returns savedCenter exactly.
            this.inverseMatrix[0][0] = cosRotation * inverseScale;
            this.inverseMatrix[0][1] = -sinRotation * inverseScale;
            this.inverseMatrix[0][2] = 0.0D;
            this.inverseMatrix[0][3] = (double)(-negCenterX) - (double)this.cameraHeight * -sinRotation * inverseScale;
            this.inverseMatrix[1][0] = sinRotation / this.aspect * inverseScale;
            this.inverseMatrix[1][1] = cosRotation / this.aspect * inverseScale;
            this.inverseMatrix[1][2] = 0.0D;
            this.inverseMatrix[1][3] = (double)(-negCenterY) - (double)this.cameraHeight * (cosRotation / this.aspect) * inverseScale;
            this.inverseMatrix[2][0] = 0.0D;
            this.inverseMatrix[2][1] = 0.0D;
            this.inverseMatrix[2][2] = 1.0D;
            this.inverseMatrix[2][3] = 0.0D;
            this.inverseMatrix[3][0] = 0.0D;
            this.inverseMatrix[3][1] = 0.0D;
            this.inverseMatrix[3][2] = 0.0D;
            this.inverseMatrix[3][3] = 1.0D;
        } else {
            // Tilted mode builds a look-at projection from the eye: it rotates about z by rotation
            // minus π, tilts by pitch, and scales x and y by focal lengths taken from the
            // horizontal and vertical fields of view and half the viewport size.
            double negEyeX = -this.eyePosition[0];
            double negEyeY = -this.eyePosition[1];
            double negEyeZ = -this.eyePosition[2];
            double sinRotationAdjusted = Math.sin(this.rotation - 3.141592653589793D);
            double cosRotationAdjusted = Math.cos(this.rotation - 3.141592653589793D);
            double sinPitch = Math.sin(this.pitch);
            double cosPitch = Math.cos(this.pitch);
            double focalLengthHorizontal = 1.0D / Math.tan(this.fieldOfView / 2.0F) * (double)this.viewport.halfWidth;
            double focalLengthVertical = 1.0D / Math.tan(this.zoomFactor / 2.0F) * (double)this.viewport.halfHeight;
            this.viewMatrix[0][0] = (float)(cosRotationAdjusted * focalLengthHorizontal);
            this.viewMatrix[0][1] = (float)(sinRotationAdjusted * this.aspect * focalLengthHorizontal);
            this.viewMatrix[0][2] = 0.0F;
            this.viewMatrix[0][3] = (float)((cosRotationAdjusted * negEyeX + sinRotationAdjusted * negEyeY * this.aspect) * focalLengthHorizontal);
            this.viewMatrix[1][0] = (float)(-sinRotationAdjusted * cosPitch * focalLengthVertical);
            this.viewMatrix[1][1] = (float)(cosPitch * cosRotationAdjusted * this.aspect * focalLengthVertical);
            this.viewMatrix[1][2] = (float)(sinPitch * focalLengthVertical);
            double rotatedY = -sinRotationAdjusted * negEyeX + cosRotationAdjusted * negEyeY * this.aspect;
            this.viewMatrix[1][3] = (float)((cosPitch * rotatedY + sinPitch * negEyeZ) * focalLengthVertical);
            double depthX = sinRotationAdjusted * sinPitch;
            this.viewMatrix[2][0] = (float)depthX;
            double depthY = -sinPitch * cosRotationAdjusted * this.aspect;
            this.viewMatrix[2][1] = (float)depthY;
            this.viewMatrix[2][2] = (float)cosPitch;
            double depthOffset = -sinPitch * rotatedY + cosPitch * negEyeZ;
            this.viewMatrix[2][3] = (float)depthOffset;
            // Row 3 repeats the depth row so toScreen divides x and y by depth.
            this.viewMatrix[3][0] = (float)depthX;
            this.viewMatrix[3][1] = (float)depthY;
            this.viewMatrix[3][2] = (float)cosPitch;
            this.viewMatrix[3][3] = (float)depthOffset;
        }

    }

    /**
     * Enabling narrows the field of view and sets a nonzero pitch; disabling only zeroes pitch and
     * keeps the field of view. The projection mode changes at the next update, which derives it
     * from pitch.
     */
    public final void setTiltEnabled(boolean tilt) {
        if (tilt) {
            this.setFieldOfView(0.62831855F);
            this.setPitch(1.0471976F);
        } else {
            this.setPitch(0.0F);
        }

    }

    public final void resetFieldOfView() {
        this.setFieldOfView(0.62831855F);
    }

    /**
     * Returns the live array, which later rebuilds overwrite in place.
     */
    public final float[][] getViewMatrix() {
        return this.viewMatrix;
    }

    /**
     * Projects the four viewport corners to the ground and returns minX, maxX, minY and maxY, each
     * clamped into the int range. Tilted mode moves the top edge by offsetY, so halfHeight 200 and
     * offsetY 50 give top -150.
     */
    public final int[] computeBounds() {
        int top;
        int bottom;
        int left;
        int right;
        if (this.perspective) {
            top = -this.viewport.halfHeight + this.offsetY;
            bottom = this.viewport.halfHeight;
            right = this.viewport.halfWidth;
            left = -right;
        } else {
            right = this.viewport.halfWidth;
            bottom = this.viewport.halfHeight;
            top = -bottom;
            left = -right;
        }

        // Corners are stored as left-top, left-bottom, right-bottom, right-top; each toWorld
        // result is copied out before the next call reuses its array.
        long[] world1 = this.toWorld(left, top);
        this.cornersX[0] = world1[0];
        this.cornersY[0] = world1[1];
        world1 = this.toWorld(left, bottom);
        this.cornersX[1] = world1[0];
        this.cornersY[1] = world1[1];
        world1 = this.toWorld(right, top);
        this.cornersX[3] = world1[0];
        this.cornersY[3] = world1[1];
        world1 = this.toWorld(right, bottom);
        this.cornersX[2] = world1[0];
        this.cornersY[2] = world1[1];
        long minX = this.cornersX[0];
        long minY = this.cornersY[0];
        long maxX = this.cornersX[0];
        long maxY = this.cornersY[0];

        for(int i = 1; i < 4; ++i) {
            long x = this.cornersX[i];
            long y = this.cornersY[i];
            if (x < minX) {
                minX = x;
            }

            if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            }

            if (y > maxY) {
                maxY = y;
            }
        }

        this.boundsOut[0] = minX < -2147483648L ? Integer.MIN_VALUE : (int)minX;
        this.boundsOut[1] = maxX > 2147483647L ? Integer.MAX_VALUE : (int)maxX;
        this.boundsOut[2] = minY < -2147483648L ? Integer.MIN_VALUE : (int)minY;
        this.boundsOut[3] = maxY > 2147483647L ? Integer.MAX_VALUE : (int)maxY;
        return this.boundsOut;
    }

    /**
     * Takes screen coordinates measured from the viewport center. In flat mode row 3 of
     * inverseMatrix is 0 0 0 1, so w is 1.
     */
    public final long[] toWorld(int screenX, int screenY) {
        if (!this.perspective) {
            double worldX = this.inverseMatrix[0][0] * (double)screenX + this.inverseMatrix[0][1] * (double)screenY + this.inverseMatrix[0][3];
            double worldY = this.inverseMatrix[1][0] * (double)screenX + this.inverseMatrix[1][1] * (double)screenY + this.inverseMatrix[1][3];
            double w = this.inverseMatrix[3][0] * (double)screenX + this.inverseMatrix[3][1] * (double)screenY + this.inverseMatrix[3][3];
            worldX /= w;
            worldY /= w;
            this.tmpResult[0] = (long)worldX;
            this.tmpResult[1] = (long)worldY;
            return this.tmpResult;
        } else {
            // Intersect the view ray with the ground plane z = 0
            double[] direction = this.directionAt(screenX, screenY);
            // t is the distance along the unit ray to the ground, eye height over the downward
            // component; a level ray has direction[2] of 0 and gives an infinite t. Dividing y by
            // aspect matches the aspect factor the matrices apply to y.
            double t = -this.eyePosition[2] / direction[2];
            long point = (long)((double)this.eyePosition[0] + t * direction[0]);
            long y = (long)((double)this.eyePosition[1] + t * direction[1] / this.aspect);
            this.tmpResult[0] = point;
            this.tmpResult[1] = y;
            return this.tmpResult;
        }
    }

    /**
     * Returns offsets from the viewport center, truncated to int; w is 1 in flat mode and depth in
     * tilted mode.
     */
    public final int[] toScreen(long worldX, long worldY) {
        double screenX = this.viewMatrix[0][0] * (double)worldX + this.viewMatrix[0][1] * (double)worldY + this.viewMatrix[0][3];
        double screenY = this.viewMatrix[1][0] * (double)worldX + this.viewMatrix[1][1] * (double)worldY + this.viewMatrix[1][3];
        double w = this.viewMatrix[3][0] * (double)worldX + this.viewMatrix[3][1] * (double)worldY + this.viewMatrix[3][3];
        this.tmpScreen[0] = (int)(screenX / w);
        this.tmpScreen[1] = (int)(screenY / w);
        return this.tmpScreen;
    }

    public final float getBearing() {
        return this.bearing;
    }

    /**
     * Cosine of x scaled so that 4294967296 units make one full period: x = 0 gives 1 and x =
     * 1073741824 gives cos(π/2) = 0.
     */
    private synchronized void updateAspect() {
        this.aspect = Math.cos((double)(this.center[0] << 1) * 3.141592653589793D / 4.294967296E9D);
    }

    public final boolean isTilted() {
        return this.perspective;
    }

    /**
     * Sets pitch at once, together with pitchTarget; the flat or tilted choice is rechecked at
     * update.
     */
    private void setPitch(float pitch) {
        this.pitchTarget = pitch;
        this.pitch = this.pitchTarget;
        this.dirty = true;
    }

    /**
     * zoomFactor is 2 · atan(tan(fov / 2) / viewport.aspect), computed through MathUtil.atan, so
     * the vertical angle follows the horizontal one and the viewport shape.
     */
    private void setFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
        this.zoomFactor = 2.0F * MathUtil.atan((float)Math.tan((double)(fieldOfView / 2.0F)) / this.viewport.aspect);
        this.dirty = true;
    }

    /**
     * Read only by computeBounds in tilted mode; does not raise dirty.
     */
    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final double getAspect() {
        return this.aspect;
    }

    /**
     * Places the eye back along the ray through the screen point, scale times distance from the
     * world point, with y divided by aspect. Pitch 0, screen (0, 0), scale 1 and distance 6000 put
     * the eye 6000 units straight above.
     */
    private void updateEye(long worldX, long worldY, int screenX, int screenY) {
        double[] direction = this.directionAt(screenX, screenY);
        this.eyePosition[0] = (long)((double)worldX - direction[0] * (double)this.scale * (double)this.distance);
        this.eyePosition[1] = (long)((double)worldY - direction[1] * (double)this.scale * (double)this.distance / this.aspect);
        this.eyePosition[2] = (long)(-(direction[2] * (double)this.scale * (double)this.distance));
    }

    /**
     * Builds the camera basis from pitch and bearing. Pitch 0 and bearing 0 give forward (0, 0,
     * -1), up (0, 1, 0) and right (1, 0, 0), the constructor's defaults; at bearing 0, a larger
     * pitch tips forward toward negative y.
     */
    private void updateVectors() {
        double cosPitch = Math.cos(this.pitch);
        double sinPitch = Math.sin(this.pitch);
        double cosBearing = Math.cos(this.bearing);
        double sinBearing = Math.sin(this.bearing);
        this.forwardVector[0] = -sinPitch * -sinBearing;
        this.forwardVector[1] = -sinPitch * cosBearing;
        this.forwardVector[2] = -cosPitch;
        this.upVector[0] = cosPitch * -sinBearing;
        this.upVector[1] = cosPitch * cosBearing;
        this.upVector[2] = -sinPitch;
        this.rightVector[0] = cosBearing;
        this.rightVector[1] = sinBearing;
        this.rightVector[2] = 0.0D;
    }

    /**
     * Unit ray from the eye through a screen point on an image plane halfWidth / tan(fieldOfView /
     * 2) ahead. The eye position cancels out apart from truncating the forward offset to long, so
     * the result depends on the basis, field of view and screen point.
     */
    private double[] directionAt(int screenX, int screenY) {
        double screenPlaneX = (double)screenX;
        double screenPlaneY = (double)screenY;
        double scaleDistance = (double)this.viewport.halfWidth / Math.tan(this.fieldOfView / 2.0F);
        this.tmpEye[0] = this.eyePosition[0] + (long)(this.forwardVector[0] * scaleDistance);
        this.tmpEye[1] = this.eyePosition[1] + (long)(this.forwardVector[1] * scaleDistance);
        this.tmpEye[2] = this.eyePosition[2] + (long)(this.forwardVector[2] * scaleDistance);
        this.tmpDirection[0] = (double)this.tmpEye[0] + screenPlaneX * this.rightVector[0] + screenPlaneY * this.upVector[0] - (double)this.eyePosition[0];
        this.tmpDirection[1] = (double)this.tmpEye[1] + screenPlaneX * this.rightVector[1] + screenPlaneY * this.upVector[1] - (double)this.eyePosition[1];
        this.tmpDirection[2] = (double)this.tmpEye[2] + screenPlaneX * this.rightVector[2] + screenPlaneY * this.upVector[2] - (double)this.eyePosition[2];
        double magnitude = 1.0D / Math.sqrt(this.tmpDirection[0] * this.tmpDirection[0] + this.tmpDirection[1] * this.tmpDirection[1] + this.tmpDirection[2] * this.tmpDirection[2]);
        double[] tmpDirection = this.tmpDirection;
        tmpDirection[0] *= magnitude;
        tmpDirection = this.tmpDirection;
        tmpDirection[1] *= magnitude;
        tmpDirection = this.tmpDirection;
        tmpDirection[2] *= magnitude;
        return this.tmpDirection;
    }

    public final boolean update() {
        // Pitch alone decides the mode, so a pitch change switches the projection only here.
        this.perspective = this.pitch != 0.0F;
        // The copies taken here drive the matrices and projections until the next update.
        this.savedCenter[0] = this.center[0];
        this.savedCenter[1] = this.center[1];
        this.rotation = this.bearing;
        this.savedScale = this.scale;
        this.updateAspect();
        this.updateVectors();
        if (this.perspective) {
            this.updateEye(this.savedCenter[0], this.savedCenter[1], 0, this.cameraHeight);
        }

        this.updateMatrices(false);
        boolean needsUpdate = false;
        // Keep the visible area within the horizontal world limits
        int[] bounds = this.computeBounds();
        // For example, bounds[0] = -885000300 moves the center 300 units right and requests a
        // rebuild.
        if (bounds[0] < -885000000) {
            long deltaX = (long)(-885000000 - bounds[0]);
            this.center[0] += deltaX;
            needsUpdate = true;
            this.hitMinLimit = true;
        } else if (bounds[1] > 885000000) {
            long deltaX = (long)(bounds[1] - 885000000);
            this.center[0] -= deltaX;
            needsUpdate = true;
            this.hitMaxLimit = true;
        } else {
            int deltaX;
            // Both edges are checked. An edge within 100 units inside its limit is snapped onto it
            // without a rebuild, so that shift reaches the matrices only at the next update; an
            // edge farther in clears its limit flag.
            if (bounds[0] > -885000000) {
                deltaX = bounds[0] - -885000000;
                if (deltaX > 100) {
                    this.hitMinLimit = false;
                } else {
                    this.center[0] -= (long)deltaX;
                }
            }

            if (bounds[1] < 885000000) {
                deltaX = 885000000 - bounds[1];
                if (deltaX > 100) {
                    this.hitMaxLimit = false;
                } else {
                    this.center[0] += (long)deltaX;
                }
            }
        }

        // Wrap the vertical coordinate around the world edge
        if (!this.unclamped) {
            // For example, y = 2147483647 becomes -2147483646, and y = -2147483648 becomes
            // 2147483645.
            if (this.center[1] > 2147483646L) {
                this.center[1] = (long)(-2147483647 + 1);
                needsUpdate = true;
            } else if (this.center[1] < (long)(-2147483647)) {
                this.center[1] = 2147483645L;
                needsUpdate = true;
            }
        }

        // Repeats the copy and rebuild so the matrices match the corrected center; the bounds are
        // not checked again.
        if (needsUpdate) {
            this.savedCenter[0] = this.center[0];
            this.savedCenter[1] = this.center[1];
            this.updateAspect();
            this.updateVectors();
            if (this.perspective) {
                this.updateEye(this.savedCenter[0], this.savedCenter[1], 0, this.cameraHeight);
            }

            this.updateMatrices(false);
        }

        // Reports and clears changes requested since the last call; limit corrections alone do not
        // raise dirty.
        if (this.dirty) {
            this.dirty = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives target this camera's values as of its last update, not pending ones, with yOffset
     * added to y, then updates it; target's own clamping still applies in setCenter.
     */
    public final void copyTo(MapCamera target, long yOffset) {
        target.setCenter(this.savedCenter[0], this.savedCenter[1] + yOffset);
        target.setBearing(this.rotation);
        target.setScale(this.savedScale);
        target.setPitch(this.pitch);
        target.setFieldOfView(this.fieldOfView);
        target.cameraHeight = this.cameraHeight;
        target.offsetY = this.offsetY;
        target.update();
    }

    public final void disableClamping() {
        this.unclamped = true;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Moves toScreen's center-origin result to top-left pixel coordinates. The shift is written
     * into toScreen's own buffer, which the next toScreen call overwrites.
     */
    public final int[] toScreenInt(long worldX, long worldY) {
        this.screenPoint = this.toScreen(worldX, worldY);
        this.screenPoint[0] += this.viewport.halfWidth;
        this.screenPoint[1] += this.viewport.halfHeight;
        return this.screenPoint;
    }

    /**
     * Reverse shift before toWorld: with halfWidth 240 and halfHeight 160, pixel (240, 160) is
     * passed as (0, 0).
     */
    public final long[] toWorldOffset(int screenX, int screenY) {
        return this.toWorld(screenX - this.viewport.halfWidth, screenY - this.viewport.halfHeight);
    }

    public final boolean isHitMaxLimit() {
        return this.hitMaxLimit;
    }

    public final boolean isHitMinLimit() {
        return this.hitMinLimit;
    }
}
