/*
 * Mixes into class_521 so its inherited list layout can be read through SlotLayoutAccessor, and so
 * a ListPopulator parent can be attached from outside. Each getter reads the inherited methods and
 * fields at call time, so the values follow the current layout. method_65507 checks the lazily
 * resolved PackOrganizerModule on every call, so a module state change takes effect on the next
 * call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ListPopulator;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PackOrganizerModule;
import net.selvotro.feather.SlotLayoutAccessor;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_4280;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_521.class)
public abstract class ResourcePackEntryMixin extends class_4280 implements SlotLayoutAccessor {

    /**
     * getValue may yield null when the module is absent, which method_65507 treats like disabled.
     */
    @Unique
    private static final ValueHolder<PackOrganizerModule> packOrganizerHolder = ModuleRegistry2.lazy(PackOrganizerModule.class);
    @Unique
    private ListPopulator parentPopulator;

    /**
     * Mixin does not copy this constructor into class_521, so the super call has no effect there.
     */
    public ResourcePackEntryMixin(class_310 minecraft, int i, int j, int k, int l) {
        super(minecraft, i, j, k, l);
    }
    
    @Shadow public abstract int method_25322();

    /**
     * Item width and row width both come from method_25322.
     */
    @Override public int feather$getItemWidth() { return method_25322(); }
    @Override public int feather$getWidth() { return method_25322(); }
    @Override public int feather$getItemHeight() { return field_62109; }
    @Override public int feather$getHeight() { return field_22759; }
    @Override public int feather$getX() { return method_25342(); }
    /**
     * method_25337 is always called with 0.
     */
    @Override public int feather$getY() { return method_25337(0); }

    @Override
    public ListPopulator feather$getParent() {
        // Null until feather$setParent is called.
        return parentPopulator;
    }

    @Override
    public void feather$setParent(ListPopulator parent) {
        // Replaces any earlier parent, and passing null resets it.
        this.parentPopulator = parent;
    }

    /**
     * Narrows the content offset by 5 only while the pack organizer module is present and enabled;
     * otherwise the inherited value is returned.
     */
    @Override
    public int method_65507() {
        PackOrganizerModule feature = packOrganizerHolder.getValue();
        if (feature != null && feature.isEnabled()) {
            // For example, an inherited offset of 20 becomes 15.
            return super.method_65507() - 5;
        }
        return super.method_65507();
    }
}
