package com.BrivoLix.animator;

/**
 * Callback run once a piece of work has finished.
 */
public interface Completable {
    void onComplete();
}
