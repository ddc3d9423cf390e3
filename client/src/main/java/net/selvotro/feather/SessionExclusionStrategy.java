/*
 * Tells Gson to skip every class, and every field whose declared type, HudElement3 can be assigned
 * to: HudElement3 itself or any type it extends or implements.
 */
package net.selvotro.feather;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * An exclusion strategy that excludes hud elements from Gson serialization.
 */
public class SessionExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getDeclaredClass().isAssignableFrom(HudElement3.class);
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return aClass.isAssignableFrom(HudElement3.class);
    }
}
