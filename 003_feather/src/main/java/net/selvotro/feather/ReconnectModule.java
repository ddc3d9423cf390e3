/*
 * Reconnects to one of three targets (SINGLEPLAYER, MULTIPLAYER, REALMS), either once through
 * queueReconnect or repeatedly after a disconnect when autoReconnect is on. target and its
 * matching serverData, realmsServer or singleplayerWorld are public fields not assigned in this
 * class, and attemptReconnect dispatches on target. The end-of-tick listener drives retries with
 * tickCounter, delayTicks and attemptCount. reset() rearms them after a join or when a class_500
 * or class_442 screen opens. While attempts remain, a post-render hook draws the attempt number
 * and a countdown on class_419 screens.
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
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4877;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;

import org.joml.Matrix4f;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.RECONNECT,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.reconnect",
        iconUrl = "https://media.example/game/mods/reconnect.svg",
        description = "feather.moduledescription.reconnect",
        sides = {}
    )
)
public class ReconnectModule extends Module<ReconnectModule.ReconnectSettings> {

    public static final String RECONNECT_BUTTON_KEY = "feather.modules.reconnect.reconnectButton";
    public static final String STOP_RECONNECT_BUTTON_KEY = "feather.modules.reconnect.stopReconnectButton";

    // attemptCount counts automatic attempts since the last reset, tickCounter counts ticks since
    // the last attempt, and delayTicks is the wait in ticks, which is the seconds setting times
    // 20.
    private int attemptCount = 0;
    private int tickCounter = 0;
    // Stays 0 until reset() first runs, so an automatic attempt before any reset fires on the
    // first counted tick.
    private double delayTicks = 0;
    private boolean pendingReconnect = false;
    private boolean reconnecting = false;
    public enum ReconnectTarget {
        SINGLEPLAYER, MULTIPLAYER, REALMS
    }
    public ReconnectTarget target = null;
    public class_642 serverData = null;
    public class_4877 realmsServer = null;
    public String singleplayerWorld = "";

    private final class_310 client;
    private static final DecimalFormat DECIMAL_FORMAT = DecimalUtil.createFormat("#.#");
    private final GuiBatchRenderer textRenderer;

    @Inject
    ReconnectModule(class_310 client, GuiBatchRenderer textRenderer) {
        this.client = client;
        this.textRenderer = textRenderer;
    }

    public void queueReconnect() {
        // Only sets a flag; the attempt itself runs from the tick listener at the next END phase.
        pendingReconnect = true;
    }

    public void attemptReconnect() {
        // A null target matches no branch, so nothing happens.
        if (target == ReconnectTarget.MULTIPLAYER) {
            class_412.method_36877(new class_500(new class_442()), client, class_639.method_2950(serverData.field_3761), serverData, false, null);
        } else if (target == ReconnectTarget.REALMS) {
            var parent = new class_4325(new class_442());
            // method_25423 is called on the parent with the client and 0, 0 before the parent is
            // handed to method_20853.
            parent.method_25423(client, 0, 0);
            class_4325.method_20853(realmsServer, parent);
        } else if (target == ReconnectTarget.SINGLEPLAYER) {
            // Returns without changing screens when method_230 rejects singleplayerWorld.
            if (!client.method_1586().method_230(singleplayerWorld)) return;

            // The current screen is kept so the callback given to method_57784 can put it back
            // after the class_424 screen shown in the meantime.
            var previous = client.field_1755;
            client.method_1507(new class_424(TextUtil.translatable(singleplayerWorld)));
            client.method_41735().method_57784(singleplayerWorld, () -> {
                client.method_1507(previous);
            });
        }
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void reset() {
        reconnecting = false;
        attemptCount = 0;
        tickCounter = 0;
        // Converts the seconds setting to ticks, so delay 5 gives 100. Any growth added by
        // incrementDelay is discarded here.
        delayTicks = settings.delay * 20;
    }

    @Override
    public void register() {
        DisconnectListener.disconnectEvent.subscribe(() -> {
            // Only switches the retry loop on; the counters keep whatever the last reset left.
            if (!isEnabled() || !settings.autoReconnect) return;

            reconnecting = true;
        });

        ScreenEvents2.openScreenEvent.subscribe(screen -> {
            if (!isEnabled()) return screen;

            // Opening either screen rearms the counters and switches the retry loop off.
            if (screen instanceof class_500 || screen instanceof class_442) {
                reset();
            }

            return screen;
        });

        ConnectionListener2.joinEvent.subscribe((handler, packet) -> {
            if (!isEnabled()) return;

            reset();
        });

        TickEvents.tickListeners.subscribe(tickPhase -> {
            if (!isEnabled() || tickPhase != TickEvents.TickPhase.END) return;

            // A queued manual attempt runs first and does not count toward attemptCount.
            if (pendingReconnect) {
                pendingReconnect = false;
                attemptReconnect();
            }

            if (reconnecting && attemptCount < settings.attempts) {
                tickCounter++;

                // The comparison is strictly greater, so delay 5 (100 ticks) fires on the 101st
                // tick. The wait is raised before the attempt it follows: with increment 5 and
                // maxDelay 20 it goes 100, 200, 300, then stays capped at 400 ticks.
                if (tickCounter > delayTicks) {
                    tickCounter = 0;

                    if (settings.incrementDelay) {
                        delayTicks = Math.min(settings.maxDelay * 20, delayTicks + (settings.increment * 20));
                    }

                    attemptCount++;
                    attemptReconnect();
                }
            }
        });

        ScreenRenderCallback.POST.subscribe(screen -> {
            // Draws nothing once the attempts are used up, although reconnecting stays true until
            // the next reset.
            if (!this.isEnabled() || !reconnecting || attemptCount >= settings.attempts) return;

            if (screen instanceof class_419) {
                class_4587 matrices = new class_4587();
                RenderMatrices.pushPose(matrices);
                // Seconds left until the next attempt. delayTicks 100 and tickCounter 40 give 5 -
                // 2 = 3, shown with at most one decimal digit by the #.# pattern.
                String remainingSeconds = DECIMAL_FORMAT.format((delayTicks / 20) - (tickCounter / 20F));
                // The translated text is a format string taking the 1-based number of the upcoming
                // attempt and the seconds string.
                String alertText = String.format(TextUtil.translate("feather.modules.reconnect.reconnectionAlert"), attemptCount + 1, remainingSeconds);

                // x is half of WindowHelper.getX() minus half the text width, which centers the
                // text. y is one line height plus 12 above WindowHelper.getY().
                textRenderer.renderText(new Placement(ValueKey.DEFAULT_PRIMARY,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    WindowHelper.getX() / 2f - TextRenderHelper.getTextWidth(alertText) / 2f,
                    WindowHelper.getY() - TextRenderHelper.getLineHeight() - 12,
                    FormattedText.of(alertText), TextureFactory.fromColorRepeated(-1))
                );

                RenderMatrices.popPose();
            }
        });
    }

    @ConfigFlags(flag = true)
    public static class ReconnectSettings extends ModuleConfig2 {
        @Order(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");
        @Setting(
            key = "autoreconnect",
            translationKey = "feather.modules.reconnect.autoreconnect",
            order = @Order(1)
        )
        public boolean autoReconnect;
        /**
         * The settings from here on name autoreconnect in dependsOn. delay, increment and maxDelay
         * are seconds that the module multiplies by 20.
         */
        @Setting(
            key = "attempts",
            translationKey = "feather.modules.reconnect.attempts",
            defaultValue = "3",
            dependsOn = @DependsOn(key = "autoreconnect"),
            order = @Order(2)
        )
        @MinInt(1)
        public int attempts;
        @Setting(
            key = "delay",
            translationKey = "feather.modules.reconnect.delay",
            defaultValue = "5",
            dependsOn = @DependsOn(key = "autoreconnect"),
            order = @Order(3)
        )
        @DoubleRange(min = 300)
        public double delay;
        @Setting(
            key = "incrementDelay",
            translationKey = "feather.modules.reconnect.incrementDelay",
            dependsOn = @DependsOn(key = "autoreconnect"),
            order = @Order(4)
        )
        public boolean incrementDelay;
        @Setting(
            key = "increment",
            translationKey = "feather.modules.reconnect.increment",
            defaultValue = "5",
            dependsOn = @DependsOn(key = "autoreconnect"),
            order = @Order(5)
        )
        @DoubleRange(min = 20, max = 1)
        public double increment;
        @Setting(
            key = "maxDelay",
            translationKey = "feather.modules.reconnect.maxDelay",
            defaultValue = "20",
            dependsOn = @DependsOn(key = "autoreconnect"),
            order = @Order(6)
        )
        @DoubleRange(min = 300, max = 3)
        public double maxDelay;
    }
}
