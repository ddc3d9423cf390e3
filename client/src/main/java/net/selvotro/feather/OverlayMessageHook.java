/*
 * Lets hooks rewrite overlay messages before they are shown.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

public interface OverlayMessageHook {
    /**
     * The combined invoker passes the message through each registered hook in turn, each one
     * receiving the previous hook's result.
     */
    Subscribable<OverlayMessageHook> HOOKS = DefaultValues.create(OverlayMessageHook.class, hooks ->
            message -> {
                for (var hook : hooks) {
                    message = hook.onSetMessageOverlay(message);
                }
                return message;
            });

    class_2561 onSetMessageOverlay(class_2561 message);
}
