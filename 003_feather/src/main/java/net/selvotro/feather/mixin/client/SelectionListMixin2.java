/*
 * Extends the click and render handling of the world selection list. A click looks up the entry at
 * a point shifted right of the cursor. For a class_4272 world entry, the click is measured against
 * bounds that entry recorded through LastBoundsAccessor, and WorldToggleButton.onWorldClicked
 * decides whether it hit. A hit calls method_44680 and consumes the click. Rendering draws the
 * list first and then, when the overlay setting is on, notifies the core module.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Supplier;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.LastBoundsAccessor;
import net.selvotro.feather.WorldToggleButton;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_528;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles clicks on the world entries and runs the module after the
 * world list has been rendered.
 */
@Mixin(class_528.class)
public abstract class SelectionListMixin2 extends class_4280<class_528.class_7414> {

    @Unique
    private static final ValueHolder<CoreModule> featureHolder
        = ModuleRegistry2.lazy(CoreModule.class);

    @Shadow abstract void method_44680();

    public SelectionListMixin2(class_310 minecraftClient, int i, int j, int k, int l) {
        super(minecraftClient, i, j, k, l);
    }

    public void setTooltipSupplier(
        Supplier<String> supplier, CallbackInfo ci) {
        this.tooltipSupplier = supplier;
    }

    /**
     * Checks whether the click hits the module's area of a world entry.
     */
    @Override
    public boolean method_25402(class_11909 mouseButtonEvent, boolean bl) {

        // Grab the mouse position.

        final double MOUSE_X = mouseButtonEvent.comp_4798();
        final double MOUSE_Y = mouseButtonEvent.comp_4799();

        mouseButtonEvent.method_74245();
        // The entry is looked up 20 units right of the cursor, while the hit test below uses the
        // unshifted click coordinates.
        class_528.class_7414 entry =  method_25308(MOUSE_X + 20.0, MOUSE_Y);

        if (entry instanceof class_528.class_4272) {
            class_528.class_4272 worldList = (class_528.class_4272) entry;
            LastBoundsAccessor accessor = (LastBoundsAccessor) entry;

            // Both axes are shifted back by one before the hit test, so a click at (101, 51) is
            // tested as (100, 50).
            final double WORLD_X = MOUSE_X - 1;
            final double WORLD_Y = MOUSE_Y - 1;

            // The width shrinks by 2, plus 2 more when field_22789 is even: a recorded width of
            // 100 gives 96 on an even value and 98 on an odd one.
            final int BUTTON_X = accessor.feather$getLastWidth() - 2 - 2 * (1 - field_22740.field_1755.field_22789 % 2);

            final int BUTTON_Y = accessor.feather$getLastHeight() + 2;

            // Casting through Object lets the compiler accept a cast to an interface that the
            // mixin adds at runtime.
            SummaryAccessor summaryAccessor = (SummaryAccessor) (Object) worldList;

            if (WorldToggleButton.onWorldClicked(summaryAccessor.feather$getSummary().method_248(),
                accessor.feather$getLastX(), accessor.feather$getLastY(), WORLD_X, WORLD_Y,
                BUTTON_X, BUTTON_Y)) {
                this.closeSummary();
                // Returning true reports the click as handled and skips the default handling.
                return true;
            }
        }

        return super.method_25402(mouseButtonEvent, bl);
    }

    @Unique
    private void closeSummary() {
        this.method_44680();
    }

    @Unique
    private Supplier<String> tooltipSupplier;

    @Override
    public void method_25311(class_332 guiGraphics, int i, int j, float f) {
        super.method_25311(guiGraphics, i, j, f);

        CoreModule module = featureHolder.getValue();

        // When worldListOverlayEnabled is off, rendering ends after the vanilla list.
        if (!((CoreModule.CoreSettings) module.getConfig()).worldListOverlayEnabled)
            return;

        module.onWorldListRendered();
    }

    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }
}
