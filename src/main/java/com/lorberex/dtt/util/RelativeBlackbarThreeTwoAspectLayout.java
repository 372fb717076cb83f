/*
 * Measures and places its one child inside the largest rectangle with a 3:2 height-to-width ratio
 * that fits its own bounds, leaving the remaining space on two opposite sides empty. onMeasure
 * takes its own size from the measure specs and measures the child exactly at the fitted size.
 * onLayout recomputes the same rectangle from the final size and places the child there. onMeasure
 * throws if there is not exactly one child.
 */
package com.lorberex.dtt.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its single child at a 3:2 (height:width) aspect ratio, centered with black bars
 */
public class RelativeBlackbarThreeTwoAspectLayout extends ViewGroup {
    /**
     * Ratio of height to width.
     */
    private static final double ASPECT = 3.0/2.0;

    public RelativeBlackbarThreeTwoAspectLayout(Context context) {
        super(context);
    }

    public RelativeBlackbarThreeTwoAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares height/width with ASPECT: a wider area keeps the height and centres a narrower
     * width, and a taller one keeps the width and centres a shorter height. For example 1000 wide
     * by 1200 high gives 1.2 < 1.5, a width of 1200 / 1.5 = 800 and a margin of 100, so (100, 0,
     * 900, 1200); 600 by 1200 gives 2.0 > 1.5, a height of 900 and a margin of 150.
     */
    private Rect blackbarFrame(int left, int top, int width, int height){
        float aspect = (float)height/(float)width;
        if (aspect == ASPECT){
            return new Rect(left, top, left+width, top+height);
        }
        else if (aspect < ASPECT){
            // constrain width
            int newWidth = (int)((double)height/ASPECT);
            int margin = (width - newWidth)/2;
            // Both callers pass left and top as 0, so the margin alone serves as the offset.
            return new Rect(margin, top, margin+newWidth, top + height);
        }
        else{
            // constrain height
            int newHeight = (int)((double)width*ASPECT);
            int margin = (height - newHeight)/2;
            return new Rect(left, margin, left + width, margin + newHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View videoView = null;

        if (getChildCount() == 1) {
            videoView = getChildAt(0);
        }
        else{
            throw new IllegalStateException("This layout requires exactly one child but has: " + getChildCount());
        }

        // Under an EXACTLY spec this is the spec size; otherwise it falls back to the suggested
        // minimum, capped by an AT_MOST limit.
        int videoWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int videoHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(videoWidth, videoHeight);

        Rect blackbarFrame = blackbarFrame(0,0,videoWidth, videoHeight);

        // Constrain width and height so the aspect ratio doesn't get warped
        int insideWidth = blackbarFrame.width();
        int insideHeight = blackbarFrame.height();

        // EXACTLY forces the child to the fitted size so it cannot pick its own and distort the
        // ratio.
        int videoWidthSpec = MeasureSpec.makeMeasureSpec(insideWidth, MeasureSpec.EXACTLY);
        int videoHeightSpec = MeasureSpec.makeMeasureSpec(insideHeight, MeasureSpec.EXACTLY);
        videoView.measure(videoWidthSpec, videoHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int sourceLeft, int sourceTop, int right, int bottom) {
        int sourceWidth = right - sourceLeft;
        int sourceHeight = bottom - sourceTop;

        // child coordinates are relative to this view
        Rect blackbarFrame = blackbarFrame(0, 0, sourceWidth, sourceHeight);

        View videoView = getChildAt(0);
        // When the final size equals the measured size, this is the same rectangle the child was
        // measured with in onMeasure.
        videoView.layout(blackbarFrame.left, blackbarFrame.top, blackbarFrame.right, blackbarFrame.bottom);
    }
}
