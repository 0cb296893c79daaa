/*
 * Keeps a NativeContext reference as the only state of this NativeHandler implementation.
 */
package com.unity3d.coherence;

public final class NativeHandlerFactory implements NativeHandler {

    public final NativeContext bridge;

    public NativeHandlerFactory(NativeContext bridge) {
        this.bridge = bridge;
    }
}
