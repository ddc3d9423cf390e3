/*
 * Adjusts the vanilla player tab list according to TablistSettings, through hooks that take the
 * vanilla value and return it unchanged while the module is disabled. The hooks can lengthen the
 * list height, suppress player heads and move the local player's entry to the top. They can also
 * replace the ping icon with a scaled number coloured by PingModule or by a fixed colour. The rest
 * of the settings only declare options.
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

@Singleton
@ModuleDescriptor(type = ModuleType.TABLIST, display = @ModuleDisplay(name = "feather.modulename.tablist", description = "feather.moduledescription.tablist", icon = "https://assets.cdn.example/game/mods/tablist.svg", category = ModuleCategories.Category.HUD))
public class TablistModule extends Module<TablistModule.TablistSettings> {
    private final PingModule pingColors;
    private final class_310 client;

    @Inject
    public TablistModule(PingModule pingColors, class_310 client) {
        this.pingColors = pingColors;
        this.client = client;
    }

    /**
     * Replaces the height with a fixed 180 only when the module is enabled and extendTablist is
     * set.
     */
    public int adjustTablistHeight(int height) {
        if (!isEnabled() || !config.extendTablist)
            return height;
        return 180;
    }

    /**
     * Returns false only when the module is enabled and disablePlayerHeads is set; otherwise the
     * incoming decision passes through.
     */
    public boolean shouldRenderHead(boolean shouldRenderHead) {
        return !isEnabled() || !config.disablePlayerHeads
                ? shouldRenderHead
                : false;
    }

    // Moves the local player's entry to the top of the list
    public List<class_640> sortPlayerList(List<class_640> currentList) {
        // Works on a copy, so the caller's list is never reordered.
        if (!isEnabled())
            return currentList;
        if (!config.hoistSelf || client.field_1724 == null)
            return currentList;
        List<class_640> newList = new ArrayList<>(currentList);
        // The local entry is matched by identity. If it is missing from the list, the order is
        // left unchanged.
        class_640 self = client.field_1724.field_3944.method_2871(client.field_1724.method_7334().id());
        if (newList.removeIf(entry -> entry == self))
            newList.add(0, self);
        // Only index 80 is dropped, so a list of 81 entries ends at 80 after the local entry has
        // moved to the front.
        if (newList.size() > 80)
            newList.remove(80);
        return newList;
    }

    /**
     * Cancelling the callback suppresses the default ping drawing whenever numeric ping is
     * enabled. As a result, an entry whose ping is 0 shows nothing at all.
     */
    public void renderPing(class_640 entry, int mouseX, int mouseY, int leftPadding, CallbackInfo callbackInfo) {
        if (!isEnabled())
            return;

        if (!config.displayPingAsNumber)
            return;
        callbackInfo.cancel();

        int ping = entry.method_2959();
        if (ping == 0)
            return;
        String pingString = String.valueOf(ping);
        // Coordinates are divided by the scale so the text lands right-aligned after scaling
        float xPos = (mouseX + leftPadding - 2) / 0.6F;
        float yPos = (mouseY + 2) / 0.6F;
        int color;
        // With staticPingColor off, PingModule picks the colour from the ping value; otherwise the
        // configured pingColor is used.
        if (!config.staticPingColor)
            color = pingColors.getPingColor(ping);
        else
            color = config.pingColor.getRGB();
        RenderMatrices.pushStack();
        RenderMatrices.scale(0.6F, 0.6F, 0.6F);
        // Subtracting the scaled text width right-aligns the number, so its right edge falls at
        // mouseX + leftPadding - 2 in unscaled coordinates.
        TextRenderHelper.drawText(
                pingString,
                xPos - TextRenderHelper.getTextWidth(pingString),
                yPos,
                color,
                true
        );
        // Popping restores the matrix state, so the 0.6 scale does not leak into later drawing.
        RenderMatrices.popStack();
    }

    @ConfigMarker(enabled = true)
    public static class TablistSettings extends ModuleConfig2 {
        @SettingOrder(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @Setting(key = "disableHeader", name = "feather.modules.tablist.disableHeader", order = {@SettingOrder(index = 1)})
        public boolean disableHeader;

        @Setting(key = "disableFooter", name = "feather.modules.tablist.disableFooter", order = {@SettingOrder(index = 2)})
        public boolean disableFooter;

        @Setting(key = "disablePlayerHeads", name = "feather.modules.tablist.disablePlayerHeads", order = {@SettingOrder(index = 3)})
        public boolean disablePlayerHeads;

        @Setting(key = "displayPingAsNumber", name = "feather.modules.tablist.displayPingAsNumber", order = {@SettingOrder(index = 4)}, defaultValue = "true")
        public boolean displayPingAsNumber;

        @Setting(key = "hoistSelf1", name = "feather.modules.tablist.hoistSelf", order = {@SettingOrder(index = 5)}, defaultValue = "false")
        public boolean hoistSelf;

        @Setting(key = "extendTablist", name = "feather.modules.tablist.extendTablist", order = {@SettingOrder(index = 6)}, defaultValue = "false")
        public boolean extendTablist;

        @Setting(key = "toggleTablist", name = "feather.modules.tablist.toggleTablist", order = {@SettingOrder(index = 7)}, defaultValue = "false")
        public boolean toggleTablist;

        @Setting(key = "renderHatLayer", name = "feather.modules.tablist.renderHatLayer", order = {@SettingOrder(index = 8)}, defaultValue = "true")
        public boolean renderHatLayer;

        @SettingOrder(index = 20)
        public ModInfo colorTitle = new ModInfo("feather.titles.color");

        @Setting(key = "backgroundColor", name = "feather.commonterm.backgroundcolor", order = {@SettingOrder(index = 21)}, defaultValue = "7/7/7/146")
        public Color backgroundColor;

        @Setting(key = "rowColor", name = "feather.modules.tablist.rowColor", order = {@SettingOrder(index = 22)}, defaultValue = "255/255/255/64")
        public Color rowColor;

        @Setting(key = "staticPingColor", name = "feather.modules.tablist.staticPingColor", order = {@SettingOrder(index = 23)})
        public boolean staticPingColor;

        @Setting(key = "pingColor", name = "feather.modules.tablist.staticPingColor", order = {@SettingOrder(index = 24)}, dependsOn = {
                @SettingDependency(key = "staticPingColor")
        }, defaultValue = "255/255/255")
        public Color pingColor;
    }
}
