package com.solrinor.mediaAudio;

/**
 * Push-to-talk state: the live view sets isTalking and notifies talkLock to wake the thread that
 * sends the microphone, which holds the lock only while it waits.
 */
public class TalkState {

    public static volatile boolean isTalking = false;
    public static final Object talkLock = new Object();
}
