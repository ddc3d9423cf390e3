/*
 * Stores a float width and the int font generation it was measured under on each class_5250
 * instance, read and written through CachedWidthText. Both start at zero until a set call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CachedWidthText;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_5250.class)
public abstract class CachedWidthMixin implements CachedWidthText {

    @Unique
    private float cachedWidth;
    @Unique
    private int cachedWidthGeneration;

    @Override
    public float dawn$cachedWidth() {
        return cachedWidth;
    }

    @Override
    public int dawn$cachedWidthGeneration() {
        return cachedWidthGeneration;
    }

    @Override
    public void dawn$setCachedWidth(float width, int fontGeneration) {
        cachedWidth = width;
        cachedWidthGeneration = fontGeneration;
    }
}
