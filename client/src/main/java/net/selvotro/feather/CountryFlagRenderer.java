/*
 * Draws the extras of each server list row and hit-tests the favorite star. renderEntry submits,
 * in order, a custom banner, the country flag, a hover tooltip for the flag, a badge and the
 * favorite star. Each step returns early when its config switch, its data from ServerListManager
 * or the screen state is missing. The flag placement (default, TOP or RIGHT) is read from the
 * CoreModule config on every call. getFlagX and getFlagY turn it into pixels, and both the drawing
 * code and isPointInFlag use them. The scale methods return their argument unchanged, so entry
 * coordinates reach the draw calls as given.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.Color;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1044;
import net.minecraft.class_12137;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;

public class CountryFlagRenderer {

    public static final int STATE_ENABLED = 1;
    public static final Provider<CoreModule> coreProvider =
            GuiceServices.getProvider(CoreModule.class);
    private static final Provider<MinecraftGuiRenderManager> rendererProvider =
            GuiceServices.getProvider(MinecraftGuiRenderManager.class);

    /** Returns the space reserved for a flag placed on top of the entry, or 0 */
    public static int getFlagOffset(String ip) {
        FlagSprite flag = ServerListManager.getInstance().getCountryFlag(ip);

        if (flag == null) {
            return 0;
        }

        if (!coreProvider.get().isGeolocationEnabled()) {
            return 0;
        }

        // Only TOP places the flag above the row (getFlagY puts it at y - 2), so every other
        // placement reserves 0.
        if (coreProvider.get().getConfig().serverCountryPlacement != CoreModule.CoreSettings.CountryPlacement.TOP) {
            return 0;
        }

        return 18;
    }

    public static void renderEntry(
            ZLayerMatrixStack matrixStack,
            class_4267.class_4270 entry,
            String ip,
            boolean isPinned,
            int x,
            int y,
            int width,
            int height,
            boolean entryHovered) {
        // The banner is submitted first and the star last. Only the star switches to a new z
        // layer.
        renderCustomFlag(matrixStack, ip, x, y, width, height);
        renderFlag(matrixStack, ip, x, y, width, height);
        renderFlagTooltip(matrixStack, ip, x, y, width, height);
        renderBadge(matrixStack, entry, ip, isPinned, x, y, width, height);
        renderFavoriteStar(matrixStack, ip, isPinned, x, y, width, height, entryHovered);
    }

    public static void handleFlagClick(
            ServerIconManager entryInfo, String ip, double pMouseX, double pMouseY, Consumer<Boolean> callback) {
        boolean hasServerKey = entryInfo.hasServerKey();

        // Entries with a server key ignore the click here, and the callback is not called.
        if (hasServerKey) {
            return;
        }

        CoreModule.CoreSettings config = coreProvider.get().getConfig();

        boolean hasButton = config.serverDrag && config.serverFolders;

        int width = scaleWidth(entryInfo.lastWidth);
        int height = scaleHeight(entryInfo.lastHeight);

        // The hit test uses the bounds kept from the last draw, moved 2 pixels up and left.
        // hasButton is computed as in renderFavoriteStar, which shifts the star 10 pixels left
        // when it is set. The callback runs only on a hit, and always with true.
        boolean result = ServerListManager.getInstance()
                .handleFavoriteClick(
                        ip, entryInfo.lastX - 2, entryInfo.lastY - 2, pMouseX, pMouseY, width, height, hasButton);

        if (result) {
            callback.accept(true);
        }
    }

    public static void renderFlag(
            ZLayerMatrixStack matrixStack, String ip, int x, int y, int width, int height) {
        CoreModule core = coreProvider.get();

        if (!core.isGeolocationEnabled()) {
            return;
        }

        FlagSprite flag = ServerListManager.getInstance().getCountryFlag(ip);
        if (flag == null) {
            return;
        }

        matrixStack.pushMatrix();
        x = scaleX(x);
        y = scaleY(y);
        width = scaleWidth(width);
        height = scaleHeight(height);

        int flagX = getFlagX(x, width);
        int flagY = getFlagY(y, height);

        // The flag is drawn at a fixed 16 by 16, which is the box isPointInFlag tests. The border
        // appears only when both the sprite and serverCountryBorder allow it.
        core.drawCountryFlag(
                matrixStack,
                flag,
                flagX,
                flagY,
                16f,
                16f,
                flag.isBorderEnabled() && core.getConfig().serverCountryBorder,
                core.getConfig().serverCountryBorderColor.getRgb(),
                (float) core.getConfig().serverCountryBorderThickness);
        matrixStack.popMatrix();
    }

    public static void renderFlagTooltip(
            ZLayerMatrixStack matrixStack, String ip, int x, int y, int width, int height) {

        if (!coreProvider.get().isGeolocationEnabled()) {
            return;
        }

        class_437 pScreen = MinecraftHelper.getCurrentScreen();
        // Tooltips appear only while the current screen is a class_500, and rows drawn anywhere
        // else get none.
        if (!(pScreen instanceof class_500 screen)) {
            return;
        }

        FlagSprite flag = ServerListManager.getInstance().getCountryFlag(ip);
        if (flag == null) {
            return;
        }

        GeoIpService.GeoIpResult info = ServerListManager.getInstance().lookupLocation(ip);
        if (info == null) {
            return;
        }

        double pMouseX = MouseHelper.getMouseX();
        double pMouseY = MouseHelper.getMouseY();

        x = scaleX(x);
        y = scaleY(y);
        width = scaleWidth(width);
        height = scaleHeight(height);

        // This uses the same box as renderFlag, so the tooltip shows only while the mouse is over
        // the drawn flag. Its lines are mapped lazily with Lists.transform, each one through
        // class_2561::method_30937.
        if (!isPointInFlag(x, y, width, height, pMouseX, pMouseY)) {
            return;
        }
        ((GraphicsMatrixStack) matrixStack)
                .asVanilla()
                .method_71274(Lists.transform(ServerlistMetadataHandler.buildTooltip(info), class_2561::method_30937), (int)
                        pMouseX, (int) pMouseY);
    }

    public static void renderBadge(
            ZLayerMatrixStack matrixStack,
            class_4267.class_4270 entry,
            String ip,
            boolean isPinned,
            int x,
            int y,
            int width,
            int height) {
        // Pinned entries get neither a badge nor a star.
        if (isPinned) {
            return;
        }

        ServerBadge badge = ServerListManager.getInstance().getGeoInfo(ip);
        if (badge == null) {
            return;
        }

        IndexRange folder = ServerListManager.getInstance().getFolder(entry);
        // Rows inside a collapsed folder get no badge.
        if (folder != null && folder.collapsed) {
            return;
        }

        // The badge anchor is the left edge plus 1, at the vertical centre. Example: y 40 and
        // height 36 give a scaled y of 41 and an anchor of 41 + 18 = 59.
        x = scaleX(x) + 1;
        y = scaleY(y) + 1;
        height = scaleHeight(height);

        badge.render(matrixStack, x, y + height / 2);
    }

    public static void renderFavoriteStar(
            ZLayerMatrixStack matrixStack,
            String ip,
            boolean isPinned,
            int x,
            int y,
            int width,
            int height,
            boolean entryHovered) {
        if (isPinned) {
            return;
        }

        ServerListManager stack = ServerListManager.getInstance();
        boolean favorite = stack.isFavorite(ip);

        // A non-favorite shows its star only when this option chain returns true or the row is
        // hovered. A favorite always shows its star.
        boolean showFavorite = class_310.method_1551().field_1690.method_42446().method_41753()
                || entryHovered;

        if (!favorite && !showFavorite) {
            return;
        }

        CoreModule.CoreSettings config = coreProvider.get().getConfig();

        boolean hasButton = config.serverDrag && config.serverFolders;

        x = scaleX(x);
        y = scaleY(y) + 1;
        width = scaleWidth(width);
        height = scaleHeight(height);

        matrixStack.pushMatrix();
        matrixStack.nextZLayer();

        // The origin moves to the row's bottom-right corner. Example: x 10, width 200, y 40 (41
        // after the +1) and height 32 give translate(209, 71).
        matrixStack.translate((width + x) - 1, (y - 2) + height);

        if (hasButton && showFavorite) {
            // shift left to leave room for the folder button
            matrixStack.translate(-10, 0);
        }

        // The icon is tinted yellow for favorites and white otherwise.
        TextureView background = TextureView.fromTextureTinted(
                ServerlistMetadataHandler.favoriteIcon, favorite ? Color.YELLOW.getRGB() : Color.WHITE.getRGB());

        // A sampler with repeat addressing and linear filtering is stored on the favorite icon's
        // texture object on every draw, before the rect is submitted.
        class_12137 samplerState = RenderSystem.getSamplerCache()
                .method_75293(AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.LINEAR, FilterMode.LINEAR, false);
        class_310.method_1551().method_1531().method_4619(ServerlistMetadataHandler.favoriteIcon).field_63613 = samplerState;

        // The arguments are x, y, z, width and height, as in renderCustomFlag. The box is 10 by 9,
        // starts at (-10, -9) and ends at the translated origin.
        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                -10,
                -9,
                0,
                10,
                9,
                BoxStyle.BoxStyleBuilder.obtain().setBackground(background).build());
        rendererProvider.get().submitRect(rectData);

        matrixStack.popMatrix();
    }

    public static void renderCustomFlag(
            ZLayerMatrixStack matrixStack, String ip, int x, int y, int width, int height) {
        if (!coreProvider.get().getConfig().serverBanners) {
            return;
        }

        class_2960 ident = ServerListManager.getInstance().getIconId(ip);

        if (ident == null) {
            return;
        }

        TextureManagerAccessor texM = (TextureManagerAccessor) class_310.method_1551().method_1531();

        // Only ids already present in the texture manager's path map are drawn, and an id with no
        // texture is skipped.
        class_1044 texture = texM.getByPath().get(ident);

        if (texture == null) {
            return;
        }

        matrixStack.pushMatrix();

        // The banner is inset 1 pixel on every side. Example: a 220 by 36 row becomes a 218 by 34
        // rect at (x + 1, y + 1).
        x = scaleX(x) + 1;
        y = scaleY(y) + 1;
        width = scaleWidth(width) - 2;
        height = scaleHeight(height) - 2;

        TextureView background = TextureView.fromTexture(ident);
        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                x,
                y,
                0.0f,
                width,
                height,
                BoxStyle.BoxStyleBuilder.obtain().setBackground(background).build());
        rendererProvider.get().submitRect(rectData);

        matrixStack.popMatrix();
    }

    public static boolean isPointInFlag(
            int x,
            int y,
            int width,
            int height,
            double pMouseX,
            double pMouseY) {
        int flagX = getFlagX(x, width);
        int flagY = getFlagY(y, height);

        int flagX2 = flagX + 16;
        int flagY2 = flagY + 16;

        // Both ends are inclusive, so the hit box spans 17 pixels each way over the 16-pixel flag.
        return pMouseX >= flagX && pMouseX <= flagX2 && pMouseY >= flagY && pMouseY <= flagY2;
    }

    public static int getFlagX(int x, int width) {
        // By default the flag sits 36 pixels right of the row's x. RIGHT places it 10 pixels past
        // the row's right edge, and TOP keeps the default x. Example: x 10 and width 200 give 46,
        // or 220 for RIGHT.
        int flagX = x + 32 + 4;
        if (coreProvider.get().getConfig().serverCountryPlacement == CoreModule.CoreSettings.CountryPlacement.RIGHT) {
            flagX = x + width + 8 + 2;
        }
        return flagX;
    }

    public static int getFlagY(int y, int height) {
        // By default the flag sits 16 pixels below y. TOP places it 2 pixels above y, and RIGHT
        // centres it vertically on the row. Example: y 40 and height 32 give 56, 38 for TOP, or 40
        // + 16 - 8 = 48 for RIGHT.
        int flagY = y + 32 - 16;
        if (coreProvider.get().getConfig().serverCountryPlacement == CoreModule.CoreSettings.CountryPlacement.TOP) {
            flagY = y - 2;
        }
        if (coreProvider.get().getConfig().serverCountryPlacement == CoreModule.CoreSettings.CountryPlacement.RIGHT) {
            flagY = y + height / 2 - 8;
        }
        return flagY;
    }

    /**
     * Each scale method is an identity, so every caller works in unscaled coordinates.
     */
    public static int scaleX(int x) {
        return x;
    }

    public static int scaleY(int y) {
        return y;
    }

    public static int scaleWidth(int width) {
        return width;
    }

    public static int scaleHeight(int height) {
        return height;
    }
}
