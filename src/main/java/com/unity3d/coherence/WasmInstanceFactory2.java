/*
 * Builds a NativeWasmInstance from the stored context's handle plus the module's bytes and
 * version; the declared CoherenceException reaches the caller uncaught.
 */
package com.unity3d.coherence;

public final class WasmInstanceFactory2 implements WasmInstanceFactory {

    public final NativeContext bridge;

    public WasmInstanceFactory2(NativeContext bridge) {
        this.bridge = bridge;
    }

    @Override
    public WasmInstance createInstance(WasmModule wasmModule) throws CoherenceException {
        return new NativeWasmInstance(
                bridge.getHandle(), wasmModule.getWasmBytes(), wasmModule.getVersion());
    }
}
