/*
 * Adds tooltip access and hover tracking to the multiplayer screen. After the inherited
 * method_37068 runs, each managed server entry is checked against the current scaled mouse
 * position.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.SequencedRequest;
import net.selvotro.feather.ServerListClickHandler;
import net.selvotro.feather.ServerListManager;
import net.selvotro.feather.TooltipAccessor;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_500.class)
public class JoinMultiplayerScreenMixin extends class_437 implements TooltipAccessor {

    protected JoinMultiplayerScreenMixin(class_2561 title) {
        super(title);
    }

    @Override
    public Object feather$getTooltip() {
        // Reads the tooltip field from the draw context that RenderMatrices currently holds.
        return RenderMatrices.getDrawContext().field_60305;
    }

    @Override
    public void method_37068() {
        super.method_37068();

        // The loop walks a copy, so changes to the manager's list during handling do not disturb
        // it; each entry's method_25405 is passed as the hover test.
        for (SequencedRequest request : new ArrayList<>(ServerListManager.getInstance().getEntries())) {
            ServerListClickHandler.handleMouseOver(request.type, MouseHelper.getScaledMouseX(), MouseHelper.getScaledMouseY(), request.type::method_25405);
        }
    }
}
