/*
 * Callback through which a finished countdown reports its string identifier.
 */
package com.lorberex.dtt.util;

public interface CountdownTimerDone {
    public void countDownTimerFinished(String countDownTimerID);
}
