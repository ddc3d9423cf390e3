/*
 * Re-opens the last connection, which is a class_642 entry, a class_4877 server or a world name,
 * chosen by serverType. It does this once on request or automatically after disconnects. A
 * disconnect sets reconnecting when autoreconnect is on. The end-of-tick handler then counts ticks
 * past delayTicks, optionally grows the delay, and calls performReconnect until the attempts
 * setting is reached. Opening a class_500 or class_442 screen, or joining, calls reset, which
 * stops retrying and reloads the delay. While a retry is pending, a countdown label is drawn over
 * class_419 screens.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_424;
import net.minecraft.class_4325;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4877;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.RECONNECT,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.reconnect",
        iconUrl = "https://assets.feathercdn.net/game/mods/reconnect.svg",
        description = "feather.moduledescription.reconnect",
        dependencies = {}
    )
)

public class ReconnectModule extends ToggleableModule<ReconnectModule.ReconnectSettings> {

    public static final String RECONNECT_BUTTON = "feather.modules.reconnect.reconnectButton";
    public static final String STOP_RECONNECT_BUTTON = "feather.modules.reconnect.stopReconnectButton";

    private int reconnectAttempts = 0;
    private int tickCounter = 0;
    // Wait between attempts in ticks, 20 per second of the delay setting; it is a double, so
    // fractional seconds are kept.
    private double delayTicks = 0;
    // Set by requestReconnect and consumed at the next end of tick, so the reconnect runs inside
    // the tick handler rather than in the caller.
    private boolean reconnectRequested = false;
    private boolean reconnecting = false;

    public enum ConnectionType {
        SINGLEPLAYER,
        MULTIPLAYER,
        REALMS;
    }

    // Chooses which target performReconnect uses; with null, no branch matches and nothing
    // happens.
    public ConnectionType serverType = null;
    public class_642 serverInfo = null;
    public class_4877 realmsServer = null;
    public String singleplayerWorldName = "";

    private final class_310 client;
    private static final DecimalFormat secondsFormat = NumberFormats.createFormatter("#.#");
    private final GuiRenderManager hudRenderer;


    @Inject
    ReconnectModule(class_310 client, GuiRenderManager hudRenderer) {
        this.client = client;
        this.hudRenderer = hudRenderer;
    }

    public void requestReconnect() {
        this.reconnectRequested = true;
    }

    public void performReconnect() {
        if (this.serverType == ConnectionType.MULTIPLAYER) {
            class_437 screen = new class_500(new class_442());
            class_412.method_36877(screen, this.client, class_639.method_2950(this.serverInfo.field_3761), this.serverInfo, false, null);
        } else if (this.serverType == ConnectionType.REALMS) {
            class_4325 screen = new class_4325(new class_442());
            screen.method_25423(0, 0);
            class_4325.method_20853(this.realmsServer, screen);
        } else if (this.serverType == ConnectionType.SINGLEPLAYER) {
            // When method_230 rejects singleplayerWorldName, the method returns without opening
            // any screen.
            if (!this.client.method_1586().method_230(singleplayerWorldName)) {
                return;
            }

            // Captured so that the callback passed to method_57784 can reopen this screen.
            class_437 previousScreen = this.client.field_1755;
            this.client.method_1507(new class_424(TextUtil2.translatable(singleplayerWorldName)));
            this.client.method_41735().method_57784(singleplayerWorldName, () -> this.client.method_1507(previousScreen));

        }
    }

    public boolean isReconnecting() {
        return this.reconnecting;
    }

    // Ends any retry sequence and reloads the wait, for example 5 seconds becomes 100 ticks.
    // reconnectRequested is left untouched.
    public void reset() {
        this.reconnecting = false;
        this.reconnectAttempts = 0;
        this.tickCounter = 0;
        this.delayTicks = this.context.delay * 20.0D;
    }

    @Override
    public void update() {
        // autoreconnect is read at the moment of the disconnect; when it is off, the tick loop
        // never starts retrying.
        DisconnectListener.EVENT.register(() -> {
            if (this.isLoaded()) {
                if (this.context.autoreconnect) {
                    this.reconnecting = true;
                }
            }
        });

        ScreenEvents2.OPEN_SCREEN_EVENT.register((screen) -> {
            if (!this.isLoaded()) {
                return screen;
            }

            if (screen instanceof class_500 || screen instanceof class_442) {
                this.reset();
            }

            return screen;
        });

        PlayerHandlerListener.joinEvent.register((profile, info) -> {
            if (!this.isLoaded()) {
                return;
            }
            this.reset();
        });

        TickEvents.TICK_LISTENERS.register(event -> {
            if (this.isLoaded() && event == TickEvents.Phase.END) {
                // A manual request is handled before the automatic check and does not count as an
                // attempt.
                if (this.reconnectRequested) {
                    this.reconnectRequested = false;
                    this.performReconnect();
                }

                // With delay 5, increment 5, maxDelay 20 and incrementDelay on, the first attempt
                // fires on tick 101, because the counter must exceed 100. The wait then becomes
                // 200 ticks, then 300, and is capped at maxDelay × 20 = 400. Once the limit is
                // reached, reconnecting stays true until reset.
                if (this.reconnecting && this.reconnectAttempts < this.context.attempts) {
                    this.tickCounter++;
                    if (this.tickCounter > this.delayTicks) {
                        this.tickCounter = 0;
                        if (this.context.incrementDelay) {
                            // The wait grows before the attempt is made, so the new value applies
                            // to the gap before the next attempt.
                            this.delayTicks = Math.min(this.context.maxDelay * 20.0D, this.delayTicks + this.context.increment * 20);
                        }
                        this.reconnectAttempts++;
                        this.performReconnect();
                    }
                }
            }
        });

        ScreenRenderListener.beforeOverlay.register((screen, stack) -> {
            // Nothing is drawn once all attempts are spent, which matches the condition that stops
            // the tick loop.
            if (!this.isLoaded() || !this.reconnecting || this.reconnectAttempts >= this.context.attempts) {
                return;
            }

            if (screen instanceof class_419) {
                // Remaining seconds are delayTicks/20 − tickCounter/20; for example, 100 ticks
                // with 40 counted gives 5 − 2 = 3. The attempt number shown is the upcoming one,
                // reconnectAttempts + 1.
                String formatted = ReconnectModule.secondsFormat.format((this.delayTicks / 20.0) - (this.tickCounter / 20.0F));
                String translated = String.format(TextUtil2.translate("feather.modules.reconnect.reconnectionAlert"), this.reconnectAttempts + 1, formatted);

                GuiMatrixStack matrices = new GuiMatrixStack();
                // Centred horizontally by subtracting half the text width, and placed 12 units
                // plus the base size above the bottom of the scaled window.
                this.hudRenderer.renderLabel(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(matrices),
                    WindowHelper.getScaledWidth() / 2.0F - ItemRenderUtil.getStringWidth(translated) / 2F,
                    WindowHelper.getScaledHeight() - ItemRenderUtil.getBaseSize() - 12F,
                    FormattedText.fromString(translated),
                    Brushes.fromColorAntialiased(-1)
                ));
            }
        });
    }

    @ConfigFlags(autoSave = true)
    public static class ReconnectSettings extends ModuleConfig {

        @Order(0)
        public NamedEntry generalSection = new NamedEntry("feather.titles.general");

        /**
         * Unlike the other settings in this group, it declares no defaultValue; every retry
         * setting below depends on it.
         */
        @SettingInfo(
            key = "autoreconnect",
            translationKey = "feather.modules.reconnect.autoreconnect",
            order = @Order(1)
        )
        public boolean autoreconnect;

        @SettingInfo(
            key = "attempts",
            translationKey = "feather.modules.reconnect.attempts",
            defaultValue = "3",
            dependsOn = {
                @Dependency(
                    key = "autoreconnect"
                )
            },
            order = @Order(2)
        )
        @Range(
            min = 1
        )
        public int attempts;

        /**
         * Given in seconds and multiplied by 20 in reset; the range sets only an upper bound of
         * 300.
         */
        @SettingInfo(
            key = "delay",
            translationKey = "feather.modules.reconnect.delay",
            defaultValue = "5",
            dependsOn = {
                @Dependency(
                    key = "autoreconnect"
                )
            },
            order = @Order(3)
        )
        @Range(
            max = 300.0D
        )
        public double delay;

        @SettingInfo(
            key = "incrementDelay",
            translationKey = "feather.modules.reconnect.incrementDelay",
            dependsOn = {
                @Dependency(
                    key = "autoreconnect"
                )
            },
            order = @Order(4)
        )
        public boolean incrementDelay;

        /**
         * Seconds added to the wait after each automatic attempt when incrementDelay is on,
         * bounded to 1 through 20.
         */
        @SettingInfo(
            key = "increment",
            translationKey = "feather.modules.reconnect.increment",
            defaultValue = "5",
            dependsOn = {
                @Dependency(
                    key = "autoreconnect"
                )
            },
            order = @Order(5)
        )
        @Range(
            max = 20.0D,
            min = 1.0D
        )
        public double increment;

        /**
         * Applied only through the Math.min in the tick loop. With incrementDelay on, delay 30 and
         * maxDelay 20 wait 600 ticks before the first attempt and 400 after it.
         */
        @SettingInfo(
            key = "maxDelay",
            translationKey = "feather.modules.reconnect.maxDelay",
            defaultValue = "20", dependsOn = {
            @Dependency(
                key = "autoreconnect"
            )
        },
            order = @Order(6)
        )
        @Range(
            max = 300.0D,
            min = 3.0D
        )
        public double maxDelay;

    }
}
