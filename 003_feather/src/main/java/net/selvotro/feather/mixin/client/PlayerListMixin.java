/*
 * Moves class_359's render when SubtitlesModule is enabled and its position has been modified. In
 * that case the head handler measures the entries in field_2183 and stores size and offsets in the
 * module. It then begins a draw, pushes a stack and applies the module's transform. The return
 * handler repeats both checks and pops the stack and the pose.
 */
package net.selvotro.feather.mixin.client;

import java.util.Iterator;
import java.util.List;

import net.selvotro.feather.SubtitlesModule;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.RenderTextHelper;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_359;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_359.class)
public class PlayerListMixin {

    @Shadow
    @Final
    private List<class_359.class_360> field_2183;


    @Unique
    private static final ValueHolder<SubtitlesModule> playerListHolder = ModuleRegistry2.lazy(SubtitlesModule.class);

    @Inject(method = "render", at = @At("HEAD"))
    public void onRenderHead(class_332 drawContext, CallbackInfo ci) {
        SubtitlesModule baseList = playerListHolder.getValue();

        if (!baseList.isEnabled3())
            return;


        // With the position left unmodified, the vanilla layout is kept and nothing is pushed, so
        // the return handler must skip its pops too.
        if (!((SubtitlesModule.SubtitlesSettings) baseList.getConfig()).position.isModified()) {
            return;
        }
        this.layoutPlayerList(baseList);
        RenderMatrices.beginDraw(drawContext);

        RenderMatrices.pushStack();

        baseList.applyTransform();

    }


    @Inject(method = "render", at = @At("RETURN"))
    public void onRenderReturn(class_332 drawContext, CallbackInfo ci) {

        SubtitlesModule baseList = playerListHolder.getValue();

        if (!baseList.isEnabled3())
            return;

        if (!((SubtitlesModule.SubtitlesSettings) baseList.getConfig()).position.isModified()) {
            return;
        }

        // Undoes the head handler in reverse order: popStack matches pushStack, then popPose
        // closes beginDraw.
        RenderMatrices.popStack();
        RenderMatrices.popPose();

    }

    @Unique
    private void layoutPlayerList(SubtitlesModule playerList) {
        // Height is 10 per entry and width is the widest entry plus 2. For example, 4 entries with
        // width 60 give teamHeight 40 and playerListWidth 62.
        int teamHeight = computeEntriesHeight();
        int playerWidth = computeMaxEntryWidth();
        int playerListWidth = playerWidth + 2;

        // With method_4486 at 400 and width 62, guiX = 400 - 31 - 1 = 368. With method_4502 at 300
        // and height 40, guiY = 300 - 40 - 35 + 4 + 1 = 230.
        int guiX = ((class_310.method_1551()).method_22683().method_4486() - playerListWidth / 2) - 1;
        int guiY = class_310.method_1551().method_22683().method_4502() - teamHeight - 35 + 4 + 1;


        // An empty list, or one with no counted entries, keeps the module's previous size, but the
        // offsets below are still written.
        if (teamHeight != 0 && playerWidth != 0) {
            playerList.setY(teamHeight);
            playerList.setX(playerListWidth);
        }

        // Half the width is subtracted again, so with the numbers above the X offset is 368 - 31 =
        // 337.
        playerList.setOffsetX(guiX - playerListWidth / 2);
        playerList.setOffsetY(guiY);


    }

    @Unique
    private int computeMaxEntryWidth() {

        int playerWidth = 0;
        int bedWidth = 0;
        double scale = class_310.method_1551().field_1690.method_48191().method_41753();

        for (final Iterator<class_359.class_360> entries = this.field_2183.iterator(); entries.hasNext(); ) {
            var listEntry = entries.next();

            // Entries for which method_60574 is false add nothing to the width.
            if (!listEntry.method_60574())
                continue;

            playerWidth = Math.max(playerWidth, RenderTextHelper.getTextWidth(listEntry.method_1960()));
        }
        // Returning 0 here makes layoutPlayerList keep the old size. Otherwise the widths of "<",
        // " ", ">" and " " are added as padding.
        if (playerWidth == 0) {
            return 0;
        }

        bedWidth = RenderTextHelper.getStringWidth("<") + RenderTextHelper.getStringWidth(" ") + RenderTextHelper.getStringWidth(">") + RenderTextHelper.getStringWidth(" ");
        return playerWidth + bedWidth;
    }

    @Unique
    private int computeEntriesHeight() {
        return this.field_2183.size() * 10;
    }
}
