/*
 * Keeps a stored flag, settings.enabled2, and lets the player flip it with a bound key or with a
 * 20x20 button drawn on any screen that is a class_465. Both paths invert the flag and call
 * settingsSaver.requestRefresh(). The key path also shows a notification when field_1755 is null.
 * Each frame the POST_BACKGROUND callback repositions and draws both buttons, then queues their
 * icon quads for the UI_END phase; the static rendering flag and stateStack mark that draw as in
 * progress. Mouse clicks reach the buttons only through the forwarding listener, and
 * isDarkModeActive reports the flag or an ongoing draw.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.Stack;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_465;

import org.joml.Matrix4f;

@Singleton
@ModuleRegistration(
    type = ModuleType.DARK_MODE,
    details = @ModuleDetails(
        nameKey = "feather.modulename.darkmode",
        iconUrl = "https://media.example/game/mods/darkmode.svg",
        descriptionKey = "feather.moduledescription.darkmode",
        dependencies = {}
    )
)
public class DarkModeModule extends Module<DarkModeModule.DarkModeSettings> {

    // Icon textures: the toggle shows sunIconTexture while enabled2 is true and moonIconTexture
    // otherwise, and gearIconTexture is always drawn on the settings button.
    public static final class_2960 sunIconTexture = Identifiers.feather("textures/gui/icon/sun.png");
    public static final class_2960 moonIconTexture = Identifiers.feather("textures/gui/icon/moon.png");
    public static final class_2960 gearIconTexture = Identifiers.feather("textures/gui/icon/gear.png");

    // Translation keys for the notification: the title uses moduleNameKey and the message uses
    // darkModeNameKey or lightModeNameKey, chosen by the value the flag was just set to.
    private static final String moduleNameKey = "feather.modulename.darkmode";
    private static final String lightModeNameKey = "feather.modules.darkmode.nDarkmodeLight";
    private static final String darkModeNameKey = "feather.modules.darkmode.nDarkmodeDark";
    // True only while the POST_BACKGROUND callback is drawing the buttons. isDarkModeActive ORs it
    // with the setting, so it reports true during that draw even when enabled2 is false.
    public static boolean rendering = false;
    // Starts with one false entry. The draw callback pushes !enabled2 and pops it again before
    // returning. Each render tick clears the stack outside the END phase and then pushes false.
    public static Stack<Boolean> stateStack;

    static {
        stateStack = new Stack<>();
        stateStack.push(false);
    }

    // Reset to false at the start of every button draw.
    public static boolean wasHovered;

    private final NotificationHandler notifier;

    private final class_310 client;
    private final HudController screenOpener;
    private final BrowserScreen darkModeScreen;
    private final RefreshCoordinator settingsSaver;
    private final HudLayerRenderer drawQueue;

    // Built once in the constructor; their positions are set again on every draw.
    private final class_4185 darkModeButton;
    private final class_4185 settingsButton;

    // Stores the injected collaborators and builds both buttons with an empty label. The starting
    // y is the method_4502() value minus 30 for the toggle and minus 22 for the settings button.
    // With 240 these give 210 and 218, so the 12-high settings button ends at 230, level with the
    // bottom of the 20-high toggle at x 10 (the settings button sits at x 34).
    @Inject
    public DarkModeModule(NotificationHandler notifier, class_310 client, HudController screenOpener, RefreshCoordinator settingsSaver, BrowserScreen darkModeScreen, HudLayerRenderer drawQueue) {
        this.screenOpener = screenOpener;
        this.settingsSaver = settingsSaver;
        this.darkModeScreen = darkModeScreen;
        this.notifier = notifier;
        this.client = client;
        this.drawQueue = drawQueue;

        this.darkModeButton = TextButtonBuilder.of("")
                .onPress(button -> {
                    // Flips the flag and requests a refresh, like the keybind path, but shows no
                    // notification.
                    this.settings.enabled2 = !this.settings.enabled2;
                    settingsSaver.requestRefresh();
                })
                .setPosition(10, (client.method_22683().method_4502() - 10) - 20)
                .setSize(20, 20)
                .build();
        this.settingsButton = TextButtonBuilder.of("")
                .onPress(button -> {
                    ModuleType moduleType = this.getType();
                    // darkModeScreen is passed to method_1507 first; only then is screenOpener
                    // asked to show this module's type.
                    class_310.method_1551().method_1507(this.darkModeScreen);
                    this.screenOpener.showElement(moduleType);
                })
                .setPosition(34, (client.method_22683().method_4502() - 10) - 12)
                .setSize(12, 12).build();
    }

    @Override
    public void registerListeners() {
        // Toggles the flag on a bound key press; every branch of this listener returns false,
        // including the one that toggled.
        InputEvents.keyInputConsumeEvent.register((keyCode, scanCode, action, modifiers) -> {
            // Ignore the keybind while the module is disabled.
            if (!this.isEnabled()) return false;

            // Only a press of one of the bound keys counts, and only while the whole combination is down.
            if (action != 1 || Arrays.stream(this.settings.keybind.getKeys()).noneMatch(k -> k == keyCode)
                    || !this.settings.keybind.isValid()) return false;

            this.settings.enabled2 = !this.settings.enabled2;
            settingsSaver.requestRefresh();
            // The notification appears only when field_1755 is null. Its message follows the new
            // value: a flip to true shows darkModeNameKey, with duration 1000 and a dark gray
            // colour.
            if (this.client.field_1755 == null) {
                notifier.show(new Notification(this.moduleNameKey,
                        this.settings.enabled2 ? this.darkModeNameKey : this.lightModeNameKey).setDuration(1000).setColor(Color.DARK_GRAY));
            }
            return false;
        });

        // Forwards left-button (0) events to the buttons. Action 1 goes to method_25402 and any
        // other action to method_25406. Each button is hit-tested separately.
        InputEvents.mouseInputEventAlt.register((button, action, modifiers) -> {
            if (!this.isEnabled()) return;
            // The buttons only take clicks on class_465 screens, the same check the draw callback
            // uses, so clicks go only to buttons that are being drawn.
            if(!(this.client.field_1755 instanceof class_465)) return;
            if(button != 0) return;

            double mouseX = MouseHelper.getScaledMouseX();
            double mouseY = MouseHelper.getScaledMouseY();
            if (this.darkModeButton.method_25405(mouseX, mouseY)) {
                if (action == 1) {
                    this.darkModeButton.method_25402(new class_11909(mouseX, mouseY, new class_11910(0, 0)), false);
                } else {
                    this.darkModeButton.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
                }
            }
            if (this.settingsButton.method_25405(mouseX, mouseY)) {
                if (action == 1) {
                    this.settingsButton.method_25402(new class_11909(mouseX, mouseY, new class_11910(0, 0)), false);
                } else {
                    this.settingsButton.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
                }
            }
        });

        // Runs after a screen's background and draws only while the module is enabled and the
        // screen is a class_465.
        ScreenRenderCallback.POST_BACKGROUND.register(screen -> {
            // Prevents buttons being rendered when the module is disabled.
            if (!this.isEnabled()) return;
            if(!(this.client.field_1755 instanceof class_465)) return;

            double mouseX = MouseHelper.getScaledMouseX();
            double mouseY = MouseHelper.getScaledMouseY();

            // The rendering flag and the pushed !enabled2 hold only for this draw. The pop and the
            // reset at the end restore the previous stack top and the flag, so any code added
            // after the two early returns must still reach them.
            rendering = true;
            stateStack.push(!this.settings.enabled2);
            DarkModeModule.wasHovered = false;

            // Positions are recomputed every frame from the current method_4502() value, so the
            // buttons follow any change to it made after construction.
            this.darkModeButton.method_46421(10);
            this.darkModeButton.method_46419((client.method_22683().method_4502() - 10) - 20);
            this.settingsButton.method_46421(34);
            this.settingsButton.method_46419((client.method_22683().method_4502() - 10) - 12);
            // The push, translate(0, 0, 1) and pop bracket applies a z offset of 1 to both button
            // draws and to the matrices copied into the queued quads.
            RenderMatrices.pushStack();
            RenderMatrices.translate(0, 0, 1);
            this.darkModeButton.method_25394(RenderMatrices.getDrawContext(), (int) mouseX, (int) mouseY, TimeUtil.getFixedTickDelta());
            this.settingsButton.method_25394(RenderMatrices.getDrawContext(), (int) mouseX, (int) mouseY, TimeUtil.getFixedTickDelta());

            // The quad is drawn later, in UI_END, so it gets its own Matrix4f copy of the current
            // model matrix; the JOML copy constructor keeps the translated state after popStack
            // below. The icon is 16x16, inset by 2, so 2 + 16 + 2 = 20 matches the toggle's size.
            // It is tinted accentColor when enabled2 is true, else shadeColor.
            drawQueue.submit(RenderPhase.UI_END, new TexturedQuad(
                    RenderLayer.PLAIN,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    darkModeButton.method_46426() + 2,
                    darkModeButton.method_46427() + 2,
                    0,
                    16,
                    16,
                    ShapeStyle.ShapeStyleBuilder.defaults().setBackground(
                            TextureRegion.of(
                                    this.settings.enabled2 ? sunIconTexture : moonIconTexture,
                                    this.settings.enabled2 ? this.settings.accentColor.getRGB() : this.settings.shadeColor.getRGB()
                            )
                    ).build()
            ));
            // Same pattern for the gear: 2 + 8 + 2 = 12 fits the settings button, with the same
            // tint choice.
            drawQueue.submit(RenderPhase.UI_END, new TexturedQuad(
                    RenderLayer.PLAIN,
                    new Matrix4f(RenderMatrices.currentModelMatrix()),
                    settingsButton.method_46426() + 2,
                    settingsButton.method_46427() + 2,
                    0,
                    8,
                    8,
                    ShapeStyle.ShapeStyleBuilder.defaults().setBackground(
                            TextureRegion.of(
                                    gearIconTexture,
                                    this.settings.enabled2 ? this.settings.accentColor.getRGB() : this.settings.shadeColor.getRGB()
                            )
                    ).build()
            ));
            RenderMatrices.popStack();
            stateStack.pop();
            rendering = false;
        });
        TickEvents.renderTickListeners.register((phase, tickDelta) -> {
            // Reset the stack outside the END phase, then push the default (not dark) state
            if (phase != TickEvents.TickPhase.END) stateStack.clear();
            stateStack.push(false);
        });
    }

    // True when the setting is on or while the button draw runs; for example, with enabled2 false,
    // a call made during POST_BACKGROUND still returns true.
    public boolean isDarkModeActive() {
        return this.settings.enabled2 || rendering;
    }

    // Stored settings. Each @Setting gives an id, a label key and a default string, and the
    // SettingOrder values 0, 2, 3, 4, 5 and 6 order the entries.
    public static class DarkModeSettings extends ModuleConfig2 {

        @SettingOrder(value = 0)
        public ModInfo generalSection = new ModInfo("feather.titles.general");

        /**
         * Defaults to true. It is flipped by the button and the keybind, and read by the draw
         * callback and isDarkModeActive.
         */
        @Setting(id="darkModeEnabled", nameKey = "feather.modules.darkMode.darkModeEnabled", defaultValue = "true",
                order = @SettingOrder(value = 2))
        public boolean enabled2;

        @Setting(id="darkModeKeybind", nameKey = "feather.modules.darkMode.darkModeKeybind", defaultValue = "0",
                order = @SettingOrder(value = 3))
        public KeyCombination keybind;

        /**
         * Tint for both icons while enabled2 is false.
         */
        @Setting(id="darkModeShade", nameKey = "feather.modules.darkMode.darkModeShade", defaultValue = "60/60/60",
                order = @SettingOrder(value = 4))
        public Color shadeColor;

        /**
         * Tint for both icons while enabled2 is true.
         */
        @Setting(id="darkModeAccent", nameKey = "feather.modules.darkMode.darkModeAccent", defaultValue = "125/125/125",
                order = @SettingOrder(value = 5))
        public Color accentColor;

        @Setting(id="darkModeHotbar", nameKey = "feather.modules.darkMode.darkModeHotbar", defaultValue = "false",
                order = @SettingOrder(value = 6))
        public boolean hotbarEnabled;

    }

}
