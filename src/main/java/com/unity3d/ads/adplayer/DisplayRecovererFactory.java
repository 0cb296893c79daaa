package com.unity3d.ads.adplayer;

import scope.DisplayScope;

import com.unity3d.ads.core.data.model.AdObject;

/**
 * Interface for creating DisplayRecoverer instances
 */
public interface DisplayRecovererFactory {
    /**
     * Creates a new DisplayRecoverer instance
     *
     * @return A new DisplayRecoverer instance
     */
    DisplayRecoverer create(String creativeUrl, AdObject adObject, 
                           AndroidShowOptions showOptions, DisplayScope scope);
}
