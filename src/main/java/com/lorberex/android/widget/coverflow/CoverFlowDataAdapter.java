/*
 * Supplies the cover count and each index's bitmap, given its selection flag.
 */
package com.lorberex.android.widget.coverflow;

import android.graphics.Bitmap;

public interface CoverFlowDataAdapter
{
    Bitmap loadCoverFlowBitmap(int index, boolean active);
    int getCoverFlowCount();
}
