/*
 * Adds one nullable ReplacedLineResult slot to each class_8113.class_8123.class_8125 instance.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ReplacedLineHolder;
import net.selvotro.feather.TextDisplayNametagBatcher;
import net.minecraft.class_8113;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores a replaced line on a text display line via {@link ReplacedLineHolder}.
 */
@Mixin(class_8113.class_8123.class_8125.class)
public class ReplacedLineMixin implements ReplacedLineHolder {
    /**
     * Starts null on every instance and stays null until dawn$setReplacedLine is called; passing
     * null clears it again.
     */
    @Unique
    TextDisplayNametagBatcher.@Nullable ReplacedLineResult replacedLine;

    @Override
    public TextDisplayNametagBatcher.@Nullable ReplacedLineResult dawn$getReplacedLine() {
        return replacedLine;
    }

    @Override
    public void dawn$setReplacedLine(TextDisplayNametagBatcher.@Nullable ReplacedLineResult line) {
        replacedLine = line;
    }
}
