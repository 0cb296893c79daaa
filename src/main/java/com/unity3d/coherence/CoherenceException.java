/*
 * Checked exception that carries a numeric error code along with its message.
 */
package com.unity3d.coherence;

public final class CoherenceException extends Exception {

    public final int code;

    public CoherenceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
