package com.renrenix.crochetknittingtejer.util;

/**
 * Interface for all Fragments to implement so that the Activity can communicate with them
 * and update their arguments
 */
public interface UpdateableFragment {
    /**
     * Receives data pushed by the activity. Its format is up to the caller.
     */
    void update(String newData);
}
