/*
 * Draws the pinned state, cosmetic frames, badges and save tooltip for a server entry. It uses the
 * bounds stored in ServerEntryInfo from the last layout. renderEntry draws the badge, the pin
 * indicator and then the cosmetic parts. renderServerFolder draws an enabled cosmetic entry and
 * returns whether it did. Every method here recomputes the same adjusted rectangle as
 * CosmeticIconRenderer's helpers inline, so the two must change together.
 */
package net.selvotro.feather;

import java.util.Arrays;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

public class ServerEntryRenderer {
    private static final Provider<GuiBatchRenderer> rendererProvider = Injection.providerOf(GuiBatchRenderer.class);
    /**
     * A shared texture brush for the pin icon, passed -1 as its tint.
     */
    private static final Brush tintColor = Brushes.tinted(ServerResources.PIN_ICON_TEXTURE, -1);
    private static final LazyInstance<ChatFormatSettings> settingsProvider = LazyInstance.of(ChatFormatSettings.class);

    public static void renderServerEntry(class_4267.class_4270 instance, ServerEntryInfo serverEntryInfo, boolean b) {
        showSaveTooltip(serverEntryInfo);
    }

    public static void renderEntry(class_4267.class_4270 instance, ServerEntryInfo serverEntryInfo, boolean b) {
        renderCosmeticBadge(serverEntryInfo, b);
        drawPinIndicator(serverEntryInfo);
        renderCosmetic(instance, serverEntryInfo, b);
    }

    public static boolean renderServerFolder(ServerEntryInfo serverEntryInfo, class_4267.class_4270 instance) {
        // The pop sits in finally, so the profiler section is closed on the early return as well.
        ProfilerHelper.push("MixinOnlineServerEntry::feather$serverFolderRenderOverride");
        try {
            CosmeticEntry c = ServerListModule.instance().cosmeticOf(instance);
            // Returns false when there is no enabled cosmetic entry, and nothing is drawn.
            if (c == null || !c.enabled)
                return false;
            ChatFormatSettings.Data settings = settingsProvider.get().current();
            double mouseX = MouseHelper.getX();
            double mouseY = MouseHelper.getY();
            // The stored position is shifted by an offset only when ServerEntryActions.canDelete
            // allows it for the entry.
            ServerEntryInfo.Offset offset = ServerEntryActions.canDelete(instance) ? serverEntryInfo.offsetFor(mouseX, mouseY) : ServerEntryInfo.Offset.NONE;
            // The badge is shown only when cosmetics are not hidden globally and the
            // showCosmeticBadge setting is on.
            CosmeticBadgeRenderer.drawEntryCosmetic((int) (serverEntryInfo.lastX + offset.x), (int) (serverEntryInfo.lastY + offset.y), (int) mouseX, (int) mouseY, serverEntryInfo.lastWidth, serverEntryInfo.lastHeight, c, !ServerEntryInfo.hideCosmetics && settings.showCosmeticBadge);
            return true;
        } finally {
            ProfilerHelper.pop();
        }
    }

    public static void drawPinIndicator(ServerEntryInfo serverEntryInfo) {
        if (!serverEntryInfo.isPinned()) {
            return;
        }
        int x = serverEntryInfo.lastX - 1;
        int y = serverEntryInfo.lastY - 1;
        int h = serverEntryInfo.lastHeight + 2;
        // Same vertical centring as CosmeticIconRenderer.renderPinIcon: inset by 1, height grown
        // by 2, then halved.
        ServerEntryIcons.pinIcon.translate(x, y + h / 2);
    }

    public static void showPinnedTooltip(ServerEntryInfo serverEntryInfo, boolean b) {
        if (!serverEntryInfo.isPinned() || !b) return;

        // Skips when the screen already has a tooltip, so the two do not stack.
        if (((TooltipAccessor) (class_500) class_310.method_1551().field_1755).feather$getTooltip() != null)
            return;

        RenderMatrices.getDrawContext().method_71274(Arrays.asList(new class_5481[]{
                Text.translatable("feather.modules.core.pinnedEntryTooltip").method_30937()
        }), (int) MouseHelper.getX(), (int) MouseHelper.getY());
    }

    public static void renderCosmeticBadge(ServerEntryInfo serverEntryInfo, boolean b) {
        if (!serverEntryInfo.isPinned()) {
            return;
        }

        boolean showHint = class_310.method_1551().field_1690.method_42446().method_41753() || b;
        // Drawn only for pinned entries while method_41753 or b is true.
        if (!showHint) return;

        int x = serverEntryInfo.lastX - 1;
        int y = serverEntryInfo.lastY - 1;
        int w = serverEntryInfo.lastWidth - 2 - 2 * (1 - class_310.method_1551().field_1755.field_22789 % 2);
        int h = serverEntryInfo.lastHeight + 2;
        // Anchors at the bottom-right corner of the adjusted rectangle, the same corner as the
        // status icon.
        int iconX = w + x - 1;
        int iconY = h + y - 2;

        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(iconX, iconY, 1f);

        rendererProvider.get().renderBatchEntry(
                new RectBatchData(
                        ItemTexture.ATLAS,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        -8,
                        -8,
                        0,
                        8,
                        8,
                        tintColor
                )
        );

        RenderMatrices.popStack();
    }

    public static void renderCosmetic(class_4267.class_4270 instance, ServerEntryInfo serverEntryInfo, boolean b) {
        // Pinned entries and settings with pins or cosmetics turned off skip the frame, badge and
        // outline.
        if (serverEntryInfo.isPinned()) return;

        ChatFormatSettings.Data settings = settingsProvider.get().current();
        if (!settings.showPins || !settings.showCosmetics) return;

        int cosmeticId = ServerListModule.instance().idOf(instance);

        CosmeticEntry c = ServerListModule.instance().entryById(cosmeticId);
        boolean hasCosmetic = c != null;

        boolean showHint = class_310.method_1551().field_1690.method_42446().method_41753() || b;

        int x = serverEntryInfo.lastX - 1;
        int y = serverEntryInfo.lastY - 1;
        int w = serverEntryInfo.lastWidth - 2 - 2 * (1 - class_310.method_1551().field_1755.field_22789 % 2);
        int h = serverEntryInfo.lastHeight + 2;

        if (hasCosmetic) {
            // The frame is drawn only when the looked-up entry's id matches the id of this entry;
            // the badge is drawn whenever an entry exists.
            if (cosmeticId == c.id) {
                CosmeticBadgeRenderer.drawFrame(x, y, w, h, c.enabled);
            }
            CosmeticBadgeRenderer.drawCosmeticBadge(x, y, w, h, c, cosmeticId);
        }

        if (showHint) {
            // The outline is drawn even without a cosmetic; hasCosmetic is passed so it can tell
            // the two cases apart.
            CosmeticBadgeRenderer.drawOutline(x, y, w, h, hasCosmetic);
        }
    }

    public static void showSaveTooltip(ServerEntryInfo serverEntryInfo) {
        if (!serverEntryInfo.isPinned()) return;

        int x = serverEntryInfo.lastX - 1;
        int y = serverEntryInfo.lastY - 1;

        double mouseX = MouseHelper.getX();
        double mouseY = MouseHelper.getY();

        int w = serverEntryInfo.lastWidth - 2 - 2 * (1 - class_310.method_1551().field_1755.field_22789 % 2);
        int h = serverEntryInfo.lastHeight + 2;

        // The save tooltip only appears while the mouse is inside the 8x8 corner square tested by
        // IconHitTest.
        if (!IconHitTest.isPointInCorner(x, y, w, h, mouseX, mouseY)) {
            return;
        }

        class_500 s = (class_500) class_310.method_1551().field_1755;
        RenderMatrices.getDrawContext().method_71274(Arrays.asList(new class_5481[]{
                Text.translatable("feather.modules.core.savePinnedEntryTooltip").method_30937()
        }), (int) mouseX, (int) mouseY);
    }
}
