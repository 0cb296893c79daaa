package com.unity3d.coherence;

import android.content.Context;

import java.util.Objects;

/**
 * Immutable context and priority pair; the builder supplies the application context.
 */
public final class CoherenceConfig {

    public final Context context;

    public final int priority;

    public CoherenceConfig(Context context, int priority) {
        this.context = context;
        this.priority = priority;
    }

    /** @return {@link Context} for the coherence instance. */
    public Context getContext() {
        return context;
    }

    /** @return priority for the coherence instance. */
    public int getPriority() {
        return priority;
    }

    /**
     * Builder class for {@link CoherenceConfig}.
     */
    public static final class CoherenceConfigBuilder {

        public final Context context;

        public int priority;

        public CoherenceConfigBuilder(Context context) {
            // A null context fails here, with a message, before getApplicationContext is called.
            Objects.requireNonNull(context, "context must not be null");
            // Prefers the application context so the config does not keep an activity alive; uses
            // the given context when that returns null.
            Context applicationContext = context.getApplicationContext();
            this.context =
                    applicationContext != null
                            ? applicationContext
                            : context;
        }

        /** @return a {@link CoherenceConfig} with the configured values. */
        public CoherenceConfig build() {
            return new CoherenceConfig(context, priority);
        }

        /** Sets the priority of the coherence instance. */
        public CoherenceConfigBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }
}
