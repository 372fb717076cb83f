package com.lorberex.dtt.util;

/**
 * Delegate for any class that uses the PausableTimer.
 * This is a simple delegate interface that will allow anyone utilizing
 * this class to receive notifications from the various timers
 */
public interface PausableTimerDelegate {
    public void timerFired();
    public void timerFinished();
}
