/*
 * Wraps one model set at construction and returns it unchanged.
 */
package net.selvotro.feather;

import net.minecraft.class_591;

public class ModelHolder {
    private final class_591 model;

    public ModelHolder(final class_591 model) {
        this.model = model;
    }

    public class_591 getModel() {
        return this.model;
    }
}
