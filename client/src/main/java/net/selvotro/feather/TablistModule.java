/*
 * Adjusts the player tab list from hook points that pass in the game's own values. Width, head
 * rendering, row ordering and latency drawing each return the incoming value unless the module is
 * enabled and the matching setting is on. The only shared state is the config settings object and
 * the injected collaborators. renderLatency cancels the default latency drawing and submits its
 * own text through the GUI render manager. The text colour comes from PingModule or from a fixed
 * configured colour.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player list tweaks: numeric latency, pinning the local player to the top, a wider list,
 * hidden player heads and colour options.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.TABLIST, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.tablist", iconUrl = "https://assets.client.example/assets/game/mods/tablist.svg", description = "wish.moduledescription.tablist", sides = Module.Category.HUD))
public class TablistModule extends ModBase<TablistModule.TablistSettings> {

    /**
     * Supplies per-latency colours when staticPingColor is off.
     */
    private final PingModule pingColors;
    private final class_310 minecraftClient;
    private final MinecraftGuiRenderManager uiRenderManager;

    @Inject
    public TablistModule(PingModule ping, class_310 minecraft, MinecraftGuiRenderManager minecraftUiRenderManager) {
        pingColors = ping;
        minecraftClient = minecraft;
        uiRenderManager = minecraftUiRenderManager;
    }

    /** Widens the tab list to 180 px when the option is enabled. */
    public int adjustWidth(int original) {
        // 180 replaces the incoming width only when the module is enabled and extendTablist is
        // set.
        return this.isEnabled3() && this.config.extendTablist ? 180 : original;
    }

    /** Allow the user to hide player head icons. */
    public boolean shouldRenderHeads(boolean value) {
        // Otherwise the incoming value passes through unchanged.
        if (this.isEnabled3() && this.config.disablePlayerHeads) {
            return false;
        }
        return value;
    }

    /**
     * When enabled, moves the local player to the front of the list and drops
     * the entry at index 80 if the list is longer than that.
     */
    public List<class_640> filterPlayerList(List<class_640> playerInfoList) {
        // When the module is disabled or the option is off, the caller's list object itself is
        // returned.
        if (!this.isEnabled3()) {
            return playerInfoList;
        }
        if (!this.config.hoistSelf || this.minecraftClient.field_1724 == null) {
            return playerInfoList;
        }

        // Works on a copy, so the caller's list is never modified.
        List<class_640> playerInfoVector = new ArrayList<>(playerInfoList);
        class_640 playerInfo = this.minecraftClient.field_1724.field_3944
                .method_2871(MinecraftAccess.getProfileId(this.minecraftClient.field_1724.method_7334()));
        // removeIf compares by identity, so only the exact entry returned by method_2871 moves,
        // and nothing moves if it isn't in the list; for example, [A, B, self, C] becomes [self,
        // A, B, C].
        boolean removed = playerInfoVector.removeIf((info) -> info == playerInfo);
        if (removed) {
            playerInfoVector.add(0, playerInfo);
        }
        // Removes at most one entry, the 81st: a list of 81 becomes 80, but a list of 82 becomes
        // 81.
        if (playerInfoVector.size() > 80) {
            playerInfoVector.remove(80);
        }
        return playerInfoVector;
    }

    /**
     * Renders the latency value as text at the right side of each row and
     * cancels the default rendering when the setting is enabled.
     */
    public void renderLatency(ZLayerMatrixStack matrixStack, class_640 playerInfo, int posX, int posY, int width, CallbackInfo ci) {
        // These early returns leave the callback uncancelled, so the default latency rendering
        // still runs.
        if (!this.isEnabled3()) {
            return;
        }
        if (!this.config.displayPingAsNumber) {
            return;
        }
        // Cancelling comes before the zero check, so a latency of 0 draws nothing at all.
        ci.cancel();

        int latency = playerInfo.method_2959();
        if (latency == 0) {
            return;
        }

        String text = String.valueOf(latency);
        int color;
        // A fixed colour is used only when staticPingColor is set; otherwise the colour scales
        // with latency via PingModule.
        if (!this.config.staticPingColor) {
            color = this.pingColors.getPingColor(latency);
        } else {
            color = this.config.pingColor.getRGB();
        }

        // The push/pop pair keeps this row's transform from leaking into later rows. The anchor
        // sits 2 px inside the right edge and 2 px down, and drawing is at 60% scale. The negative
        // string width as x offset right-aligns the text so that it ends at the anchor.
        matrixStack.pushMatrix();
        matrixStack.translate(posX + width - 2, posY + 2);
        matrixStack.scale(0.6F, 0.6F);
        this.uiRenderManager.submitText(new TextElement2(
                RenderStateKey.NORMAL, matrixStack.createTransform(), -Fonts.stringWidth(text), 0.0F, TextSequence.of(text), Brushes.fromColorAntialiased(color)));
        matrixStack.popMatrix();
    }

    // ── Settings ──────────────────────────────────────────────────────────────

    public static class TablistSettings extends ModuleConfig {

        /**
         * Order values set the display order; the two ModDescriptor entries at 0 and 20 head the
         * general and colour groups.
         */
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "disableHeader", translationKey = "wish.modules.tablist.disableHeader",
                order = @Order(value = 1)
        )
        public boolean disableHeader;

        @SettingInfo(
                key = "disableFooter", translationKey = "wish.modules.tablist.disableFooter",
                order = @Order(value = 2)
        )
        public boolean disableFooter;

        @SettingInfo(
                key = "disablePlayerHeads", translationKey = "wish.modules.tablist.disablePlayerHeads",
                order = @Order(value = 3)
        )
        public boolean disablePlayerHeads;

        @SettingInfo(
                key = "displayPingAsNumber", translationKey = "wish.modules.tablist.displayPingAsNumber",
                defaultValue = "true",
                order = @Order(value = 4)
        )
        public boolean displayPingAsNumber;

        /**
         * The stored key is "hoistSelf1", which differs from the field name.
         */
        @SettingInfo(
                key = "hoistSelf1", translationKey = "wish.modules.tablist.hoistSelf",
                defaultValue = "false",
                order = @Order(value = 5)
        )
        public boolean hoistSelf;

        @SettingInfo(
                key = "extendTablist", translationKey = "wish.modules.tablist.extendTablist",
                defaultValue = "false",
                order = @Order(value = 6)
        )
        public boolean extendTablist;

        @SettingInfo(
                key = "toggleTablist", translationKey = "wish.modules.tablist.toggleTablist",
                defaultValue = "false",
                order = @Order(value = 7)
        )
        public boolean toggleTablist;

        @SettingInfo(
                key = "renderHatLayer", translationKey = "wish.modules.tablist.renderHatLayer",
                defaultValue = "true",
                order = @Order(value = 8)
        )
        public boolean renderHatLayer;

        @Order(value = 20)
        public ModDescriptor colorTitle = new ModDescriptor("wish.titles.color");

        @SettingInfo(
                key = "backgroundColor", translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "7/7/7/146",
                order = @Order(value = 21)
        )
        public Color backgroundColor;

        @SettingInfo(
                key = "rowColor", translationKey = "wish.modules.tablist.rowColor",
                defaultValue = "255/255/255/64",
                order = @Order(value = 22)
        )
        public Color rowColor;

        @SettingInfo(
                key = "staticPingColor", translationKey = "wish.modules.tablist.staticPingColor",
                order = @Order(value = 23)
        )
        public boolean staticPingColor;

        /**
         * Declared as dependent on staticPingColor, matching renderLatency, which reads pingColor
         * only when that flag is set.
         */
        @SettingInfo(
                key = "pingColor", translationKey = "wish.modules.tablist.staticPingColor",
                defaultValue = "255/255/255",
                dependsOn = @Dependency(key = "staticPingColor"),
                order = @Order(value = 24)
        )
        public Color pingColor;

    }

}
