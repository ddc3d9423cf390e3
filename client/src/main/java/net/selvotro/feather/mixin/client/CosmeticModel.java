/*
 * Extends the class_528 list so that a click on a class_4272 entry can toggle a favourite through
 * WorldInteractionUtil, and so that rendering triggers CoreModule.legacyHook when the
 * favoriteWorlds setting is on. The click handler reads the entry's last drawn position and size
 * through ListEntryAccess and its summary through SummaryAccessor. A handled toggle calls the
 * shadowed method_44680 and consumes the click, while any other click falls through to the
 * superclass.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Supplier;

import net.selvotro.feather.ListEntryAccess;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WorldInteractionUtil;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_528;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_528.class)
abstract public class CosmeticModel extends class_4280<class_528.class_7414> {
    @Shadow
    abstract void method_44680();

    @Unique
    private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);
    @Unique
    private Supplier<String> titleSupplier;

    public CosmeticModel(class_310 minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    public void setTitleSupplier(Supplier<String> supplier, CallbackInfo ci) {
        this.titleSupplier = supplier;
    }

    /**
     * Lets a click on a world entry toggle its favorite status.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean withinBounds) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        event.method_74245();
        boolean result;
        // The entry is looked up 20 units to the right of the pointer, while the hit test below
        // uses the real pointer position shifted back by one.
        class_528.class_7414 entry = method_25308(mouseX + 20, mouseY);
        if (entry instanceof class_528.class_4272 worldEntry) {
            ListEntryAccess listInterface = (ListEntryAccess) entry;

            double x = (mouseX - 1);
            double y = (mouseY - 1);
            // The hit box is the recorded width minus 2, minus another 2 when the current screen's
            // field_22789 is even: a recorded width of 220 gives 216 on an even screen and 218 on
            // an odd one. The height is the recorded height plus 2.
            int width = listInterface.feather$getLastWidth() - 2 - 2 * (1 - MinecraftHelper.getCurrentScreen().field_22789 % 2);
            int height = listInterface.feather$getLastHeight() + 2;

            result = WorldInteractionUtil.toggleFavoriteOnClick(
                    ((SummaryAccessor) (Object) worldEntry).feather$getSummary().method_248(),
                    listInterface.feather$getLastX(), listInterface.feather$getLastY(),
                    x, y,
                    width, height
            );
            // A true result means the click was used for the favourite toggle, so the superclass
            // never sees it.
            if (result) {
                onWorldEntryClicked();
                return true;
            }
            return super.method_25402(event, withinBounds);
        }

        return super.method_25402(event, withinBounds);
    }

    @Unique
    private void onWorldEntryClicked() {
        this.method_44680();
    }

    @Override
    public void method_25311(class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        super.method_25311(pose, mouseX, mouseY, gameTimeDeltaTicks);
        CoreModule coreModule = coreHolder.getValue();

        // super.method_25311 runs first, so legacyHook runs after the list has been drawn, and
        // only while favoriteWorlds is set.
        if (!coreModule.getSettings().favoriteWorlds) {
            return;
        }

        coreModule.legacyHook();
    }

    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }
}
