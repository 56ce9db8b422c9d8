package com.zalnolia.screenshot.view.screencustonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of a two-way setting, drawn as a card with one drawable on each face. A change of the
 * setting turns the card about its vertical axis and shows the other face.
 */
public class SettingAnimationView extends ImageView {
    // 每半圈翻转的时长（毫秒）
    private static final long HALF_TURN_DURATION = 200L;
    private int frontResId;
    private int backResId;

    public SettingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the two faces; the front one shows until the first animateRotation.
     */
    public void setDrawables(int frontResId, int backResId) {
        this.frontResId = frontResId;
        this.backResId = backResId;
        setImageResource(frontResId);
    }

    /**
     * Turns the card from the angle {@code from} to {@code to} (edge-on at 90), puts up the face
     * for {@code state} there (1 the front, any other value the back) and turns on until it lies
     * flat again. From 0 the card turns one way, from 180 the other. A call during a running turn
     * cuts it short.
     */
    public void animateRotation(float from, float to, final int state) {
        final float turn = to - from;
        animate().cancel();
        setRotationY(0f);
        animate().rotationY(turn).setDuration(HALF_TURN_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setImageResource(state == 1 ? frontResId : backResId);
                // The second half starts edge-on from the other side, so the new face is never
                // shown mirrored.
                setRotationY(-turn);
                animate().rotationY(0f).setDuration(HALF_TURN_DURATION).start();
            }
        }).start();
    }
}
