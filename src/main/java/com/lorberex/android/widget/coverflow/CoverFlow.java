/*
 * Shows a horizontal row of cover images, one view per index, inside a HorizontalScrollView that
 * this layout creates and adds as its child. refresh asks the data adapter for the count, builds a
 * view for each index and lays them out. Each horizontal scroll change picks the cover nearest the
 * visible centre as the selection and lays the covers out again. Layout pushes each cover back
 * along the camera's z axis in proportion to its distance from the centre, then reloads its
 * bitmap. Touch events from the scroll view go through this class's gesture detector, and on
 * release the view scrolls to centre the selection and tells the listener. The adapter must be set
 * before refresh, since bitmap loading calls it without a null check.
 */
package com.lorberex.android.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class CoverFlow extends LinearLayout implements GestureDetector.OnGestureListener
{
    // Constants
    private static final String CLASSNAME = "CoverFlow";
    
    // Fields
    private long BLUR_ANIMATION_DURATION = 50;
    
    /**
     * Read only once, when setUpInitialState configures the scroll view.
     */
    private boolean HORIZONTAL_SCROLLBAR_ENABLED = false;
    
    private boolean FADING_EDGES_ENABLED = true;

    /**
     * Fed every touch by onTouchEvent; this class is its gesture listener, and a separate
     * double-tap listener reports double taps on the selection.
     */
    private GestureDetector gestureDetector;

    /**
     * Holds the cover views in index order; each refresh replaces it, which removes the old covers
     * from the scroll view.
     */
    private LinearLayout mItemContainer;

    private HorizontalScrollView mScrollView;

    /**
     * Left margin of the first cover and right margin of the last, so either end cover can be
     * scrolled to the screen centre. Example: screen 1080 and item width 400 give 540 - 200 = 340.
     */
    private int mCenteringMarginForItem;

    /**
     * Display width in pixels, read once at construction; centring and depth use it instead of
     * this view's measured width.
     */
    private int mScreenWidth;

    /**
     * Cover views keyed by index, filled by refresh for indexes 0 to mNumberOfImages - 1.
     */
    private SparseArray<CoverFlowItem> mCoverItems = new SparseArray<CoverFlowItem>();

    /**
     * Whether the next depth change and centring scroll animate; refresh clears it, while touches,
     * flings and the public setSelectedCover set it.
     */
    private boolean mShouldAnimate;

    /**
     * Held weakly, so a listener with no other strong reference can be collected and then gets no
     * calls; every call site checks both the reference and its target.
     */
    private WeakReference<Listener> mListener;

    private CoverFlowDataAdapter dataAdapter;

    /**
     * The selected cover, or null after refresh until a scroll or setSelectedCover picks one.
     */
    private CoverFlowItem mSelectedCoverView = null;

    /**
     * Selection index when a touch went down, compared on release to decide whether to report
     * onSelectionChanged.
     */
    private int mBeginningCover;

    /**
     * Count from the adapter at the last refresh; it bounds the selection index and marks which
     * cover gets the right centring margin.
     */
    private int mNumberOfImages;   
    
    // Constructors
    public CoverFlow(Context context)
    {
        super(context);
        // Runs after the superclass so the scroll view and gesture detector exist before any other
        // method is called.
        setUpInitialState();
    }
    
    public CoverFlow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setUpInitialState();
    }
    
    public CoverFlow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        setUpInitialState();
    }
    
    // Accessors
    public CoverFlowDataAdapter getDataAdapter()
    {
        return dataAdapter;
    }
    
    public void setDataAdapter(CoverFlowDataAdapter dataAdapter)
    {
        this.dataAdapter = dataAdapter;
    }
    
    // Private
    private void createItemContainer()
    {
        // Detaches the previous container and all its covers before a fresh empty one is added.
        if (mItemContainer != null)
        {
            mScrollView.removeView(mItemContainer);
        }

        mItemContainer = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mItemContainer.setLayoutParams(params);
        mScrollView.addView(mItemContainer);
    }

    private void setUpInitialState()
    {
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        mScrollView = new HorizontalScrollView(getContext()) {

            // Trackball events are handed to this layout's own handler.
            @Override
            public boolean onTrackballEvent(MotionEvent event)
            {
                return CoverFlow.this.onTrackballEvent(event);
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                // Only horizontal movement matters. The selection is updated before layout, so the
                // bitmap reloads in layout see the new selected flag.
                if (l != oldl)
                {
                    chooseSelectedCoverWhileScrolling();
                    layoutCovers();
                }
                super.onScrollChanged(l, t, oldl, oldt);
            }

        };

        // Touches are routed through onTouchEvent; when it returns false, the scroll view still
        // receives the event and scrolls.
        mScrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return CoverFlow.this.onTouchEvent(event);
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mScrollView.setLayoutParams(params);

        mScrollView.setHorizontalScrollBarEnabled(HORIZONTAL_SCROLLBAR_ENABLED);
        mScrollView.setHorizontalFadingEdgeEnabled(FADING_EDGES_ENABLED);
        addView(mScrollView);

        // Needs mScrollView to exist, since the new container is added to it.
        createItemContainer();

        final CoverFlow thisFlow = this;

        gestureDetector = new GestureDetector(getContext(), this);
        // A double tap reports the selected index only when there is both a selection and a live
        // listener, and is marked handled either way.
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                if (mListener != null && mListener.get() != null && mSelectedCoverView != null)
                {
                    mListener.get().onSelectionDoubleClicked(thisFlow, mSelectedCoverView.getIndex());
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return false;
            }
        });
    }

    /**
     * Returns the cached view or builds one and loads its bitmap; the new item is not stored here,
     * refresh puts it in mCoverItems. The centring margin is recomputed on each build from the
     * static item width.
     */
    private CoverFlowItem coverForIndex(int index)
    {
        CoverFlowItem item = mCoverItems.get(index);
        if (item == null)
        {
            item = new CoverFlowItem(getContext(), mScreenWidth, index);
            updateCoverBitmap(item);
            
            mCenteringMarginForItem = (mScreenWidth / 2 - (CoverFlowItem.getViewWidth() / 2));
        }
        return item;
    }

    private void updateCoverBitmap(CoverFlowItem item)
    {
        int index = item.getIndex();
        boolean isSelected = mSelectedCoverView != null && (mSelectedCoverView.getIndex() == item.getIndex());
        
        // The selected flag lets the adapter return a different image for the centred cover; a
        // null bitmap keeps the previous image and only logs.
        Bitmap coverBitmap = dataAdapter.loadCoverFlowBitmap(index, isSelected);
        
        if (coverBitmap != null)
        {
            item.setImageBitmap(coverBitmap);
        }
        else
        {
            Log.e(CLASSNAME, "null image given to cover flow");
        }
    }

    /**
     * Every cover except index 0 takes CoverFlowItem.getNegativeHorzMargin(); index 0 takes the
     * centring margin instead.
     */
    private int leftMarginForItem(int index)
    {
        int itemMargin = CoverFlowItem.getNegativeHorzMargin();
        
        if (index == 0)
        {
            itemMargin = mCenteringMarginForItem;
        }
        
        return itemMargin;
    }

    /**
     * Only the last cover gets a right margin, the centring margin, so it too can reach the screen
     * centre.
     */
    private int rightMarginForItem(int index)
    {
        int itemMargin = 0;
        
        if (index == mNumberOfImages - 1)
        {
            itemMargin = mCenteringMarginForItem;
        }
        
        return itemMargin;
    }
    
    private void layoutCover(final CoverFlowItem theCover)
    {
        if (theCover == null)
            return;

        int coverIndex = theCover.getIndex();

        int screenCenter = mScreenWidth / 2;
        // Cover centre in content coordinates: the first cover's left margin places its centre at
        // the screen centre, and each later cover lies one effective width further.
        int coverItemCenter = coverIndex * CoverFlowItem.getEffectiveWidth() + screenCenter;
        int scrollViewCenter = screenCenter + mScrollView.getScrollX();
        
        int leftMargin = leftMarginForItem(theCover.getIndex());
        int rightMargin = rightMarginForItem(theCover.getIndex());

        int stopZOffset = 0;
        
        int centerDifference = Math.abs(scrollViewCenter - coverItemCenter);
        if (centerDifference > 0)
        {
            // Depth grows linearly with distance, so a cover half a screen from centre is pushed
            // back a full screen width. Example: screen 1080 and distance 270 give 1080 * 270 /
            // 540 = 540.
            stopZOffset = (int) (mScreenWidth * ((float)centerDifference / (float)screenCenter));
        }

        // Carries over the existing params and sets only the margins.
        LayoutParams lp = new LayoutParams(theCover.getLayoutParams());
        int topMargin = 0;
        int bottomMargin = 0;
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        theCover.setLayoutParams(lp);

        int startZOffset = 0;
        // The previous animation's end depth becomes this one's start, so the cover moves on from
        // where it was left.
        ItemAnimation lastAnimation = (ItemAnimation) theCover.getAnimation();
        if (lastAnimation != null)
        {
            startZOffset = lastAnimation.getStopZOffset();
        }

        ItemAnimation animation = null;
        // With unchanged depth no animation runs, and the bitmap is reloaded straight away instead
        // of at animation end.
        if (startZOffset != stopZOffset)
        {
            animation = new ItemAnimation();
            animation.item = theCover;
            animation.setZTranslation(startZOffset, stopZOffset);
            animation.setAnimated(mShouldAnimate);
        }

        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Reloading once the move ends applies the selected-image flag after the cover
                    // has settled.
                    updateCoverBitmap(theCover);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

            });
            theCover.startAnimation(animation);
        }
        else
        {
            updateCoverBitmap(theCover);
        }
    }

    private void layoutCovers()
    {
        // Covers are looked up by index in mCoverItems; layoutCover ignores an index that has no
        // cover.
        for (int coverIndex = 0; coverIndex <= mCoverItems.size(); ++coverIndex)
        {
            layoutCover(mCoverItems.get(coverIndex));
        }
    }

    private void chooseSelectedCoverWhileScrolling()
    {
        // The item margin is added to the visible centre, then division by the effective width
        // gives the cover index under it. Example: half screen 540, scroll 900, margin -40 and
        // width 400 give 1400 / 400 = 3.
        int scrollViewCenter = mScreenWidth / 2 + mScrollView.getScrollX() + CoverFlowItem.getNegativeHorzMargin();
        int closestCoverIndex = scrollViewCenter / CoverFlowItem.getEffectiveWidth();
        
        // Clamped into the index range, so scrolling into an end margin selects the first or last
        // cover.
        if (closestCoverIndex < 0)
            closestCoverIndex = 0;
        else if (closestCoverIndex >= mNumberOfImages)
            closestCoverIndex = mNumberOfImages - 1;

        // onSelectionChanging fires only when the nearest index differs from the current
        // selection, so scrolling within one cover does not repeat it.
        if (mSelectedCoverView == null ||
            closestCoverIndex != mSelectedCoverView.getIndex())
        {
            setSelectedCover(closestCoverIndex);
            if (mListener != null && mListener.get() != null)
            {
                mListener.get().onSelectionChanging(this, mSelectedCoverView.getIndex());
            }
        }
    }

    // Interface
    public interface Listener
    {
        void onSelectionChanging(CoverFlow flow, int index);

        void onSelectionChanged(CoverFlow flow, int index);

        void onSelectionDoubleClicked(CoverFlow flow, int index);
    }

    /**
     * Moves one cover along the camera's z axis between two offsets. Fill before and after keep
     * the end depth applied after it finishes, and layoutCover reads that depth back as the next
     * start.
     */
    public class ItemAnimation extends Animation
    {
        public CoverFlowItem item;

        private int mStartZOffset;

        private int mStopZOffset;

        private boolean mAnimated = true;

        public ItemAnimation()
        {
            super();
            setFillAfter(true);
            setFillBefore(true);
        }

        /**
         * With animation off the duration is zero, so the cover jumps to the end depth.
         */
        public void setAnimated(boolean animated)
        {
            if (animated)
            {
                setDuration(BLUR_ANIMATION_DURATION);
            }
            else
            {
                setDuration(0);
            }
            mAnimated = animated;
        }


        public void setZTranslation(int start, int stop)
        {
            this.mStartZOffset = start;
            this.mStopZOffset = stop;
        }

        public int getStopZOffset()
        {
            return mStopZOffset;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation transformation)
        {
            // TYPE_MATRIX when animated, TYPE_BOTH otherwise, which also applies the
            // transformation's alpha.
            transformation.setTransformationType(mAnimated
                    ? Transformation.TYPE_MATRIX : Transformation.TYPE_BOTH);
            // Linear blend between the two depths: start 0 and stop 540 at time 0.5 give 270.
            float zOffset = (float) (mStartZOffset + (mStopZOffset - mStartZOffset) * interpolatedTime);
            Matrix transformationMatrix = new Matrix();
            Camera c = new Camera();
            c.translate(0.0f, 0.0f, zOffset);
            c.getMatrix(transformationMatrix);

            int centerX = item.getWidth() / 2;
            int centerY = item.getHeight() / 2;

            // Shifting by minus the centre and back makes the camera's depth scaling act about the
            // cover's centre rather than its top-left corner.
            transformationMatrix.preTranslate(-centerX, -centerY);
            transformationMatrix.postTranslate(centerX, centerY);

            Matrix m = transformation.getMatrix();
            m.set(transformationMatrix);

            super.applyTransformation(interpolatedTime, transformation);
        }

    }

    // Interface Implementation
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        // A fling only marks later scrolling as animated.
        mShouldAnimate = true;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees each event first, so double taps are caught before the down and up
        // handling below.
        boolean result = gestureDetector.onTouchEvent(event);
        mShouldAnimate = true;
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:

            if (mSelectedCoverView != null)
            {
                mBeginningCover = mSelectedCoverView.getIndex();
            }
            else
            {
                mBeginningCover = 0;   
            }
            break;

        case MotionEvent.ACTION_UP:

            // On release the scroll snaps back onto the selection, then onSelectionChanged fires
            // only if the selection differs from the one at touch down.
            centerOnSelectedCover();
            if (mSelectedCoverView != null && mBeginningCover != mSelectedCoverView.getIndex())
            {
                if (mListener != null && mListener.get() != null)
                {
                    mListener.get().onSelectionChanged(this, mSelectedCoverView.getIndex());
                }
            }
            break;
        }

        // When the detector used the event this returns false, which lets the scroll view's own
        // handling run; otherwise the LinearLayout default result is returned.
        return result ? false : super.onTouchEvent(event);
    }

    // Public
    public void refresh()
    {
        // Rebuilds every cover from the adapter: it clears the selection and cache, creates a view
        // per index in order, then lays them out without animation.
        createItemContainer();

        mSelectedCoverView = null;
        mCoverItems.clear();

        // Read once here, so later changes in the adapter appear only after the next refresh.
        mNumberOfImages = dataAdapter.getCoverFlowCount();
        
        for (int i = 0; i < mNumberOfImages; ++i)
        {
            CoverFlowItem item = coverForIndex(i);
            mCoverItems.put(i, item);
            mItemContainer.addView(item);
        }

        mShouldAnimate = false;
        layoutCovers();
        centerOnSelectedCover();
    }

    public void setListener(Listener listener)
    {
        // Replaces any earlier listener.
        mListener = new WeakReference<Listener>(listener);
    }

    private void centerOnSelectedCover()
    {
        if (mSelectedCoverView == null)
            return;

        // Offset i effective widths centres cover i, since the first cover's left margin already
        // centres index 0 at offset 0. Example: index 3 and width 400 give 1200.
        final int offset = mSelectedCoverView.getIndex()
                * CoverFlowItem.getEffectiveWidth();
        // Posted, so the scroll runs after the current pass, once the covers have been laid out
        // and the scroll range reaches the offset.
        mScrollView.post(new Runnable() {

            @Override
            public void run()
            {
                if (mShouldAnimate)
                {
                    mScrollView.smoothScrollTo(offset,
                            mScrollView.getScrollY());
                }
                else
                {
                    mScrollView.scrollTo(offset, mScrollView.getScrollY());
                }
            }
        });
        // Runs now, before the posted scroll.
        updateCoverBitmap(mSelectedCoverView);
    }

    private void setSelectedCover(int index)
    {
        if (mSelectedCoverView != null && index == mSelectedCoverView.getIndex())
            return;

        // An index with no cover in the map leaves the selection null.
        mSelectedCoverView = mCoverItems.get(index);
    }

    public void setSelectedCover(int index, boolean shouldAnimate)
    {
        // No listener is called directly here; callbacks come only from scroll, touch and
        // double-tap handling.
        mShouldAnimate = shouldAnimate;
        setSelectedCover(index);
        centerOnSelectedCover();
    }

    /**
     * Returning true lets the detector follow the rest of the gesture, including flings and double
     * taps.
     */
    @Override
    public boolean onDown(MotionEvent e) { return true; }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return true; }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) { return false; }
}
