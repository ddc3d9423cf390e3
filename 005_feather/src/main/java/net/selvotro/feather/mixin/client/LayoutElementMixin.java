/*
 * Makes class_521 implement SelectionEntryAccessor by answering its size and position queries from
 * the list's own members. It also stores a PackSelectionHost parent set from outside, and narrows
 * the list width by 5 when FeatherConfig is enabled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherConfig;
import net.selvotro.feather.PackSelectionHost;
import net.selvotro.feather.SelectionEntryAccessor;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_2561;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_521.class)
public abstract class LayoutElementMixin extends AbstractSelectionListMixin implements SelectionEntryAccessor {

    @Unique
    private static final LazyInstance<FeatherConfig> featureProvider = LazyInstance.of(FeatherConfig.class);

    @Shadow public abstract int method_25322();

    @Unique private PackSelectionHost parentElement;

    public LayoutElementMixin(int i, int j, int k, int l, class_2561 component) {
        super(i, j, k, l, component);
    }

    @Override
    public int feather$getItemWidth() {
        // Item width and list width both come from method_25322, so the two getters always agree.
        return method_25322();
    }

    @Override
    public int feather$getWidth() {
        return method_25322();
    }

    @Override
    public int feather$getItemHeight() {
        return this.field_22741;
    }

    @Override
    public int feather$getHeight() {
        return this.field_22759;
    }

    @Override
    public int feather$getX() {
        return method_25342();
    }

    @Override
    public int feather$getY() {
        // Y is the result of method_25337 for index 0.
        return method_25337(0);
    }

    @Override
    public PackSelectionHost feather$getParent() {
        // Null until feather$setParent is called; nothing in this class sets it otherwise.
        return parentElement;
    }

    @Override
    public void feather$setParent(PackSelectionHost parent) {
        this.parentElement = parent;
    }

    @Override
    public int getListWidth() {
        if (!featureProvider.get().isEnabled()) {
            return super.getListWidth();
        }

        // When enabled, the inherited width shrinks by 5, for example from 220 to 215; otherwise
        // it is returned unchanged.
        return super.getListWidth() - 5;
    }
}
