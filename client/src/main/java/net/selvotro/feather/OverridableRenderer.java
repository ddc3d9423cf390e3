/*
 * Subclass of class_11228 that passes its constructor arguments straight to the parent. It adds an
 * on/off override with a float value that callers set, query and clear.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_11228;
import net.minecraft.class_11239;
import net.minecraft.class_11246;
import net.minecraft.class_11659;
import net.minecraft.class_11684;
import net.minecraft.class_4597;

public class OverridableRenderer extends class_11228 {
    private boolean overrideActive = false;
    private float overrideValue = 0F;

    public OverridableRenderer(class_11246 nodeCollector, class_4597.class_4598 contexts,
                               class_11659 textureManager, class_11684 lightmapTextureManager,
                               List<class_11239<?>> list) {
        super(nodeCollector, contexts, textureManager, lightmapTextureManager, list);
    }

    /**
     * The int argument is widened to float, so setOverride(3) stores 3.0.
     */
    public void setOverride(int overrideValue) {
        this.overrideActive = true;
        this.overrideValue = overrideValue;
    }

    /**
     * Resets both fields, so getOverrideValue returns 0 whenever no override is active.
     */
    public void clearOverride() {
        this.overrideActive = false;
        this.overrideValue = 0.0f;
    }

    public boolean isOverridden() {
        return this.overrideActive;
    }

    public float getOverrideValue() {
        return this.overrideValue;
    }
}
