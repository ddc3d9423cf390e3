/*
 * Gson exclusion strategy that leaves out every field declared as OverlayElement or a type it
 * extends or implements, and every such class.
 */
package net.selvotro.feather;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class OverlayElementExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaredClass().isAssignableFrom(OverlayElement.class);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.isAssignableFrom(OverlayElement.class);
    }

}
