/*
 * Slides a view group in and out, picks the animation from the edge given to the constructor, and
 * tracks in mState whether the bar is hidden or shown. show and hide start the animation and
 * switch visibility in the same call, so the showing and hiding states are overwritten before
 * either method returns. showNow displays the bar with no animation.
 */
package com.Lanrera.IslamQuran.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.Lanrera.IslamQuran.R;

/**
 * Implementation of Animated Bar which slides a view group
 * in and out of the screen
 *
 */
public class qAnimateBar {
    public final static int STATE_HIDDEN = 0;
    private final static int STATE_SHOWING = 1;
    public final static int STATE_SHOWN = 2;
    private final static int STATE_HIDING = 3;
    public static final int WHERE_RIGHT = 0;
    public static final int WHERE_BOTTOM = 1;
    public static final int WHERE_TOP = 2;
    /**
     * Public so callers can read it directly; toggle, show and hide all decide from it.
     */
    public int mState = STATE_HIDDEN;
    private ViewGroup mViewGroup;
    private int mWhere;
    private Animation mShowAnimation, mHideAnimation;
    private Context mContext;
    public qAnimateBar(ViewGroup viewGroup, int where) {
        this.mViewGroup = viewGroup;
        this.mContext = mViewGroup.getContext();
        this.mWhere = where;
        this.mState = STATE_HIDDEN;
    }
    public boolean isShownOrShowing() {
        return (mState == STATE_SHOWING)
                || (mState == STATE_SHOWN);
    }
    public void toggle() {
        // Acts only from SHOWN or HIDDEN; in either intermediate state the call does nothing.
        if (mState == STATE_SHOWN) {
            hide();
        } else if (mState == STATE_HIDDEN) {
            show();
        }
    }
    public void showNow() {
        mState = STATE_SHOWN;
        mViewGroup.setVisibility(View.VISIBLE);
    }
    public void show() {
        if (mState != STATE_SHOWN) {
            mState = STATE_SHOWING;
            switch (mWhere) {
                case WHERE_BOTTOM:
                    mShowAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_up_show);
                    break;
                case WHERE_TOP:
                    mShowAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_down_show);
                    break;
                // WHERE_RIGHT and any other value land here; makeInAnimation with false slides the
                // bar in from the right edge.
                default:
                    mShowAnimation = AnimationUtils.makeInAnimation(mContext,
                            false);
            }
            mViewGroup.startAnimation(mShowAnimation);
            mState = STATE_SHOWN;
            mViewGroup.setVisibility(View.VISIBLE);
        }
    }
    public void hide() {
        if (mState != STATE_HIDDEN) {
            mState = STATE_HIDING;
            switch (mWhere) {
                case WHERE_BOTTOM:
                    mHideAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_down_hide);
                    break;
                case WHERE_TOP:
                    mHideAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_up_hide);
                    break;
                // Counterpart of the show default: makeOutAnimation with true slides the bar out
                // toward the right.
                default:
                    mHideAnimation = AnimationUtils.makeOutAnimation(mContext,
                            true);
            }
            mViewGroup.startAnimation(mHideAnimation);
            mState = STATE_HIDDEN;
            // GONE takes the bar out of the layout as well as out of sight, so surrounding views
            // can use its space.
            mViewGroup.setVisibility(View.GONE);
        }
    }
}
