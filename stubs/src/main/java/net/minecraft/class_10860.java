// Stand-in for the game class net.minecraft.class_10860 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.systems.CommandEncoder;

public class class_10860 extends CommandEncoder {
    public Object field_57847;
    public Object field_57849;
}
