/*
 * Keeps a hidden flag in step with a boolean on the Minecraft client's field_1690 object, and
 * clears both whenever a player join or leave event fires.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@Singleton
public class CosmeticVisibility {

    @NotNull
    private final class_310 minecraft;

    private boolean hidden;

    @Inject
    CosmeticVisibility(@NotNull class_310 minecraft) {
        this.minecraft = minecraft;

        // Resetting on both join and leave keeps a hidden state from carrying into the next
        // session.
        PlayerHandlerListener.joinEvent.register((player, handler) -> this.reset());
        PlayerHandlerListener.leaveEvent.register((player, handler) -> this.reset());
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        this.minecraft.field_1690.field_1842 = hidden;
    }

    public void reset() {
        // The client field is only written back when this class had set hidden, so a value set
        // elsewhere is left alone while hidden is false.
        if (this.hidden) {
            this.hidden = false;
            this.minecraft.field_1690.field_1842 = false;
        }
    }
}
