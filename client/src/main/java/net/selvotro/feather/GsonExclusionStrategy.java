/*
 * Tells Gson to skip every field whose declared type, and every class, that is ModInfo or a
 * supertype of it, so those entries are not serialized.
 */
package net.selvotro.feather;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class GsonExclusionStrategy implements ExclusionStrategy {


    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getDeclaredClass().isAssignableFrom(ModInfo.class);
    }

    @Override
    public boolean shouldSkipClass(Class<?> c) {
        return c.isAssignableFrom(ModInfo.class);
    }
}
