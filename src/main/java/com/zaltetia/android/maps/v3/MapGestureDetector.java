/*
 * Turns two-finger touch input into incremental tilt, scale and rotate callbacks on a
 * GestureListener. create always returns the private TwoFingerGestureDetector, bound to the given
 * view and listener. When the second finger goes down, it records each finger's start point and
 * the baseline distance and slope. Each later multi-pointer move compares the current points with
 * those baselines, reports only the change since the last reported value and then moves the
 * baseline forward. Moves with one pointer are ignored.
 */
package com.zaltetia.android.maps.v3;

import android.view.MotionEvent;
import android.view.View;

public abstract class MapGestureDetector {
    /**
     * Cast to MapRenderer on ACTION_DOWN and queried for its height on moves, so it must be set
     * before events arrive; create does this.
     */
    View view;
    GestureListener listener;

    /**
     * Each gesture kind can be switched off independently; all three start enabled.
     */
    boolean rotateEnabled = true;
    boolean tiltEnabled = true;
    boolean scaleEnabled = true;

    public static MapGestureDetector create(View view, GestureListener listener) {
        MapGestureDetector detector = new TwoFingerGestureDetector();
        detector.listener = listener;
        detector.view = view;
        return detector;
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public static interface GestureListener {
        void onRotate(float delta);

        void onTilt(float delta);

        void onScale(float delta);

        void onCancel(MotionEvent event);
    }

    private static class TwoFingerGestureDetector extends MapGestureDetector {
        private static final float ZERO_TILT = 0.0F;
        private static final float ZERO_ROTATION = 0.0F;
        /**
         * Minimum twist, in degrees, before a rotation is reported.
         */
        private static final float ROTATE_THRESHOLD = 5.0F;

        // MotionEvent
        private float startX;
        private float startY;
        private float secondStartX;
        private float secondStartY;

        // 倾斜
        private float totalTilt = ZERO_TILT;

        // 缩放
        private float lastDistance = 0;

        // 旋转
        private float lastSlope = 0;

        public TwoFingerGestureDetector() {

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // 暂停地图上的所有动作
                    startX = event.getX();
                    startY = event.getY();
                    ((MapRenderer) view).cancelAnimations();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startX = event.getX(0);
                    startY = event.getY(0);
                    secondStartX = event.getX(1);
                    secondStartY = event.getY(1);
                    totalTilt = ZERO_TILT;
                    // These are the baselines for the pinch ratio and the twist angle, measured
                    // between the two fingers where they are as the second goes down.
                    lastDistance = (float) Math.hypot(secondStartX - startX, secondStartY - startY);
                    lastSlope = (secondStartY - startY) / (secondStartX - startX);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() <= 1) {
                        // do nothing
                    } else {
                        handlePointerMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onCancel(event);
                    break;
            }
            // Always true, so every event counts as consumed, including ACTION_UP, which changes
            // no state here.
            return true;
        }

        private final void handlePointerMove(float currentX0, float currentY0, float currentX1,
                                             float currentY1) {
            final int height = view.getHeight();

            // 双指上下移动：倾斜，双指同时上移时，取较小的那个手指倾斜的角度作为地图倾斜的角度；反之亦然
            if (tiltEnabled) {
                // A vertical drag across the full view height maps to 90 degrees, and the finger
                // that moved less sets the tilt. With height 1000 and drags of 100 and 150 px, the
                // tilt is 100 * 0.09 = 9.
                final float tiltPerPixel = 90F / height;
                float curTilt = Math.min(Math.abs(currentY0 - startY), Math.abs(currentY1 - secondStartY)) * tiltPerPixel;
                if (currentY0 > startY && currentY1 > secondStartY) {
                    float dTilt = curTilt - totalTilt;
                    if (Math.abs(dTilt) > ZERO_TILT) {// 浮点误差
                        // The sign is flipped before reporting. In that example, with totalTilt 0
                        // and both fingers moving down, -9 is reported and 9 stored; a later 120
                        // px drag reports -(10.8 - 9) = -1.8.
                        dTilt = -dTilt;
                        listener.onTilt(dTilt);
                        totalTilt = curTilt;
                    }
                } else if (currentY0 < startY && currentY1 < secondStartY) {
                    float dTilt = -curTilt - totalTilt;
                    if (Math.abs(dTilt) > ZERO_TILT) {// 浮点误差
                        dTilt = -dTilt;
                        listener.onTilt(dTilt);
                        totalTilt = -curTilt;
                    }
                }
            }

            // 双指间距变化：缩放
            if (scaleEnabled) {
                float curDistance = (float) Math.hypot(currentX1 - currentX0, currentY1 - currentY0);
                // Ratio to the last reported distance, so each onScale value is incremental. For
                // example, 200 px growing to 220 px reports 1.1, and 220 becomes the new baseline.
                float deltaScale = curDistance / lastDistance;
                if (Math.abs(deltaScale - 1.0F) > ZERO_ROTATION) {
                    listener.onScale(deltaScale);
                    lastDistance = curDistance;
                }
            }

            // 双指拧转：旋转
            if (rotateEnabled) {
                float slope = (currentY1 - currentY0) / (currentX1 - currentX0);
                // Angle between the baseline line and the current line through both fingers, from
                // the tangent-difference formula, then converted to degrees and negated.
                float angle = (float) Math.atan((slope - lastSlope) / (1 + lastSlope * slope));
                angle = (float) (-180 / Math.PI * angle);
                // lastSlope moves only when a rotation is reported, so small twists add up until
                // they pass 5 degrees. A slope change from 0 to 0.1 gives atan 0.0997 rad, about
                // 5.7 degrees, which is reported as -5.7.
                if (Math.abs(angle) > ROTATE_THRESHOLD) {
                    listener.onRotate(angle);
                    lastSlope = slope;
                }
            }
        }
    }
}
