/*
 * Changes how the targeted selection list handles mouse clicks and rendering. A click is first
 * mapped to the entry found 20 pixels to its right. If that entry is a summary entry and the point
 * lies within its summary bounds from the last render, the shadowed method_44680 runs and the
 * click is consumed. After each normal render, ChatFormatSettings is refreshed when its data is
 * enabled.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Supplier;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.ClickBoundsHelper;
import net.selvotro.feather.EntryBoundsAccessor;
import net.selvotro.feather.LazyInstance;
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

@Mixin(class_528.class)
public abstract class RealmsSelectionListMixin extends class_4280<class_528.class_7414> {

    @Unique
    private static final LazyInstance<ChatFormatSettings> moduleManagerProvider = LazyInstance.of(ChatFormatSettings.class);
    @Unique
    private Supplier<String> tooltipSupplier;

    @Shadow
    abstract void method_44680();

    public RealmsSelectionListMixin(class_310 minecraft, int x, int y, int width, int height) {
        super(minecraft, x, y, width, height);
    }

    public void setTooltipSupplier(Supplier<String> tooltipSupplier, CallbackInfo info) {
        this.tooltipSupplier = tooltipSupplier;
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        class_528.class_7414 entry = this.method_25308(x + 20, y);
        if (entry instanceof class_528.class_4272) {
            class_528.class_4272 summaryEntry = (class_528.class_4272) entry;
            EntryBoundsAccessor bounds = (EntryBoundsAccessor) entry;
            double localX = x - 1;
            double localY = y - 1;
            // Starts from the last rendered width minus 2, and takes off 2 more when the screen
            // width is even. For a last width of 200, a screen width of 428 gives 196 and a width
            // of 427 gives 198.
            int width = bounds.feather$getLastWidth() - 2 - 2 * (1 - field_22740.field_1755.field_22789 % 2);
            // The click point is shifted by 1 on each axis and the height grows by 2 before the
            // bounds test.
            int height = bounds.feather$getLastHeight() + 2;
            if (ClickBoundsHelper.contains(((SummaryEntryAccessor) (Object) summaryEntry).feather$getSummary().method_248(), bounds.feather$getLastX(), bounds.feather$getLastY(), localX, localY, width, height)) {
                hideSummary();
                return true;
            }
        }
        // Any other entry, or a click outside the summary, gets the normal handling.
        return super.method_25402(x, y, button);
    }

    @Unique
    private void hideSummary() {
        this.method_44680();
    }


    @Override
    public void method_25311(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The normal render runs first, so the list is drawn whether or not the refresh below
        // happens.
        super.method_25311(graphics, mouseX, mouseY, partialTick);
        ChatFormatSettings moduleManager = moduleManagerProvider.get();
        // When the data is disabled, refresh is skipped for this frame.
        if (!moduleManager.getData().enabled) return;
        moduleManager.refresh();
    }

    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }
}
