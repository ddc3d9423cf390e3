/*
 * Adds a per-instance boolean to the target type, exposed through DuplicateMessageHolder. It
 * starts false and changes only through feather$setDuplicateMessage.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DuplicateMessageHolder;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_5250.class)
public abstract class DuplicateMessageMixin implements DuplicateMessageHolder {
    @Unique
    private boolean duplicateMessage = false;

    @Override
    public boolean feather$isDuplicateMessage() {
        return duplicateMessage;
    }

    @Override
    public void feather$setDuplicateMessage(boolean duplicateMessage) {
        this.duplicateMessage = duplicateMessage;
    }
}
