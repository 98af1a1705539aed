/*
 * Holds a replaceable factory and a cached Settings instance; getSettings builds the instance
 * through the current factory, which by default creates a SettingsImpl. setSettingsFactory swaps
 * the factory but does not clear the cached instance, so the new factory is used only on the next
 * rebuild.
 */
package com.zalverex.tm.cpe.core.settings;

import android.content.Context;

public abstract class SettingsFactory {
    private static volatile Settings sSettings = null;

    private static volatile SettingsFactory sSettingFactory = new SettingsFactory() {
        public Settings createSettings(Context context) {
            return new SettingsImpl(context);
        }
    };

    public static SettingsFactory getSettingsFactory() {
        return sSettingFactory;
    }

    public static void setSettingsFactory(SettingsFactory defaultFactory) {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        }
        sSettingFactory = defaultFactory;
    }

    public static Settings getSettings(Context context) {
        // Rebuilds when nothing is cached or when the cached instance reports a Context that is
        // not the same object as the argument; this is a reference comparison, not equals.
        if (sSettings == null || sSettings.getContext() != context) {
            sSettings = getSettingsFactory().createSettings(context);
        }
        return sSettings;
    }

    public abstract Settings createSettings(Context context);
}
