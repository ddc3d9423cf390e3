/*
 * Shows the address of the current multiplayer server, optionally with its icon and the total time
 * played there. A client-tick handler tracks address changes, fetches missing icons and detects
 * disconnects. Login records the session start in joinTime, and a disconnect or the local player's
 * join hook folds the elapsed seconds into a per-address map. That map is loaded from
 * server_playtime.json at construction and rewritten after each accumulation. The HUD element
 * combines the address with play-time text that is built each tick from the stored total plus the
 * running session.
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

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.jetbrains.annotations.NotNull;

@Singleton
@HudBinding(value = @HudRef(value = ServerAddressModule.ServerAddressHud.class))
@ModuleInfo(mod = ModInfo.SERVER_ADDRESS,
        details = @ModuleDetails(name = "feather.modulename.serveraddress", icon = "https://assets.feathercdn.net/game/mods/serveraddress.svg", description = "feather.moduledescription.serveraddress", categories = {Categories.Category.HUD}))
public class ServerAddressModule extends HudContainer<ServerAddressModule.ServerAddressSettings> {
    public static final class_2960 UNKNOWN_SERVER_ICON = IdentifierFactory.of("textures/misc/unknown_server.png");
    private static final DecimalFormat TWO_DIGITS = new DecimalFormat("00");
    final class_310 client;
    String serverAddress;
    class_2960 iconTexture;
    // Holds the TaskScheduler.getSeconds() value captured at login or at the last accumulation.
    private long joinTime = 0L;
    private boolean connected = false;
    // Seconds played per server address, persisted as JSON.
    private final Map<String, Long> playTimes;
    private String pattern;
    @NotNull
    private final File dataFile;

    @Override
    public void onTick() {
        this.updatePattern();
        // Sample time string built from zero seconds, shown in the description. With hours and
        // seconds enabled it reads "00 : 00 : 00".
        this.playTimeSuffix = this.formatDuration(0L);
    }

    // MessageFormat pattern where {0} is hours, {1} is minutes and {2} is seconds. Minutes are
    // always present, and hours and seconds are wrapped around them when enabled.
    private void updatePattern() {
        String p = "{1}";
        if (this.context.showHours) {
            p = "{0} : " + p;
        }

        if (this.context.showSeconds) {
            p = p + " : {2}";
        }

        this.pattern = p;
    }
    String playTimeSuffix;
    String playTimeText;

    @Inject
    ServerAddressModule(class_310 client, @Directories.MiscDirectory Path path) {
        this.playTimeSuffix = "";
        this.playTimeText = "";
        this.dataFile = path.resolve("server_playtime.json").toFile();
        this.client = client;
        HashMap map;
        try {
            FileResource file = ResourceSources.ofFile(this.dataFile);
            // A missing or unreadable file, or a null result, leaves an empty map instead of
            // failing construction.
            map = (HashMap<String, Long>) file.read((new TypeToken<HashMap<String, Long>>() {
            }).getType());
            if (map == null) {
                map = new HashMap();
            }

            file.close();
        } catch (Exception e) {
            map = new HashMap();
        }

        this.playTimes = map;
    }

    @Override
    public void update2() {
        ClientTickEvents.clientTicks.subscribe((phase) -> {
            // Runs for every phase other than START.
            if (phase != ClientTickEvents.TickPhase.START) {
                this.updateServer();
                ServerUtil.reset();
                boolean connected = this.client.method_1558() != null;
                // A change from connected to not connected closes the session by adding its
                // seconds to the stored total.
                if (this.connected && !connected) {
                    this.accumulatePlayTime();
                }

                this.connected = connected;
                if (connected) {
                    this.updatePlayTimeText();
                }
            }

        });
        LoginListener.LOGIN_EVENT.subscribe((handler, username, id) -> this.joinTime = TaskScheduler.getSeconds());
        // Only joins of the client's own player count, and each one folds the time since joinTime
        // into the current address.
        PlayerJoinListener.SECOND_HOOK.subscribe((player, other) -> {
            if (player != this.client.field_1724) {
                return;
            }

            this.accumulatePlayTime();
        });
    }

    private String formatDuration(long duration) {
        long seconds = duration % 60L;
        // Example: 3725 s with hours and seconds shown gives "01 : 02 : 05". Without hours,
        // minutes are not reduced mod 60, so it gives "62 : 05". Values of 100 or more print all
        // their digits.
        long minutes = this.context.showHours ? duration % 3600L / 60L : duration / 60L;
        long hours = duration / 3600L;
        return MessageFormat.format(this.pattern, TWO_DIGITS.format(hours), TWO_DIGITS.format(minutes), TWO_DIGITS.format(seconds));
    }

    private void saveData() {
        try {
            // Writes the whole map, and write errors are dropped, so the in-memory totals stay
            // authoritative.
            ResourceSources.ofFile(this.dataFile).write(this.playTimes);
        } catch (Exception ignored) {
        }

    }

    private void accumulatePlayTime() {
        // Example: joinTime 100, now 160 and a stored 40 give a stored 100 and a joinTime of 160,
        // so the next call or updatePlayTimeText does not count those 60 seconds again.
        long sessionTime = TaskScheduler.getSeconds() - this.joinTime;
        long previousTime = this.playTimes.getOrDefault(this.serverAddress, 0L);
        this.playTimes.put(this.serverAddress, sessionTime + previousTime);
        this.joinTime += sessionTime;
        this.saveData();
    }

    private void updatePlayTimeText() {
        // Running total, equal to the stored seconds plus the seconds since joinTime, recomputed
        // on each connected tick.
        long totalTime = TaskScheduler.getSeconds() - this.joinTime + this.playTimes.getOrDefault(this.serverAddress, 0L);
        this.playTimeText = this.formatDuration(totalTime);
    }

    private static class_2960 iconFor(String address) {
        // One texture identifier per address, taken from the SHA-1 hex of its characters, so the
        // same address always maps to the same icon path.
        return IdentifierFactory.of("servers/" + Hashing.sha1().hashUnencodedChars(address).toString() + "/icon");
    }

    private boolean hasIconTexture(class_2960 identifier) {
        return ((net.selvotro.feather.mixin.core.TextureManagerAccessor) this.client.method_1531()).getByPath().containsKey(identifier);
    }

    private static byte[] getServerIconBytes(class_642 server) {
        return server.method_49306();
    }

    public void updateServer() {
        class_642 server = this.client.method_1558();
        // Acts only when a server is present and its address differs from the stored one. Null or
        // empty addresses update the field but leave iconTexture unchanged.
        if (server != null && (this.serverAddress == null || !this.serverAddress.equals(server.field_3761))) {
            this.serverAddress = server.field_3761;
            if (this.serverAddress != null && !this.serverAddress.isEmpty()) {
                this.iconTexture = iconFor(this.serverAddress);
                // Pings only when the texture manager has no texture under that identifier yet,
                // and uploads the icon bytes in the ping callback.
                if (!this.hasIconTexture(this.iconTexture)) {
                    ServerUtil.pingServer(server, () -> {
                        ServerUtil.uploadIcon(this.iconTexture, getServerIconBytes(server));
                    });
                }
            }
        }

    }

    public class ServerAddressHud extends TextElement {
        private final ServiceFactory<ColorCodes> iconCache = ServiceFactory.create(ColorCodes.class);

        @Override
        public int getRefreshRate() {
            return 2;
        }

        @Override
        public boolean isTextVisible() {
            return ServerAddressModule.this.client.method_1558() != null;
        }

        @Override
        public boolean hasExtraWidth() {
            return ServerAddressModule.this.context.showIcon;
        }

        @Override
        public Object getValue() {
            // Address followed by two spaces and the running play time when that option is on.
            return ServerAddressModule.this.serverAddress + (ServerAddressModule.this.context.showPlayTime ? "  " + ServerAddressModule.this.playTimeText : "");
        }

        @Override
        public String getDescription() {
            return (this.getLayoutContext().displayMode == DisplayMode2.BRACKETS ? "[feathermc.com]" : "feathermc.com") + (ServerAddressModule.this.context.showPlayTime ? "  " + ServerAddressModule.this.playTimeSuffix : "");
        }

        @Override
        public boolean isSuffixFirst() {
            return false;
        }

        @Override
        public int getExtraHeight() {
            return this.textHeight * 3;
        }

        private int computeWidth() {
            // Icon square side: the element height minus 4, or three text lines if that is larger.
            // With a text height of 9 and a height of 31, both give 27.
            return Math.max(this.getHeight() - 4, this.getExtraHeight());
        }

        @Override
        public int getPaddingLeft() {
            // Reserves the icon's width to the left of the text.
            return this.computeWidth();
        }

        @Override
        public int getPaddingRight() {
            return 2;
        }

        @Override
        public void renderHook(HudRenderState state, OverlayType mode) {
            boolean empty = mode == OverlayType.MOD_LAYOUT;
            int size = this.computeWidth();
            int x = (int) this.backgroundX;
            // Centres the square vertically on centerY.
            int y = (int) this.centerY - size / 2;
            this.iconCache.get().setSize(size);
            // Falls back to the unknown-server texture in the mod layout screen or before any
            // address has produced an icon identifier.
            DrawStyle drawStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(TexturedRect2.fromIdentifierWithColor(ServerAddressModule.this.iconTexture != null && !empty ? ServerAddressModule.this.iconTexture : ServerAddressModule.UNKNOWN_SERVER_ICON, -1)).build();
            state.getModelRenderer().submit(new StyledElement(RenderLayer.GUI, state.wrapRenderSource(), (float) x, (float) y, 0.0F, (float) (x + size), (float) (y + size), drawStyle));
        }

        @Override
        public SimpleHudElementConfig getLayoutContext() {
            return ServerAddressModule.this.context.anchor;
        }
    }

    public static class ServerAddressSettings extends ModuleConfig {
        @Order(0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.generaloptions");
        @Option(key = "showIcon", name = "feather.modules.serveraddress.showIcon", defaultValue = "true", order = @Order(1))
        public boolean showIcon;
        @Option(key = "showPlayTime", name = "feather.modules.serveraddress.showPlayTime", defaultValue = "false", order = @Order(2))
        public boolean showPlayTime;
        @Option(key = "showHours", name = "feather.modules.serveraddress.showHours", defaultValue = "true", order = @Order(3), dependsOn = @Dependency(key = "showPlayTime"))
        public boolean showHours;
        @Option(key = "showSeconds", name = "feather.modules.serveraddress.showSeconds", defaultValue = "true", order = @Order(4), dependsOn = @Dependency(key = "showPlayTime"))
        public boolean showSeconds;
        @Layout(order = @Order(10))
        @HudElementAnnotation
        @Properties({@Property(name = "backgroundType", defaultValue = "dynamic"), @Property(name = "backgroundWidth", defaultValue = "94", max = 200), @Property(name = "horizontalPadding", defaultValue = "2", max = 25), @Property(name = "verticalPadding", defaultValue = "2", max = 25)})
        public SimpleHudElementConfig anchor;
    }
}
