/*
 * Stores how a swipe-to-confirm button looks and what it does when the swipe is confirmed: two
 * drawables, three gradient colours and the position of the middle colour. Subclasses must supply
 * onSwipeConfirm. The public setters return this, so calls can be chained. The package-private
 * getters expose the values only to code in the same package. Colours that are never set stay 0,
 * and drawables that are never set stay null.
 */
package com.caltelin.driverapp.common.utils;

import android.graphics.drawable.Drawable;

// Look of a SwipeButton and the action it confirms.
public abstract class SwipeButtonCustomItems {
    private Drawable background;
    private Drawable postConfirmationDrawable;
    private int gradientColor1;
    private int gradientColor2;
    private int gradientColor2Width;
    private int gradientColor3;

    /**
     * Runs once the driver completes the swipe; subclasses put the confirmed action here.
     */
    public abstract void onSwipeConfirm();

    public SwipeButtonCustomItems setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public SwipeButtonCustomItems setPostConfirmationDrawable(Drawable postConfirmationDrawable) {
        this.postConfirmationDrawable = postConfirmationDrawable;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor1(int gradientColor1) {
        this.gradientColor1 = gradientColor1;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor2(int gradientColor2) {
        this.gradientColor2 = gradientColor2;
        return this;
    }

    // Where colour 2 sits, in percent of the swiped length.
    public SwipeButtonCustomItems setGradientColor2Width(int gradientColor2Width) {
        this.gradientColor2Width = gradientColor2Width;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor3(int gradientColor3) {
        this.gradientColor3 = gradientColor3;
        return this;
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getPostConfirmationDrawable() {
        return postConfirmationDrawable;
    }

    /**
     * Always returns three entries, in the order colour 1, 2, 3, in the form a gradient colour
     * array takes; a colour that was never set appears as 0.
     */
    int[] getGradientColors() {
        return new int[]{gradientColor1, gradientColor2, gradientColor3};
    }

    /**
     * Turns the percentage into a 0–1 fraction: for example 40 gives 0.4f, and the default 0 gives
     * 0f.
     */
    float getGradientColor2Position() {
        return gradientColor2Width / 100f;
    }
}
