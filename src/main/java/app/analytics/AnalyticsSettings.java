/*
 * Gives access to one shared settings object held by SettingsHolder; getSnapshot returns null
 * here, so callers must handle null.
 */
package app.analytics;

public final class AnalyticsSettings {
    public AnalyticsSettings(byte[] bytes) {
    }

    public static AnalyticsSettings getInstance() {
        return SettingsHolder.getInstance();
    }

    public final SettingsSnapshot getSnapshot() {
        return null;
    }
}
