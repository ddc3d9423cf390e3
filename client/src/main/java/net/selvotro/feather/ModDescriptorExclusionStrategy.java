package net.selvotro.feather;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson {@link ExclusionStrategy} that skips fields and classes whose type is
 * {@link ModDescriptor} or one of its supertypes.
 */
public class ModDescriptorExclusionStrategy implements ExclusionStrategy {

    /**
     * Object-typed fields are skipped as well, since every class is assignable to Object.
     */
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Skip any field whose declared type can hold a ModDescriptor.
        return f.getDeclaredClass().isAssignableFrom(ModDescriptor.class);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // Skip ModDescriptor itself and any of its supertypes.
        return clazz.isAssignableFrom(ModDescriptor.class);
    }
}
