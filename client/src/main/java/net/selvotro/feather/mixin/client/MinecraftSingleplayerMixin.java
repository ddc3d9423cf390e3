/*
 * Hooks the head of class_310's method_29610 so the ReconnectModule learns the level source's
 * method_27005 value and marks the connection type as singleplayer, before the original body uses
 * the argument.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_310.class)
public abstract class MinecraftSingleplayerMixin {

    @Unique
    private static final ValueHolder<ReconnectModule> reconnectHolder = ModuleRegistry2.lazy(ReconnectModule.class);

    /**
     * Records the method_27005 value and marks the target as singleplayer. The argument is always
     * returned unchanged, even when no module exists.
     */
    @ModifyVariable(method = "method_29610", at = @At("HEAD"), argsOnly = true)
    public class_32.class_5143 rememberLevelSource(class_32.class_5143 levelSourceAccess) {
        ReconnectModule reconnect = reconnectHolder.getValue();
        if (reconnect == null) return levelSourceAccess;

        reconnect.singleplayerWorldName = levelSourceAccess.method_27005();
        // The name and type are written together so SINGLEPLAYER always pairs with the name just
        // stored; a realmsServer left in the module by an earlier Realms connect is not cleared
        // here.
        reconnect.serverType = ReconnectModule.ConnectionType.SINGLEPLAYER;

        return levelSourceAccess;
    }
}
