package net.selvotro.feather;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson {@link ExclusionStrategy} that skips fields and classes whose type is {@link ModBase} or
 * one of its supertypes, so a back-reference to the owning module is never written.
 */
public class ModuleExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaredClass().isAssignableFrom(ModBase.class);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.isAssignableFrom(ModBase.class);
    }
}
