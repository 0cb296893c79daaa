/*
 * Fetches common-attribute bytes from CoherenceBridge, passing the stored context's handle with
 * the config's type and level; a null config is rejected first.
 */
package com.unity3d.coherence;

public final class CommonAttributesProvider2 implements CommonAttributesProvider {

    public final NativeContext bridge;

    public CommonAttributesProvider2(NativeContext bridge) {
        this.bridge = bridge;
    }

    @Override
    public byte[] getCommonAttributes(CommonAttributesConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        return CoherenceBridge.getCommonAttributes(
                this.bridge.getHandle(), config.getType(), config.getLevel());
    }
}
