/*
 * Optional mixin into DropdownWidget$Entry from the lattice library that supplies method_25343. It
 * forwards to the entry's own actuallyRender, passing method_73380 and method_73382, and ignores
 * the mouse, hover and partial-tick arguments.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_332;
import net.minecraft.class_4280;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "com/moulberry/lattice/widget/DropdownWidget$Entry", remap = false)
public abstract class DropdownEntryMixin extends class_4280.class_4281 {

    @Shadow(remap = false)
    public abstract void actuallyRender(class_332 guiGraphics, int index, int yOffset);

    public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
        this.actuallyRender(guiGraphics, this.method_73380(), this.method_73382());
    }
}
