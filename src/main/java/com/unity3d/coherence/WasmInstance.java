/*
 * Contract for a closable instance that loads module bytes and answers byte-array requests.
 */
package com.unity3d.coherence;

public interface WasmInstance extends AutoCloseable {

    void loadModule(byte[] wasmBytes) throws CoherenceException;

    byte[] invoke(byte[] request);
}
