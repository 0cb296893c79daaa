package com.unity3d.coherence;

import java.util.Objects;

public final class WasmModule {

    public final int version;

    public final byte[] wasmBytes;

    public WasmModule(byte[] wasmBytes, int version) {
        this.wasmBytes = wasmBytes;
        this.version = version;
    }

    /** @return the WASM module version. */
    public int getVersion() {
        return version;
    }

    /** @return the WASM bytecode. */
    public byte[] getWasmBytes() {
        return wasmBytes;
    }

    /** Builder class for WasmModule. */
    public static final class WasmModuleBuilder {

        /**
         * Defaults to 1 when setVersion is never called.
         */
        public int version = 1;

        public byte[] wasmBytes;

        /** Builds the WasmModule. */
        public WasmModule build() {
            // If setWasmBytes was never called, the module holds null bytes.
            return new WasmModule(wasmBytes, version);
        }

        /** Sets the WASM module version. */
        public WasmModuleBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        /** Sets the WASM module bytecode. */
        public WasmModuleBuilder setWasmBytes(byte[] wasmBytes) {
            Objects.requireNonNull(wasmBytes, "wasmBytes must not be null");
            // Cloned so later writes to the caller's array do not change the built module.
            this.wasmBytes = wasmBytes.clone();
            return this;
        }
    }
}
