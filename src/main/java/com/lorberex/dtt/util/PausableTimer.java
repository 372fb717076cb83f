package com.lorberex.dtt.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small class based on android.os.CountDownTimer to make it pausable.
 *
 *
 * Keeps track of how much time was left when it paused
 */
public abstract class PausableTimer {
    private static final String CLASSNAME = "PausableTimer";
    private boolean mCancelled
            = false;//prevents further ticks from being fired after onFinish has been called
    public String dbgName = "unknown";
    /**
     * Remember the countdown timer message that was fired last, the guid is used to prevent a message
     * from being processed that was fired from a prior timer. Though this should be very difficult to happen
     * when pause()/resume() is used, via timer.cancel() and new() a message from an old timer object
     * could sneak in
     */
    //Use static so that multiple CountDownTimers don't have accidental collisions on the guid
    private static final AtomicInteger mMsgGuidGenerator = new AtomicInteger();
    /**
     * Used as Message.what for every message this timer posts.
     */
    private int mMsgGuid;//msg used in the handler meant for this object
    /**
     * The interval in millis that the user receives callbacks
     */
    private long mOnTickInterval;

    // ---- paused support vars -----
    /**
     * Amount of time remaining when this object was stopped (only applicable when isRunning == false)
     */
    private long mPauseTimeRemaining;

    /**
     * Saved version of mTotalMillisInFutureRemaining when not running. Recovered in resume()
     */
    private long mTotalMillisInFutureRemaining;

    /**
     * the time at which the current period ends
     */
    private long mPeriodTimeInFuture;

    /**
     * Time remaining in the current Period saved for when this timer is paused
     */
    private long mPeriodPauseTimeRemaining;

    /**
     * the length of a cycle or period
     */
    private long mPeriodIntervalMillis;

    /**
     * The time that this method will stop (everytime the timer is started we must set this)
     */
    private long mStopTimeInFuture;

    /**
     * Total length of the countdown
     */
    private long mTotalCountdown;

    /**
     * onTick runs every 20 ms and onPeriod every onPeriodMillis. The first period ends
     * onPeriodMillis after the start, because resume() adds the saved period remainder.
     */
    public void runWithDurationAndPeriods(long durationMillis, long onPeriodMillis) {
        mPeriodPauseTimeRemaining = onPeriodMillis;
        mPeriodIntervalMillis = onPeriodMillis;
        this.start(durationMillis, 20);
    }

    /**
     * Run with duration. No onTick() messages.
     */
    public void runForDuration(long durationMillis) {
        // The first message arrives after the stop time was set, so millisLeft is normally below
        // the interval. Then only onFinish fires, unless the first message is handled within the
        // same millisecond.
        this.start(durationMillis, durationMillis);
    }

    /**
     * No duration. Onticks every 20 millis.
     */
    public void runContinuously() {
        // Half of Long.MAX_VALUE, so that adding elapsedRealtime in resume() cannot overflow.
        long maxValue = Long.MAX_VALUE / 2;
        mTotalMillisInFutureRemaining = maxValue;
        mTotalCountdown = maxValue;
        mOnTickInterval = 20;
        mPauseTimeRemaining = maxValue;
        mMsgGuid = mMsgGuidGenerator.getAndIncrement();
        mCancelled = false;
        resume();
    }

    public void start(long totalMillisInFuture, long onTickInterval) {
        mTotalMillisInFutureRemaining = totalMillisInFuture;
        mTotalCountdown = totalMillisInFuture;
        mOnTickInterval = onTickInterval;

        /*
         * Remember the countdown timer message that was fired last, the guid is used to prevent a message
         * from being processed that was fired from a prior timer. Though this should be very difficult to happen
         * when pause/resume() is used, via timer.cancel() and new() I could see a message from an old timer object
         * coming in
         */
        mMsgGuid = mMsgGuidGenerator.getAndIncrement();
        mCancelled = false;
        // A zero or negative duration calls onFinish at once. resume() then does nothing unless an
        // earlier pause left time behind.
        if (mTotalMillisInFutureRemaining <= 0) {
            onFinish();
        } else {
            mPauseTimeRemaining = mTotalMillisInFutureRemaining;
        }
        // Because mPauseTimeRemaining > 0 marks the timer as paused, this call is what posts the
        // first message.
        resume();
    }

    /**
     * Cancel the countdown. Does not call onFinish().
     */
    public final void cancel() {
        mCancelled = true;
        // removeCallbacksAndMessages(null) clears every message on this handler. mCancelled also
        // stops a message that is already being dispatched.
        mHandler.removeMessages(mMsgGuid);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void pause() {
        if (isRunning()) {
            // Both remainders are read from the clock before mPauseTimeRemaining changes. Once it
            // is set, periodTimeLeft() would return the saved field instead. If no time is left,
            // mPauseTimeRemaining stays 0 and the timer still counts as running.
            mPeriodPauseTimeRemaining = periodTimeLeft();
            mPauseTimeRemaining = timeLeft();
            cancel();
        }
    }

    /**
     * resumes from the current saved paused state: timeLeft
     */
    public void resume() {
        mCancelled = false;
        // Does nothing while running. After start(), the timer counts as paused, so this doubles
        // as the first start.
        if (isPaused()) {
            mTotalMillisInFutureRemaining = mPauseTimeRemaining;
            long start = SystemClock.elapsedRealtime();
            mStopTimeInFuture = start + mTotalMillisInFutureRemaining;
            mHandler.sendMessage(mHandler.obtainMessage(mMsgGuid));
            mPauseTimeRemaining = 0;
            // The period deadline is rebuilt from the same start time as the stop time.
            mPeriodTimeInFuture = start + mPeriodPauseTimeRemaining;
            mPeriodPauseTimeRemaining = 0;
        }
    }

    public boolean isPaused() {
        // State is kept only in mPauseTimeRemaining. A timer that has run out or was never started
        // counts as running.
        return mPauseTimeRemaining > 0;
    }


    public boolean isRunning() {
        return !isPaused();
    }

    /**
     * @return the time left in milli-seconds
     */
    public long timeLeft() {
        if (isPaused()) {
            return mPauseTimeRemaining;
        } else {
            long diff = mStopTimeInFuture - SystemClock.elapsedRealtime();
            return diff < 0 ? 0 : diff;
        }
    }

    public long periodTimeLeft() {
        if (isPaused()) {
            return mPeriodPauseTimeRemaining;
        }
        long diff = mPeriodTimeInFuture - SystemClock.elapsedRealtime();
        return diff < 0 ? 0 : diff;
    }

    /**
     * the total duration of the countdown timer
     */
    public long totalCountdown() {
        return mTotalCountdown;
    }

    /**
     * The total time that has been spent measured from the start to the
     * current point in time
     *
     * @return the time in millis that has been spent
     */
    public long timePassed() {
        return mTotalCountdown - timeLeft();
    }

    private long lastOnTick;

    public long timeSinceLast() {
        // Returns 0 until the first onTick.
        if (lastOnTick == 0) {
            return 0;
        } else {
            return SystemClock.elapsedRealtime() - lastOnTick;
        }
    }

    public void setMillisToNextFire(long millisToNextFire) {
        mOnTickInterval = millisToNextFire;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished) {
    }

    /**
     * Called every interval unit of time
     */
    public void onPeriod() {
    }

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
    }

    /**
     * returns whether the timer has ever been started
     */
    public boolean hasBeenStarted() {
        return mTotalCountdown > 0;
    }

    /**
     * Handler() binds to the looper of the thread that creates the timer, so that thread must have
     * one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Drops messages that are delivered after cancel() or that an earlier start posted.
            if (mCancelled || msg.what != mMsgGuid) {
                return;
            }

            synchronized (PausableTimer.this) {
                final long millisLeft = timeLeft();

                if (millisLeft <= 0) {
                    // cancel() runs before onFinish(), so onFinish may restart the timer without
                    // that restart being cancelled.
                    onPeriod();
                    cancel();
                    onFinish();
                } else if (millisLeft < mOnTickInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(mMsgGuid), millisLeft);
                } else {
                    long start = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Periods are checked only when a tick fires, so onPeriod can be up to one
                    // tick late. The next period is measured from this tick.
                    if (periodTimeLeft() <= 0) {
                        mPeriodTimeInFuture = mPeriodIntervalMillis + start;
                        onPeriod();
                    }
                    lastOnTick = start;

                    // take into account user's onTick taking time to execute
                    long delay = mOnTickInterval - (SystemClock.elapsedRealtime() - start);

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mOnTickInterval;

                    // With a 20 ms interval and an onTick that took 45 ms, delay goes -25 → -5 →
                    // 15.
                    Message msgToSend = obtainMessage(mMsgGuid);
                    sendMessageDelayed(msgToSend, delay);
                }
            }
        }
    };
}
