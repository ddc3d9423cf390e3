package net.selvotro.feather.accesswidener.stub;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Stub mixin listing interface targets of the access widener.
 */
@Mixin(targets = {
        "net/minecraft/class_315$class_5823",
        "net/minecraft/class_315$class_9242"
})
public interface AccessWidenedNestedTargets {
}
