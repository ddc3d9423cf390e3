package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ReconnectModule;
import net.minecraft.class_310;
import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value={class_310.class})
public class MinecraftWorldLoadMixin {

    @Unique private static final ValueHolder<ReconnectModule> worldLoadHook = ModuleRegistry2.lazy(ReconnectModule.class);

    // Runs at the head of method_29610 and returns the settings unchanged. It only records the
    // world so the reconnect module can target this singleplayer world later.
    @ModifyVariable(method={"method_29610"}, at=@At(value="HEAD"), ordinal=0, argsOnly=true)
    public class_32.class_5143 modifyWorldLoadSettings(class_32.class_5143 settings) {
        // The provided module is used without a null check, so ReconnectModule must be registered
        // before any world loads.
        ReconnectModule reconnect = worldLoadHook.getValue();
        reconnect.singleplayerWorldName = settings.method_27005();
        reconnect.serverType = ReconnectModule.ConnectionType.SINGLEPLAYER;
        return settings;
    }
}
