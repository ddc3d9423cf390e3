package net.selvotro.feather;

import net.minecraft.class_167;

/**
 * Exposes the progress of an advancement widget
 */
public interface ProgressProvider {
    /**
     * This may return null. Callers then list no criteria and treat the advancement as not
     * completed.
     */
    class_167 feather$getProgress();
}
