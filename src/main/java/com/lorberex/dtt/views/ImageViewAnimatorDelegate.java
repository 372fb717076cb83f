/*
 * Callback the animator runs on the UI thread when its animation ends.
 */
package com.lorberex.dtt.views;

public interface ImageViewAnimatorDelegate {
    void imageViewAnimationDidStop();
}
