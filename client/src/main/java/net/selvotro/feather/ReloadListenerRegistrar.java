package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_3304;
import net.minecraft.class_4013;

/**
 * Registers a {@link class_4013} instance so that
 * {@link ReloadListener}s may be notified when the
 * client reloads.
 */
public class ReloadListenerRegistrar implements Hook {
    /**
     * The result of method_1478 is cast to class_3304, so any other implementation throws
     * ClassCastException.
     */
    @Override
    public void invoke() {
        ((class_3304) class_310.method_1551().method_1478()).method_14477((class_4013) manager -> {
            // The manager argument is ignored; every reload simply fires reloadEvent.
            ReloadListener.reloadEvent.invoker().onReload();
        });
    }
}
