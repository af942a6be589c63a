/*
 * Receives a ringtone task's outcome; comparing the two masks of onComplete shows which requested
 * rings were not set.
 */
package com.soldaren.core.ringtone;

/**
 * Result of a ringtone task, on the main thread: onComplete with the requested ring type and the
 * types actually set (1 phone, 2 message, 4 alarm, 7 all, 8 contacts, or a mix of them), or
 * onError.
 */
public interface Callback {
    void onComplete(int ringType, int successType);

    void onError();
}
