/*
 * Makes class_500 a TooltipProvider. After its own method_37068 runs, it passes
 * ServerEntryClickHandler each server list entry's widget, the InputGrabber mouse position and the
 * widget's method_25405 check.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.InputGrabber;
import net.selvotro.feather.OnlineEntry;
import net.selvotro.feather.ServerEntryClickHandler;
import net.selvotro.feather.ServerListSettings;
import net.selvotro.feather.TooltipProvider;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_500.class)
public class TooltipScreenMixin extends class_437 implements TooltipProvider {
    protected TooltipScreenMixin(class_2561 component) {
        super(component);
    }

    /**
     * Returns field_60305 of the graphics object that ErrorGuard.getGuiGraphics supplies.
     */
    @Override
    public Object feather$getTooltip() {
        return ErrorGuard.getGuiGraphics().field_60305;
    }

    @Override
    public void method_37068() {
        super.method_37068();

        // Iterates over a copy, so changes to the settings' entry list while handlers run do not
        // disturb this loop.
        List<OnlineEntry> entries = new ArrayList<>(ServerListSettings.getInstance().getEntries());
        for (OnlineEntry entry : entries) {
            // The mouse position is read again for every entry rather than once before the loop.
            var mouseX = InputGrabber.getMouseX();
            var mouseY = InputGrabber.getMouseY();
            ServerEntryClickHandler.handle(
                    entry.widget,
                    mouseX,
                    mouseY,
                    entry.widget::method_25405
            );
        }
    }
}
