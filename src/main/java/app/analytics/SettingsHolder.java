/*
 * Creates one AnalyticsSettings eagerly, from null bytes, and hands that same instance to every
 * caller.
 */
package app.analytics;

public abstract class SettingsHolder {
    public static final AnalyticsSettings INSTANCE = new AnalyticsSettings(null);

    public static AnalyticsSettings getInstance() {
        return INSTANCE;
    }
}
