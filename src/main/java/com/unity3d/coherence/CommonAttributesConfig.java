package com.unity3d.coherence;

/**
 * Immutable type and level pair; neither value is range checked here.
 */
public final class CommonAttributesConfig {

    public final int type;

    public final int level;

    public CommonAttributesConfig(int type, int level) {
        this.type = type;
        this.level = level;
    }

    /** @return the level. */
    public int getLevel() {
        return level;
    }

    /** @return the type. */
    public int getType() {
        return type;
    }

    /**
     * Builder class for {@link CommonAttributesConfig}.
     */
    public static final class CommonAttributesConfigBuilder {

        /**
         * Both default to 0 when the matching setter is not called.
         */
        public int type = 0;

        public int level = 0;

        /**
         * Builds a new {@link CommonAttributesConfig} with the configured values.
         *
         * @return the built instance
         */
        public CommonAttributesConfig build() {
            return new CommonAttributesConfig(type, level);
        }

        /** Sets the level. */
        public CommonAttributesConfig.CommonAttributesConfigBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        /** Sets the type. */
        public CommonAttributesConfig.CommonAttributesConfigBuilder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
