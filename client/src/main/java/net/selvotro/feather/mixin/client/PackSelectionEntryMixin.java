/*
 * Lets the pack selection entry type answer the SelectionListEntry accessors that feather code
 * uses to read its size and place. Each accessor maps onto the entry's own members, and a slot
 * holds the PackListContainer the entry belongs to. computeRenderWidth is also overridden, so that
 * it returns a narrower width while the pack organizer module is enabled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PackListContainer;
import net.selvotro.feather.PackOrganizerModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.SelectionListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_521.class)
public abstract class PackSelectionEntryMixin extends SelectionListMixin implements SelectionListEntry {

    /**
     * Static, so every entry shares one lazy handle. getValue is called on each width computation
     * instead of being cached per entry.
     */
    @Unique
    private static final ValueHolder<PackOrganizerModule> widgetSettingsProvider = ModuleRegistry2.lazy(PackOrganizerModule.class);

    /**
     * Null until feather$setParent is called. feather$getParent returns it unchanged.
     */
    @Unique
    private PackListContainer parentEntry;

    public PackSelectionEntryMixin(int i, int j, int k, int l, class_2561 component) {
        super(i, j, k, l, component);
    }

    @Shadow
    public abstract int method_25322();

    /**
     * Item width and overall width both come from method_25322.
     */
    @Override
    public int feather$getItemWidth() {
        return method_25322();
    }

    @Override
    public int feather$getWidth() {
        return method_25322();
    }

    @Override
    public int feather$getItemHeight() {
        // Item height and overall height come from different fields, unlike the width accessors.
        return field_62109;
    }

    @Override
    public int feather$getHeight() {
        return field_22759;
    }

    @Override
    public int feather$getX() {
        return method_25342();
    }

    @Override
    public int feather$getY() {
        // Passes 0 to method_25337 to get the Y value.
        return method_25337(0);
    }

    @Override
    public PackListContainer feather$getParent() {
        return parentEntry;
    }

    @Override
    public void feather$setParent(PackListContainer container) {
        parentEntry = container;
    }


    @Override
    public int computeRenderWidth() {
        PackOrganizerModule module = widgetSettingsProvider.getValue();

        // A missing or disabled module falls back to the unmodified width.
        if (module == null || !module.isEnabled3()) {
            // The same super call backs both branches, so the module only ever subtracts and never
            // replaces the base width.
            return super.computeRenderWidth();
        }

        // Narrows the width by 5 while the module is enabled, e.g. 220 becomes 215.
        return super.computeRenderWidth() - 5;
    }

}
