/*
 * Shows the current server's address on the HUD, optionally with the server's icon and the total
 * time played there. A tick listener keeps serverAddress in step with the client's current entry
 * and starts icon loading when no texture exists for it. While connected, the same listener
 * refreshes the play-time text. Totals per address live in playTimes, loaded from
 * server_playtime.json in the misc directory and written back each time accumulatePlayTime folds
 * the current session in. sessionStart, reset on login, marks where uncounted time begins.
 */
package net.selvotro.feather;

import com.google.common.hash.Hashing;
import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
        type = ModuleType.SERVER_ADDRESS,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.serveraddress",
                iconUrl = "https://assets.feathercdn.net/game/mods/serveraddress.svg",
                descriptionKey = "feather.moduledescription.serveraddress",
                categories = ModuleCategories.ModCategory.HUD
        )
)
@ModuleRenderer(
        renderer = @RendererBinding(
                value = ServerAddressModule.ServerAddressRenderer.class
        )
)
public class ServerAddressModule extends HudModule2<ServerAddressModule.ServerAddressSettings> {
    public static final class_2960 UNKNOWN_SERVER_ICON = Identifiers.minecraft("textures/misc/unknown_server.png");
    /**
     * Pads each time part to at least two digits, so 5 becomes 05, while 100 keeps all three
     * digits.
     */
    private static final DecimalFormat PLAY_TIME_FORMAT = new DecimalFormat("00");
    final class_310 client;
    final HudLayerRenderer renderQueue;
    /**
     * Address of the entry last seen by refreshServer; it keys playTimes and names the icon
     * location.
     */
    String serverAddress;
    class_2960 serverIcon;
    /**
     * Seconds value from TaskScheduler.getSeconds at which uncounted play time starts.
     */
    private long sessionStart = 0L;
    /**
     * Connection state from the previous tick, used to detect a disconnect.
     */
    private boolean connected = false;
    private final Map<String, Long> playTimes;
    /**
     * MessageFormat pattern built by updateFormat; formatTime needs it to be set first.
     */
    private String playTimeFormat;
    @NotNull
    private final File dataFile;
    /**
     * zeroPlayTime is the formatted zero shown in the preview text, and playTime is the live total
     * shown while connected.
     */
    String zeroPlayTime = "";
    String playTime = "";

    @Override
    public void update2() {
        // The pattern is rebuilt before zero is formatted, so zeroPlayTime follows the current
        // hour and second options.
        updateFormat();
        zeroPlayTime = formatTime(0L);
    }

    private void updateFormat() {
        // The placeholders {0}, {1} and {2} receive hours, minutes and seconds from formatTime.
        // With both options on, the pattern is "{0} : {1} : {2}"; with neither, only minutes are
        // shown.
        String thingy = "{1}";
        if (this.settings.showHours)
            thingy = "{0} : " + thingy;
        if (this.settings.showSeconds)
            thingy = thingy + " : {2}";
        this.playTimeFormat = thingy;
    }

    @Inject
    ServerAddressModule(class_310 client, @DataDirectories.MiscDirQualifier Path miscDir, HudLayerRenderer renderQueue) {
        this.dataFile = miscDir.resolve("server_playtime.json").toFile();
        this.client = client;
        this.renderQueue = renderQueue;

        // A missing, unreadable or empty file leaves an empty map, so construction still succeeds
        // with no stored times.
        Map<String, Long> maybeTimes = null;
        try {
            FileSource source = Sources.fromFile(this.dataFile);
            maybeTimes = (HashMap<String, Long>) source.readAs(new TypeToken<HashMap<String,Long>>(){}.getType());
            if (maybeTimes == null)
                maybeTimes = new HashMap<>();
            source.close();
        } catch (Exception ex) {
            maybeTimes = new HashMap<>();
        }

        this.playTimes = maybeTimes;
    }

    @Override
    public void registerListeners() {
        TickEvents.tickListeners.add((phase) -> {
            // The listener skips the START phase.
            if (phase == TickEvents.TickPhase.START) return;
            this.refreshServer();
            ServerIconLoader.onTick();

            // A non-null method_1558 entry counts as connected.
            boolean isConnected = client.method_1558() != null;

            if (this.connected && !isConnected) {
                // If the previous state was connected, and this state isn't (the player just disconnected) - accumulate play time
                this.accumulatePlayTime();
            }

            this.connected = isConnected;

            if (isConnected) {
                // The text is refreshed every connected tick from the stored total plus the
                // elapsed session, without writing the file.
                this.updatePlayTimeText();
            }
        });

        LoginListener.loginListeners.add((connection, name, index) -> {
            // A new login restarts the session clock.
            this.sessionStart = TaskScheduler.getSeconds();
        });

        ConnectionListener2.loginEvent.add((player, connection) -> {
            // Only the client's own player counts; events for other players are ignored.
            if (player != client.field_1724) return;
            this.accumulatePlayTime();
        });
    }

    private String formatTime(long seconds) {
        // Example for 3725 seconds: seconds 5 and hours 1, with minutes 2 when hours are shown,
        // giving "01 : 02 : 05". Without hours, the minutes absorb them (62), giving "62 : 05".
        long secondPart = seconds % 60;
        long minutePart = this.settings.showHours ? seconds % (60 * 60) / 60 : seconds / 60;
        long hourPart = seconds / (60 * 60);
        return MessageFormat.format(this.playTimeFormat, PLAY_TIME_FORMAT.format(hourPart), PLAY_TIME_FORMAT.format(minutePart), PLAY_TIME_FORMAT.format(secondPart));
    }

    private void savePlayTimes() {
        try {
            Sources.fromFile(this.dataFile).writeJson(this.playTimes);
        } catch (Exception ex) {

        }
    }

    private void accumulatePlayTime() {
        // Adds the elapsed seconds to the address's total, moves sessionStart up to now so the
        // same seconds are not counted again, then saves. Example: total 100, sessionStart 50 and
        // now 80 give a total of 130 and sessionStart 80.
        long oldTime = this.playTimes.getOrDefault(this.serverAddress, 0L);
        long sessionTime = TaskScheduler.getSeconds() - this.sessionStart;
        this.playTimes.put(this.serverAddress, sessionTime + oldTime);
        this.sessionStart += sessionTime;
        this.savePlayTimes();
    }

    private void updatePlayTimeText() {
        // Shown total = saved total + seconds since sessionStart; nothing is stored here.
        long sessionTime = TaskScheduler.getSeconds() - this.sessionStart;
        this.playTime = formatTime(sessionTime + this.playTimes.getOrDefault(this.serverAddress, 0L));
    }

    private static class_2960 serverIconLocation(String serverAddress) {
        // Guava's hashUnencodedChars hashes the address's UTF-16 chars, and the hash's hex string
        // gives each address a fixed-form path segment.
        String path = "servers/" + Hashing.sha1().hashUnencodedChars(serverAddress) + "/icon";
        return Identifiers.minecraft(path);
    }

    private boolean hasIconTexture(class_2960 location) {
        // Reads the texture manager's registered textures by location through a mixin accessor.
        return ((TextureManagerAccessor) this.client.method_1531()).getByPath().containsKey(location);
    }

    private static byte[] getServerIconBytes(class_642 entry) {
        return entry.method_49306();
    }

    public void refreshServer() {
        class_642 entry = this.client.method_1558();
        if (entry == null) return;
        // Nothing happens while the address is unchanged, so icon loading is started only when the
        // address changes.
        if (this.serverAddress != null && this.serverAddress.equals(entry.field_3761)) return;
        this.serverAddress = entry.field_3761;
        // A null or empty address is stored, but no icon lookup is made for it.
        if (this.serverAddress == null || this.serverAddress.isEmpty()) {
            return;
        }
        this.serverIcon = serverIconLocation(this.serverAddress);
        if (!this.hasIconTexture(this.serverIcon)) {
            // Icon bytes are read from the entry only when the ping callback runs, then loaded
            // under the hashed location.
            ServerIconLoader.pingServer(entry, () -> ServerIconLoader.loadIcon(this.serverIcon, getServerIconBytes(entry)));
        }
    }

    public class ServerAddressRenderer extends TextElement {

        private final LazyInstance<ModuleConfig> iconSize = LazyInstance.of(ModuleConfig.class);

        @Override
        public int getUpdateInterval() {
            return 2;
        }

        @Override
        public boolean isRenderable2() {
            // Hidden whenever the client has no current server entry.
            return ServerAddressModule.this.client.method_1558() != null;
        }

        @Override
        public boolean hasIcon() {
            return ServerAddressModule.this.settings.showIcon;
        }

        @Override
        public Object getValue() {
            // The address, followed by two spaces and the live total when showPlayTime is on.
            return ServerAddressModule.this.serverAddress + (ServerAddressModule.this.settings.showPlayTime ? "  " + ServerAddressModule.this.playTime : "");
        }

        @Override
        public String getOverrideText() {
            // Placeholder text with the zero time, bracketed when the display mode is BRACKETS.
            return (this.getLayout().displayMode == DisplayMode.BRACKETS ? "[feathermc.com]" : "feathermc.com") + (ServerAddressModule.this.settings.showPlayTime ? "  " + ServerAddressModule.this.zeroPlayTime : "");
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public int getIconWidth() {
            return this.textHeight * 3;
        }

        private int getIconSize() {
            // The icon is square, sized to the larger of the element height minus 4 and three text
            // heights. Example: textHeight 9 and height 20 give max(16, 27) = 27.
            return Math.max(this.getHeight() - 4, this.getIconWidth());
        }

        @Override
        public int getIconPadLeft() {
            // Left padding equals the icon size, so the text starts after the icon.
            return this.getIconSize();
        }

        @Override
        public int getIconPadRight() {
            return 2;
        }

        @Override
        public void onLayerRender(LayoutMode layoutMode) {
            boolean previewMode = layoutMode == LayoutMode.MOD_LAYOUT;

            int size = this.getIconSize();

            int x = (int) this.iconX;
            // Centres the icon vertically on halfHeight.
            int y = (int) this.halfHeight - size / 2;

            // Shares the computed size through the lazily obtained ModuleConfig.
            this.iconSize.get().setIconSize(size);

            ShapeStyle iconStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(TextureRegion.of(
                            ServerAddressModule.this.serverIcon != null && !previewMode ? ServerAddressModule.this.serverIcon : UNKNOWN_SERVER_ICON,
                            -1
                    ))
                    .build();

            TexturedQuad quad = new TexturedQuad(
                    QuadRenderType.WITH_CATEGORY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    x,
                    y,
                    0,
                    x + size,
                    y + size,
                    iconStyle
            );
            ServerAddressModule.this.renderQueue.submitForLayer(17L, quad);
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return ServerAddressModule.this.settings.background;
        }
    }

    public static class ServerAddressSettings extends ModuleConfig2 {

        @Order(0)
        public ModInfo generalOptions = new ModInfo("feather.titles.generaloptions");

        @Option(
                key = "showIcon",
                nameKey = "feather.modules.serveraddress.showIcon",
                defaultValue = "true",
                order = @Order(1)
        )
        public boolean showIcon;

        @Option(
                key = "showPlayTime",
                nameKey = "feather.modules.serveraddress.showPlayTime",
                defaultValue = "false",
                order = @Order(2)
        )
        public boolean showPlayTime;

        /**
         * Read only by updateFormat, so changes to this option and to showSeconds take effect when
         * update2 runs.
         */
        @Option(
                key = "showHours",
                nameKey = "feather.modules.serveraddress.showHours",
                defaultValue = "true",
                order = @Order(3),
                dependsOn = @DependsOn(key = "showPlayTime")
        )
        public boolean showHours;

        @Option(
                key = "showSeconds",
                nameKey = "feather.modules.serveraddress.showSeconds",
                defaultValue = "true",
                order = @Order(4),
                dependsOn = @DependsOn(key = "showPlayTime")
        )
        public boolean showSeconds;

        @Setting(order = @Order(10))
        @HudElement
        @Style(properties = {
                @StyleProperty(
                        key = "backgroundType",
                        defaultValue = "dynamic"
                ),
                @StyleProperty(
                        key = "backgroundWidth",
                        defaultValue = "94",
                        max = 200
                ),
                @StyleProperty(
                        key = "horizontalPadding",
                        defaultValue = "2",
                        max = 25
                ),
                @StyleProperty(
                        key = "verticalPadding",
                        defaultValue = "2",
                        max = 25
                )
        })
        public SimpleHUDElementConfig background;
    }
}
