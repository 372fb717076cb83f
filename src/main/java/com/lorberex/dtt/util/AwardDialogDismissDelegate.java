/*
 * Callback asking the implementer to play the video for an award.
 */
package com.lorberex.dtt.util;

import com.lorberex.dtt.model.DMProfile;

public interface AwardDialogDismissDelegate {
    public void playAwardVideo(DMProfile.ConsecutiveBrushAward award);
}
