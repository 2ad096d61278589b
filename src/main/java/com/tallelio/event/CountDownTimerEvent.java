/*
 * Carries a countdown's remaining milliseconds and whether it has finished, defaulting to false.
 */
package com.tallelio.event;

public class CountDownTimerEvent {
    public long millisUntilFinished;
    public boolean finish = false;
}
