package com.fenvilix.framework.hub.types;

import android.content.Context;

import com.fenvilix.framework.player.utils.DimensionUtils;

import java.io.Serializable;

/**
 * Spacing around a card, in px.
 */
public class Inset implements Serializable {

    /**
     * Default spacing on every side, in dp.
     */
    private static final int DEFAULT_INSET_DP = 8;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public Inset(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns a new object on each call, because Card.inset(l, t, r, b) changes it in place.
     */
    public static Inset getDefault(Context context) {
        int inset = DimensionUtils.toPx(context, DEFAULT_INSET_DP);
        return new Inset(inset, inset, inset, inset);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
