package com.lorberex.android.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *
 * CoverFlowItem is a <code>FrameLayout</code> that consists of an
 * {@link ImageView}.
 *
 */
public class CoverFlowItem extends FrameLayout {
    
    // The index of this view
    private int mIndex = -1;

    // The image displayed by this view.
    private ImageView mImageView;

    // The width of the view
    private static int mViewWidth;
    
    // The distance between neighbor views
    private static int mNegativeHorzMargin;
    
    // The effective width between neighbor views, = view width - horizontal margin
    private static int mEffectiveWidth;
    
    /**
     *
     * Creates an instance
     * 
     * @param context
     */
    public CoverFlowItem(Context context, int screenWidth, int index) {
        super(context);
        mIndex = index;
       // The three sizes are static, so each new item recomputes them from screenWidth, and every
       // item and static getter reports the values from the last constructed item. Example: a
       // screenWidth of 800 gives a view width of 500.
       mViewWidth = (int) (0.625 * screenWidth);
       // The cast truncates toward zero. For a width of 500 this is -235, and the effective width
       // is 500 - 235 = 265, the horizontal step from one item to the next.
       mNegativeHorzMargin = (int) (-0.470 * (float ) mViewWidth);
       mEffectiveWidth = mViewWidth + mNegativeHorzMargin;
       
       // Width is fixed to the computed view width and height fills the parent row. These params
       // only apply when the parent is a LinearLayout.
       setLayoutParams(new LinearLayout.LayoutParams(mViewWidth,
               LinearLayout.LayoutParams.FILL_PARENT));

        mImageView = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(lp);
       
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        addView(mImageView);
    }
    
    /**
     * Sets the bitmap for this item
     * 
     * @param bitmap The item's new image
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * Returns the negative horizontal margin between neighbor views
     * 
     * @return int
     */
    public static int getNegativeHorzMargin() {
        return mNegativeHorzMargin;
    }
    
    /**
     * Returns the animation for this view's child
     * 
     * @return Animation
     * @remark This is a pass-through method to expose the actual ImageView animation
     */
    @Override
    public Animation getAnimation() {
    	return mImageView.getAnimation();
    }

    /**
     * Sets the animation for this view's child, and start the animation
     * 
     * @param animation The animation to run
     * @remark This is a pass-through method to expose the actual ImageView class for animation
     */
    @Override
    public void startAnimation(Animation animation) {
    	mImageView.startAnimation(animation);
    }
    
    public static int getViewWidth() {
        return mViewWidth;
    }
    
    public static int getEffectiveWidth() {
        return mEffectiveWidth;
    }
   
    /**
     *
     * Gets the item's index
     *
     * @return int
     */
    public int getIndex() {
        return mIndex;
    }
}
