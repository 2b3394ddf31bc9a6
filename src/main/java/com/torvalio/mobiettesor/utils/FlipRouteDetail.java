/*
 * An Animation run on a container. initialize records the pivot point and creates a Camera;
 * applyTransformation then rotates about the Y axis through the card's centre and swaps which side
 * is visible. To flip back, reverse must be called before the animation starts.
 */
package com.torvalio.mobiettesor.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card around its vertical axis. Half way, when the card stands edge on, the front side
 * is hidden and the back side shown.
 */
public class FlipRouteDetail extends Animation {

    private View fromView;
    private View toView;
    private Camera camera;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipRouteDetail(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        // Runs for 500 ms with an ease-in and ease-out; because fillAfter is false, the rotation
        // is not kept once the animation ends.
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Turns the other way round and swaps the two sides.
     */
    public void reverse() {
        forward = false;
        View side = toView;
        toView = fromView;
        fromView = side;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At 0.25 the angle is 45 degrees; at 0.75 it is 135 − 180 = −45, so the new side starts
        // tilted and settles flat at 0 instead of showing mirrored.
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            // This runs on every frame after the midpoint, not just once.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        // A forward flip turns the negative way; after reverse, the sign stays positive, so the
        // card turns back the other way.
        if (forward)
            degrees = -degrees;
        Matrix matrix = t.getMatrix();
        // save and restore stop the Camera's rotation from building up from frame to frame.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // These two translations move the pivot from the top-left corner to the centre recorded in
        // initialize.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
