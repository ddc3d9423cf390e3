/*
 * Draws the cosmetic overlays on a server list entry and runs the hit tests for them. renderIcons
 * runs five steps in a fixed order: the background texture, the 16x16 icon, its hover tooltip, the
 * pin label, then the corner status icon. Each step derives the same adjusted rectangle from the
 * raw entry bounds through insetX, insetY, getInnerWidth and getOuterHeight. getIconX and getIconY
 * place the icon inside that rectangle, so drawing, hover and click tests agree on its position.
 * Settings are read from the shared provider on every call, so a change shows up on the next call.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_500;

import org.joml.Matrix4f;

public class CosmeticIconRenderer {
    public static final Provider<ChatFormatSettings> settingsProvider = Injection.providerOf(ChatFormatSettings.class);
    private static final Provider<GuiBatchRenderer> rendererProvider = Injection.providerOf(GuiBatchRenderer.class);

    /**
     * Returns 18 only when the address has cosmetic info, the feature is enabled and the icon
     * position is TOP; in every other case nothing is reserved.
     */
    public static int getReservedWidth(String address) {
        ServerCosmeticInfo b = ServerListModule.instance().infoFor(address);
        if (b == null) {
            return 0;
        }
        if (!settingsProvider.get().isEnabled()) {
            return 0;
        }
        if (settingsProvider.get().current().iconPosition != ChatFormatSettings.Data.IconPosition.TOP) {
            return 0;
        }

        return 18;
    }

    /**
     * The flag b reaches only the pin and status steps, where true skips both of them; b2 only
     * widens when the status icon is shown.
     */
    public static void renderIcons(class_4267.class_4270 instance, String address, boolean b, int x, int y, int w, int h, boolean b2) {
        renderCosmeticTexture(address, x, y, w, h);
        renderCosmeticIcon(address, x, y, w, h);
        renderTooltip(address, x, y, w, h);
        renderPinIcon(instance, address, b, x, y, w, h);
        renderStatusIcon(address, b, x, y, w, h, b2);
    }

    /**
     * Pinned entries never take this click; the callback receives true only on a hit and is not
     * called on a miss.
     */
    public static void checkClick(ServerEntryInfo serverEntryInfo, String address, double mouseX, double mouseY, Consumer<Boolean> c) {
        if (serverEntryInfo.isPinned()) return;

        ChatFormatSettings.Data settings = settingsProvider.get().current();
        boolean iconsEnabled = settings.showPins && settings.showCosmetics;

        int innerWidth = getInnerWidth(serverEntryInfo.lastWidth);
        int outerHeight = getOuterHeight(serverEntryInfo.lastHeight);

        // The origin here is shifted by 2 on each axis, while drawing uses the 1-pixel
        // insetX/insetY; width and height still come from the shared helpers.
        if (ServerListModule.instance().clickAt(address, serverEntryInfo.lastX - 2, serverEntryInfo.lastY - 2, mouseX, mouseY, innerWidth, outerHeight, iconsEnabled)) {
            c.accept(true);
        }
    }

    public static void renderCosmeticIcon(String address, int x, int y, int w, int h) {
        if (!settingsProvider.get().isEnabled()) {
            return;
        }

        ServerCosmeticInfo b = ServerListModule.instance().infoFor(address);
        if (b == null) {
            return;
        }

        // Each pushStack here is matched by the popStack below, so the matrix stack is left as it
        // was found.
        RenderMatrices.pushStack();

        int left = insetX(x);
        int top = insetY(y);
        int innerW = getInnerWidth(w);
        int outerH = getOuterHeight(h);
        int iconX = getIconX(left, innerW);
        int iconY = getIconY(top, outerH);

        // The shadow is drawn only when the info enables a border and the iconShadow setting is
        // on; the 16x16 size matches the span isHovered tests.
        settingsProvider.get().drawIcon(
                b,
                iconX,
                iconY,
                16,
                16,
                b.isBorderEnabled() && settingsProvider.get().current().iconShadow,
                settingsProvider.get().current().iconColor.toArgb(),
                (float) settingsProvider.get().current().iconOpacity
        );

        RenderMatrices.popStack();
    }

    public static void renderTooltip(String address, int x, int y, int w, int h) {
        if (!settingsProvider.get().isEnabled()) {
            return;
        }
        // The tooltip is only drawn while the current screen is a class_500.
        if (!(class_310.method_1551().field_1755 instanceof class_500)) {
            return;
        }

        ServerCosmeticInfo b = ServerListModule.instance().infoFor(address);
        if (b == null) {
            return;
        }

        TooltipSource.Lines lines = ServerListModule.instance().tooltipFor(address);
        if (lines == null) {
            return;
        }

        double mouseX = MouseHelper.getX();
        double mouseY = MouseHelper.getY();

        int left = insetX(x);
        int top = insetY(y);
        int innerW = getInnerWidth(w);
        int outerH = getOuterHeight(h);

        // Uses the same getIconX/getIconY placement as renderCosmeticIcon, so the tooltip appears
        // only while the mouse is over the drawn icon.
        if (!isHovered(left, top, innerW, outerH, mouseX, mouseY)) {
            return;
        }

        // Lists.transform builds a lazy view, so each line is converted with method_30937 only
        // when the list is read.
        RenderMatrices.getDrawContext().method_71274(Lists.transform(ServerResources.toTexts(lines), text -> ((class_2561) text).method_30937()), (int) mouseX, (int) mouseY);
    }

    public static void renderStatusIcon(String address, boolean b, int x, int y, int w, int h, boolean b2) {
        if (b) {
            return;
        }

        boolean pinned = ServerListModule.instance().isFavorite(address);

        // The icon is shown for a favourite, or when either method_41753 or b2 is true; if none
        // applies, nothing is drawn.
        boolean showHint = class_310.method_1551().field_1690.method_42446().method_41753() || b2;
        if (!pinned && !showHint) return;

        ChatFormatSettings.Data settings = settingsProvider.get().current();
        boolean iconsEnabled = settings.showPins && settings.showCosmetics;

        int left = insetX(x);
        int top = insetY(y);
        int innerW = getInnerWidth(w);
        int outerH = getOuterHeight(h);
        // Anchors at the bottom-right corner, e.g. x=10,y=20,w=200 (even field_22789),h=32:
        // left=9, innerW=196, iconX=204; top=19, outerH=34, iconY=51.
        int iconX = innerW + left - 1;
        int iconY = outerH + top - 2;

        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(iconX, iconY, 1f);
        // When the hint and the pins/cosmetics icons are both active, the icon moves 10 pixels
        // further left.
        if (iconsEnabled && showHint) {
            RenderMatrices.translateDouble(-10, 0, 0);
        }
        // Favourites are tinted yellow and all other entries white.
        TextureBrush brush = TextureBrush.create(ServerResources.STATUS_ICON_TEXTURE, pinned ? Color.YELLOW.getRGB() : Color.WHITE.getRGB());

        class_310.method_1551().method_1531().method_4619(ServerResources.STATUS_ICON_TEXTURE).method_4527(true, false);

        // new Matrix4f copies the translated model matrix, so the batched rectangle keeps this
        // transform after popStack.
        RectBatchData r = new RectBatchData(
                ItemTexture.ATLAS,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                -10,
                -9,
                0,
                10,
                9,
                Brush.Builder.builder().texture(brush).build()
        );
        rendererProvider.get().renderBatchEntry(r);
        RenderMatrices.popStack();
    }

    public static void renderPinIcon(class_4267.class_4270 instance, String address, boolean b, int x, int y, int w, int h) {
        if (b) {
            return;
        }

        ServerLabel info = ServerListModule.instance().labelFor(address);
        if (info == null) return;

        CosmeticEntry c = ServerListModule.instance().cosmeticOf(instance);
        // The label is not drawn for an entry whose cosmetic entry is enabled.
        if (c != null && c.enabled) return;

        int ax = insetX(x);
        int ay = insetY(y);
        int ah = getOuterHeight(h);

        // Centres the label vertically, e.g. y=10,h=32: ay=9, ah=34, so it is translated to
        // 9+17=26.
        info.translate(ax, ay + ah / 2);
    }

    public static void renderCosmeticTexture(String address, int x, int y, int w, int h) {
        ChatFormatSettings.Data settings = settingsProvider.get().current();
        if (!settings.showTextures) return;

        class_2960 id = ServerListModule.instance().iconTexture(address);
        if (id == null) return;

        // Looks the id up in the texture manager's map; if the texture is not registered yet,
        // nothing is drawn for this call.
        TextureEntry t = ((TextureManagerAccessor) class_310.method_1551().method_1531()).getByPath().get(id);
        if (t == null) {
            return;
        }

        RenderMatrices.pushStack();

        int cx = insetX(x);
        int cy = insetY(y);
        int cw = getInnerWidth(w);
        int ch = getOuterHeight(h);

        TextureBrush b = TextureBrush.create(id);

        // The texture fills the whole adjusted entry rectangle.
        RectBatchData r = new RectBatchData(
                ItemTexture.ATLAS,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                cx,
                cy,
                0,
                cw,
                ch,
                Brush.Builder.builder().texture(b).build()
        );

        rendererProvider.get().renderBatchEntry(r);

        RenderMatrices.popStack();
    }

    /**
     * Both bounds are inclusive, so the box covers 17 values on each axis starting at the icon
     * origin.
     */
    public static boolean isHovered(int x, int y, int w, int h, double mouseX, double mouseY) {
        int iconX = getIconX(x, w);
        int iconY = getIconY(y, h);

        return mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= iconY && mouseY <= iconY + 16;
    }

    /**
     * LEFT-style default puts the icon 34 to the right of x; RIGHT puts it past the width, e.g.
     * x=9,w=196 gives 9+196+11=216.
     */
    public static int getIconX(int x, int w) {
        int iconX = x + 32 + 2;

        if (settingsProvider.get().current().iconPosition == ChatFormatSettings.Data.IconPosition.RIGHT) {
            iconX = x + w + 8 + 3;
        }

        return iconX;
    }

    /**
     * The default gives y+15; TOP lifts it to y-2; RIGHT centres it, e.g. y=19,h=34 gives
     * 19+17-8=28.
     */
    public static int getIconY(int y, int h) {
        int iconY = y + 32 - 16 - 1;

        if (settingsProvider.get().current().iconPosition == ChatFormatSettings.Data.IconPosition.TOP) {
            iconY = y - 2;
        }

        if (settingsProvider.get().current().iconPosition == ChatFormatSettings.Data.IconPosition.RIGHT) {
            iconY = y + h / 2 - 16 / 2;
        }

        return iconY;
    }

    public static int insetX(int x) {
        return x - 1;
    }

    public static int insetY(int y) {
        return y - 1;
    }

    /**
     * Subtracts 2, plus 2 more when field_22789 is even: w=200 gives 196 for an even field_22789
     * and 198 for an odd one.
     */
    public static int getInnerWidth(int w) {
        return w - 2 - 2 * (1 - class_310.method_1551().field_1755.field_22789 % 2);
    }

    /**
     * Grows the height by 2 to make up for the 1-pixel inset at the top.
     */
    public static int getOuterHeight(int h) {
        return h + 2;
    }
}
