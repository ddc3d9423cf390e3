package net.selvotro.feather.mixin.client;

import java.io.File;
import java.util.List;

import net.selvotro.feather.OptionsKeyKeeper;
import net.minecraft.class_315;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks two options methods. At the start of method_1636 the options file's version is read and
 * the highest one seen is kept. Around method_1640 the file's lines are read before it runs. Once
 * it finishes, they are passed with the file and that version to
 * OptionsKeyKeeper.restoreDroppedLines.
 */
@Mixin(class_315.class)
public class GameOptionsMixin {

    @Shadow
    @Final
    private File field_1897;

    /**
     * Holds lines only between the head and tail hooks of one method_1640 call; null outside that
     * window.
     */
    @Unique @Nullable private List<String> feather$previousLines;
    /**
     * Starts at zero and never decreases: with 3 stored and 2 read, Math.max keeps 3.
     */
    @Unique private int feather$version;

    @Inject(method = "method_1636", at = @At("HEAD"))
    private void feather$readVersion(CallbackInfo ci) {
        feather$version = Math.max(feather$version, OptionsKeyKeeper.readVersion(field_1897));
    }

    @Inject(method = "method_1640", at = @At("HEAD"))
    private void feather$captureLines(CallbackInfo ci) {
        feather$previousLines = OptionsKeyKeeper.readLines(field_1897);
    }

    @Inject(method = "method_1640", at = @At("TAIL"))
    private void feather$restoreLines(CallbackInfo ci) {
        List<String> previous = feather$previousLines;
        // Cleared before the restore call so the captured lines are not kept past this call.
        feather$previousLines = null;
        OptionsKeyKeeper.restoreDroppedLines(field_1897, previous, feather$version);
    }

}
