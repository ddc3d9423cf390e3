/*
 * Makes class_521 a SelectionEntry whose size and position getters read the widget's existing
 * values. It also stores a parent SelectionListHost assigned from outside, and narrows the list
 * width by 5 while CompactWidthFeature is enabled.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CompactWidthFeature;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.SelectionEntry;
import net.selvotro.feather.SelectionListHost;
import net.minecraft.class_2561;
import net.minecraft.class_521;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_521.class)
public abstract class WidgetMixin extends WidgetBase implements SelectionEntry {
    @Shadow public abstract int method_25322();

    /**
     * Stays null until feather$setParent is called; nothing in this class assigns it.
     */
    @Unique
    private SelectionListHost parentWidget;

    public WidgetMixin(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /**
     * Item width and overall width both return method_25322, so they are always equal here.
     */
    @Override
    public int feather$getItemWidth() {
        return this.method_25322();
    }

    @Override
    public int feather$getWidth() {
        return this.method_25322();
    }

    /**
     * Item height and height read two different fields, field_62109 and field_22759, so they can
     * differ.
     */
    @Override
    public int feather$getItemHeight() {
        return field_62109;
    }

    @Override
    public int feather$getHeight() {
        return field_22759;
    }

    @Override
    public int feather$getX() {
        return this.method_25342();
    }

    @Override
    public int feather$getY() {
        return this.method_25337(0);
    }

    @Override
    public SelectionListHost feather$getParent() {
        return parentWidget;
    }

    @Override
    public void feather$setParent(SelectionListHost widget) {
        this.parentWidget = widget;
    }

    /**
     * get() is called on every getListWidth call rather than cached here, so whether the feature
     * is enabled is checked each time.
     */
    @Unique
    private static final Provider<CompactWidthFeature> compactWidthFeature = GuiceServices.getProvider(CompactWidthFeature.class);

    @Override
    public int getListWidth() {
        CompactWidthFeature feature = compactWidthFeature.get();
        if (feature != null && feature.isEnabled()) {
            // Example: a base width of 220 becomes 215 with the feature on. A null feature or a
            // disabled one returns the base width unchanged.
            return super.getListWidth() - 5;
        } else {
            return super.getListWidth();
        }
    }

}
