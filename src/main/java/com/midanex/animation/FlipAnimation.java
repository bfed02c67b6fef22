/*
 * Rotates a view about its vertical centre line over 700 ms, easing in and out. Half-way through
 * it hides one view and shows the other, so a card seems to flip to its back. initialize records
 * the centre before any frame runs, and applyTransformation uses it on each frame.
 */
package com.midanex.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn about its vertical axis; at the half-way point the first
 * view is hidden and the second shown.
 */
public class FlipAnimation extends Animation {
    private final Camera camera = new Camera();
    private final View fromView;
    private final View toView;
    private float centerX;
    private float centerY;
    private boolean swapped;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Past half-way the angle is pulled back by 180: at 0.25 it is 45°, and at 0.75 it is 135
        // − 180 = −45°. So the second view turns from edge-on to flat rather than being drawn
        // mirrored.
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            if (!swapped) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                swapped = true;
            }
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the previous one, and the
        // two translations move the pivot from the top-left corner to the centre.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
