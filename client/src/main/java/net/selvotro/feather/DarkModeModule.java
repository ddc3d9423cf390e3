/*
 * Adds a dark-mode flag to its settings and three ways to change it: a bound key, a toggle button
 * and a settings button that opens the module's settings page. The buttons appear only on screens
 * that are a class_465. Both toggle paths flip config.darkModeEnabled and then call
 * moduleRefreshWatcher.onModsChanged(). After each render of such a screen, the buttons are moved
 * into place and drawn, and their icons are queued tinted with the accent or shade color. That
 * drawing is bracketed by the static rendering flag and a push and pop on the shared lightStack,
 * which each render tick clears outside the END phase and gives a false base entry.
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

@Singleton
@ThemeBinding(
    primaryType = ModuleType.DARK_MODE,
    secondaryType =             @ModuleInfo2(
                translationKey = "wish.modulename.darkmode",
                iconUrl = "https://assets.client.example/assets/game/mods/darkmode.svg",
                description = "wish.moduledescription.darkmode",
                keywords = {}
            )

)
public class DarkModeModule extends ModBase<DarkModeModule.DarkModeSettings> {

    // The sun icon is drawn on the toggle button when dark mode is on and the moon when it is off,
    // while the gear always marks the settings button.
    public static final class_2960 SUN_ICON = Identifiers.wishId("textures/gui/icon/sun.png");
    public static final class_2960 MOON_ICON = Identifiers.wishId("textures/gui/icon/moon.png");
    public static final class_2960 GEAR_ICON = Identifiers.wishId("textures/gui/icon/gear.png");

    private static final String MODULE_NAME_KEY = "wish.modulename.darkmode";
    private static final String LIGHT_NOTIFICATION_KEY = "wish.modules.darkmode.nDarkmodeLight";
    private static final String DARK_NOTIFICATION_KEY = "wish.modules.darkmode.nDarkmodeDark";
    public static boolean suppressed;

    // True only while the after-render listener draws the buttons, so isActive also reports true
    // during that window.
    public static boolean rendering = false;
    public static Stack<Boolean> lightStack = new Stack<>();

    private final NotificationManager notifications;

    private final class_310 minecraft;
    private final WishScreenRouter router;
    private final ModuleRefreshWatcher moduleRefreshWatcher;
    private final PhaseSceneQueue sceneStorage;

    private final class_4185 toggleButton;
    private final class_4185 settingsButton;

    static {
        // Seeding with false means the stack is never empty before the first render tick pushes
        // its own base entry.
        lightStack.push(false);
    }

    @Inject
    public DarkModeModule(NotificationManager notificationsHandler, class_310 minecraft, ModuleRefreshWatcher moduleRefreshWatcher, WishScreenRouter router, PhaseSceneQueue sceneStorage) {

        this.moduleRefreshWatcher = moduleRefreshWatcher;
        this.router = router;

        this.notifications = notificationsHandler;
        this.minecraft = minecraft;
        this.sceneStorage = sceneStorage;

        // The toggle sits 10 pixels from the left, with y set to method_4502() minus 30, so a
        // value of 480 gives y 450 and a bottom edge at 470.
        this.toggleButton = ButtonBuilder.create("")
                .onPress(button -> {
                    this.config.darkModeEnabled = !this.config.darkModeEnabled;
                    moduleRefreshWatcher.onModsChanged();
                })
                .setPos(10, minecraft.method_22683().method_4502() - 10 - 20)
                .setSize(20, 20)
                .build();

        // At x 34, which leaves a 4-pixel gap after the 20-pixel toggle, and y = value - 22, the
        // 12-pixel button also ends at 470 when the value is 480, so both bottoms line up.
        this.settingsButton = ButtonBuilder.create("")
                .onPress(button -> {
                    ModuleType module = createSnapshot();
                    this.router.open(WishUiDestination.MOD_SETTINGS, module);
                })
                .setPos(34, minecraft.method_22683().method_4502() - 10 - 12)
                .setSize(12, 12)
                .build();

    }

    @Override
    public void initialize() {
        // Every path through this key listener returns false.
        InputEvents.cancelableKeyEvents.register((InputEvents.CancelableKeyInputListener) (key, scanCode, action, mods) -> {

            if (!isEnabled3()) {
                return false;
            }

            // Only a press of one of the bound keys counts, and only while the whole combination is down.
            if (action != 1 || Arrays.stream(this.config.darkModeKeybind.getKeys()).noneMatch(k -> k == key)
                    || !this.config.darkModeKeybind.isBindable()) {
                return false;
            }

            // A toast is only shown when no screen is open, so toggling inside a menu changes the
            // flag silently; it names the new state and lasts 1000 ms.
            this.config.darkModeEnabled = !this.config.darkModeEnabled;
            moduleRefreshWatcher.onModsChanged();
            if (MinecraftHelper.getCurrentScreen() == null) {
                notifications.enqueue(new Toast(MODULE_NAME_KEY, this.config.darkModeEnabled ? DARK_NOTIFICATION_KEY : LIGHT_NOTIFICATION_KEY)
                    .setLifespan(1000L)
                    .setColor(Color.DARK_GRAY));
            }

            return false;
        });

        InputEvents.mouseEvents.register((InputEvents.MouseInputListener) (button, action, mods) -> {
            if (!isEnabled3()) {
                return;
            }

            // Clicks are forwarded only on class_465 screens and only for button 0, the same
            // screens on which the buttons are drawn.
            if (!(MinecraftHelper.getCurrentScreen() instanceof class_465)) {
                return;
            }

            if (button != 0) {
                return;
            }

            double mouseX = MouseHelper.getMouseX();
            double mouseY = MouseHelper.getMouseY();

            boolean isOver = this.toggleButton.method_25405(mouseX, mouseY);

            if (isOver) {
                // Action 1 is passed on as a press, and any other action as a release.
                if (action == 1) {
                    this.toggleButton.method_25402(new class_11909(mouseX, mouseY, new class_11910(0, 0)), false);
                } else {
                    this.toggleButton.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
                }
            }

            // The settings button is tested whether or not the toggle was hit, so each button gets
            // its own press or release.
            boolean isOver2 = this.settingsButton.method_25405(mouseX, mouseY);

            if (!isOver2) {
                return;
            }

            if (action == 1) {
                this.settingsButton.method_25402(new class_11909(mouseX, mouseY, new class_11910(0, 0)), false);
            } else {
                this.settingsButton.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
            }


        });

        ScreenRenderListener.afterRender.register((ScreenRenderListener) (screen, matrices) -> {
            if (!isEnabled3()) {
                return;
            }

            if (!(MinecraftHelper.getCurrentScreen() instanceof class_465)) {
                return;
            }

            double mouseX = MouseHelper.getMouseX();
            double mouseY = MouseHelper.getMouseY();
            // The pushed entry is the inverse of the flag, and it stays on the stack only until
            // the matching pop below.
            rendering = true;
            DarkModeModule.lightStack.push(!config.darkModeEnabled);
            suppressed = false;

            // Positions are reset every frame from the current method_4502() value, using the same
            // offsets as the constructor.
            this.toggleButton.method_46421(10);
            this.toggleButton.method_46419(this.minecraft.method_22683().method_4502() - 10 - 20);

            this.settingsButton.method_46421(10 + 24);
            this.settingsButton.method_46419(this.minecraft.method_22683().method_4502() - 10 - 12);

            // This push must pair with popMatrix further down, and nextZLayer draws the buttons
            // above what the screen has already drawn.
            matrices.pushMatrix();
            matrices.nextZLayer();

            this.toggleButton.method_25394(((GraphicsMatrixStack) matrices).asVanilla(), (int) mouseX, (int) mouseY, MinecraftHelper.getFrameDelta());
            this.settingsButton.method_25394(((GraphicsMatrixStack) matrices).asVanilla(), (int) mouseX, (int) mouseY, MinecraftHelper.getFrameDelta());

            // A 2-pixel offset centres the 16x16 icon in the 20x20 toggle. When dark mode is on,
            // the sun is shown tinted with the accent, and when it is off, the moon is tinted with
            // the shade.
            this.sceneStorage.submitScene(
                    RenderPhase.GUI_END,
                    new BackgroundRenderCommand(
                            RenderState.OPAQUE_NO_BLEND,
                            matrices.createTransform(),
                            this.toggleButton.method_46426() + 2,
                            this.toggleButton.method_46427() + 2,
                            0f,
                            16,
                            16,
                            BoxStyle.BoxStyleBuilder.obtain().setBackground(TextureView.fromTextureTinted(
                                    config.darkModeEnabled ? SUN_ICON : MOON_ICON,
                                    config.darkModeEnabled ? config.darkModeAccent.getRGB() : config.darkModeShade.getRGB()
                            )).build()
                    )
            );

            // The 8x8 gear sits at a 2-pixel offset inside the 12x12 settings button and uses the
            // same accent-or-shade tint rule.
            this.sceneStorage.submitScene(
                    RenderPhase.GUI_END,
                    new BackgroundRenderCommand(
                            RenderState.OPAQUE_NO_BLEND,
                            matrices.createTransform(),
                            this.settingsButton.method_46426() + 2,
                            this.settingsButton.method_46427() + 2,
                            0f,
                            8,
                            8,
                            BoxStyle.BoxStyleBuilder.obtain().setBackground(TextureView.fromTextureTinted(
                                    GEAR_ICON,
                                    this.config.darkModeEnabled ? this.config.darkModeAccent.getRGB() : this.config.darkModeShade.getRGB()
                            )).build()
                    )
            );

            matrices.popMatrix();
            // Balances the push above so the stack does not grow by one entry per rendered frame.
            DarkModeModule.lightStack.pop();
            rendering = false;
        });

        // Reset the stack outside the end phase, then push a base entry
        TickEvents.RENDER_TICK_LISTENERS.register((phase, partial) -> {

            if (phase != TickEvents.Phase.END) {
                lightStack.clear();
            }
            // Whatever the phase, this push leaves at least one false entry on the stack after
            // each tick.
            lightStack.push(false);
        });
    }

    // Returns true when dark mode is on, and also while the buttons are being drawn, even if dark
    // mode is off.
    public boolean isActive() {
        return this.config.darkModeEnabled || rendering;
    }

    // Defaults are given as strings, and colors use a slash-separated red/green/blue form such as
    // 60/60/60.
    public static class DarkModeSettings extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "darkModeEnabled", translationKey = "wish.modules.darkMode.darkModeEnabled", defaultValue = "true", order = @Order(value = 2))
        public boolean darkModeEnabled;

        @SettingInfo(key = "darkModeKeybind", translationKey = "wish.modules.darkMode.darkModeKeybind", defaultValue = "0", order = @Order(value = 3))
        public KeyCombo darkModeKeybind;

        /**
         * The shade tints the moon and the gear while dark mode is off, and the accent below tints
         * the sun and the gear while it is on.
         */
        @SettingInfo(key = "darkModeShade", translationKey = "wish.modules.darkMode.darkModeShade", defaultValue = "60/60/60", order = @Order(value = 4))
        public Color darkModeShade;

        @SettingInfo(key = "darkModeAccent", translationKey = "wish.modules.darkMode.darkModeAccent", defaultValue = "125/125/125", order = @Order(value = 5))
        public Color darkModeAccent;

        @SettingInfo(key = "darkModeHotbar", translationKey = "wish.modules.darkMode.darkModeHotbar", defaultValue = "false", order = @Order(value = 6))
        public boolean darkModeHotbar;

    }

}
