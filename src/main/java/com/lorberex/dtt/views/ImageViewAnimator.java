/*
 * Plays a frame animation on an image view using bitmaps fetched by name through ImageManager.
 * Frames are grouped into numbered groups and named prefix_group_frame. startAnimation stages the
 * first group, and switchToNextAnimationGroup copies the staged frames into the playing list and
 * stages the next group on a background thread. Timer ticks drive timerLoop, which shows a new
 * frame about every 166 ms and switches groups once the group duration has passed. When staging
 * runs out of groups and repeats, the animator stops at the next group boundary and tells its
 * delegate on the UI thread.
 */
package com.lorberex.dtt.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lorberex.dtt.util.ImageManager;
import com.lorberex.dtt.util.PausableTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ImageViewAnimator extends ImageView {
    private static final String CLASSNAME = "ImageViewAnimator";

    // constants related to animation loop
    private static final int MILLISECONDS_PER_FRAME = 166;
    /**
     * Group and frame numbers in image names start at 1.
     */
    private static final int FIRST_ANIMATION_SEQUENCE = 1;

    private Context mContext = null;

    private PausableTimer animationTimer;
    private String imageGroupPrefix = null;
    private boolean isPlaying = false;

    private int groupDurationMillis;
    private int currentAnimationGroupSequence;

    private int animationGroupRepeatMax;
    private int animationGroupRepeatCount;

    private ImageViewAnimatorDelegate delegate;

    private int currentFrameIdx;

    /**
     * The timer's timeLeft reading taken when the current group started; timerLoop compares it
     * with the current reading to measure how long the group has played.
     */
    private long animationGroupTimeLeft;
    private long animationFrameSwitchTime;

    /**
     * Set by staging when no group or repeat is left, but checked only when the current group's
     * time runs out, so the last staged group still plays in full.
     */
    private boolean timeToEndAnimation;

    // Creating synchronization objects
    private ReentrantLock lock = new ReentrantLock();
    private Condition imageLoadFinished = lock.newCondition();
    private boolean loadingImages = false;

    private List<Bitmap> animationImages;
    private List<Bitmap> stagedAnimationImages;

    public ImageViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        animationTimer = new PausableTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                timerLoop();
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Does nothing once paused or cancelled. The copy into the playing list finishes on the
     * calling thread before the staging thread starts, so the staged list is not refilled before
     * its contents are taken.
     */
    protected void switchToNextAnimationGroup() {
        if (!isPlaying)
            return;

        loadStagedImagesForAnimation();
        final ImageViewAnimator thisAnimator = this;

        new Thread(new Runnable() {
            public void run() {
                // Staged under the lock, so the next switch copies a whole group, and skipped
                // once cleanup has dropped the lists.
                lock.lock();
                try {
                    if (stagedAnimationImages != null)
                        thisAnimator.stageImagesForCurrentGroup();
                } finally {
                    lock.unlock();
                }
            }
        }).start();

        // start next group timer
        animationGroupTimeLeft = animationTimer.timeLeft();
    }

    /**
     * Appends _idx to the prefix, so prefix walk_2 with idx 3 asks for walk_2_3. A found bitmap
     * goes onto the staged list; null means the group has no such frame.
     */
    private Bitmap stageImageForPrefix(String prefix, int idx) {
        String name = String.format("%s_%d", prefix, idx);

        Bitmap newAnimationImage = ImageManager.getInstance().getImageByName(name);

        if(newAnimationImage != null) {
            stagedAnimationImages.add(newAnimationImage);
        }
        return newAnimationImage;
    }

    private void loadStagedImagesForAnimation(){
        lock.lock();
        try {
            // Set images loading semaphore flag
            loadingImages = true;

            // Flush the current batch of animation images to make way for staging images
            animationImages.clear();

            // Copy staged images for animation
            animationImages.addAll(stagedAnimationImages);

            // Reset images loading semaphore flag
            loadingImages = false;
            imageLoadFinished.signal();
        }finally {
            lock.unlock();
        }
    }

    /**
     * Fills the staged list with frames 1, 2, ... of the current group until a name is missing,
     * then moves the group number on. Example with groups 1 and 2 and a repeat maximum of 1: after
     * group 2 is staged the number is 3, group 3 has no first frame, the count reaches 1 and the
     * end flag is set. With a maximum of 2, the number goes back to 1 and group 1 is staged again.
     */
    private void stageImagesForCurrentGroup(){
        //Flush the staging animation images for next batch
        stagedAnimationImages.clear();

        boolean keepTrying = true;
        int imageIdx = FIRST_ANIMATION_SEQUENCE;

        while (keepTrying) {
            String name = String.format("%s_%d", imageGroupPrefix, currentAnimationGroupSequence);

            Bitmap stageSprite = stageImageForPrefix(name , imageIdx);

            if (stageSprite != null) {
                imageIdx++; // success in getting sprite, try getting next one
                continue;
            }

            // no sprite returned, must be at end of sequence
            if (imageIdx == FIRST_ANIMATION_SEQUENCE) {
                // no sprites have been found at all in this animation sequence, bail on whole sequences
                animationGroupRepeatCount++;

                // If group 1 is empty as well, the recursive call raises the count again, so the
                // recursion stops once the count reaches the maximum.
                if (animationGroupRepeatCount >= animationGroupRepeatMax)
                    timeToEndAnimation = true;
                else {
                    // back to the first sequence for this animation
                    currentAnimationGroupSequence = FIRST_ANIMATION_SEQUENCE;
                    //Stage the first group again
                    stageImagesForCurrentGroup();
                }
            } else {
                // on to next sequence if repeating multiple animation groups
                currentAnimationGroupSequence += 1;
            }

            keepTrying = false;
        }
    }

    /**
     * Pauses first, then drops both lists under the lock. A staging thread still running then sees
     * the null staged list and skips its work.
     */
    public void cleanup() {
        pause();

        lock.lock();
        try {
            animationImages = null;
            stagedAnimationImages = null;
        } finally {
            lock.unlock();
        }
    }

    public void timerLoop() {
        if ((SystemClock.elapsedRealtime() - animationFrameSwitchTime) < MILLISECONDS_PER_FRAME)
            return;

        animationFrameSwitchTime = SystemClock.elapsedRealtime();

        currentFrameIdx += 1;

        // Wraps to the first frame, so a three-frame group cycles through 0, 1, 2, 0 until the
        // next switch.
        if (currentFrameIdx >= animationImages.size())
            currentFrameIdx = 0;

        Bitmap currentFrame = null;

        lock.lock();
        try {
            while (loadingImages)
                imageLoadFinished.wait();

            currentFrame = animationImages.get(currentFrameIdx);
        }catch (Exception e){
            Log.e(CLASSNAME, this + " Likely bad index for animationImages " + e.getMessage());
        }finally {
            lock.unlock();
        }

        if (currentFrame != null)
            setImageBitmap(currentFrame);

        // The group ends once the timer's remaining time has dropped by at least
        // groupDurationMillis since the group began; a duration of 1.5 seconds gives 1500 ms.
        if ((animationGroupTimeLeft - animationTimer.timeLeft()) >= groupDurationMillis) {
            if (timeToEndAnimation) {
                cancel();

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        delegate.imageViewAnimationDidStop();
                    }
                });
                return;
            }

            switchToNextAnimationGroup();
        }
    }

    /**
     * Resets all state for a new run. Group 1 is staged synchronously, then the switch copies it
     * for display and stages group 2 in the background before the timer starts. The duration is in
     * seconds per group, and groupCount is the number of passes through all groups.
     */
    public void startAnimation(final String imageName, float duration, final ImageViewAnimatorDelegate _delegate, int groupCount) {
        imageGroupPrefix = imageName;
        groupDurationMillis = (int) (duration * 1000);
        currentAnimationGroupSequence = FIRST_ANIMATION_SEQUENCE;

        animationGroupRepeatMax = groupCount;
        animationGroupRepeatCount = 0;

        delegate = _delegate;
        isPlaying = true;

        animationImages = new ArrayList<Bitmap>();
        stagedAnimationImages = new ArrayList<Bitmap>();
        currentFrameIdx = 0;

        isPlaying = true;
        timeToEndAnimation = false;

        //Stage images for current group and play them
        stageImagesForCurrentGroup();
        // start animation and next group timer
        switchToNextAnimationGroup();
        animationTimer.runContinuously();

        // Read again once the timer is running, so the first group is timed from the start of
        // play.
        animationGroupTimeLeft = animationTimer.timeLeft();
    }

    public void startAnimation(final String imageName, float duration, final ImageViewAnimatorDelegate _delegate) {
        // Plays all groups once.
        startAnimation(imageName, duration, _delegate, 1);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * pause leaves the timer able to resume, while cancel ends it; both clear isPlaying, which
     * stops group switches.
     */
    public void pause() {
        isPlaying = false;
        animationTimer.pause();
    }

    public void cancel() {
        isPlaying = false;
        animationTimer.cancel();
    }

    public void resume() {
        isPlaying = true;
        animationTimer.resume();
    }
}
