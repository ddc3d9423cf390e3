/*
 * Runs an emote selection wheel and keeps the module's keybind in step with a game key mapping.
 * initialize hooks the registered key callbacks, GUI rendering, ticks, screen changes and key
 * input. The wheel field is the state they all check: the second key callback sets it, and
 * closeWheel or a screen change clears it. closeWheel(true), called from the third key callback,
 * sends the emote under the cursor if it is still owned. At the start of each tick, syncKeybind
 * copies whichever side changed, config.keybind or the mapping from KeyBindingFilter, onto the
 * other side and saves it.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.feather.mixin.core.KeyMappingAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.jetbrains.annotations.Nullable;

@ThemeBinding(
        primaryType = ModuleType.EMOTES,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.emotes",
                description = "wish.moduledescription.emotes",
                iconUrl = "https://assets.wishclient.net/assets/game/hudselection/cosmetics.svg",
                sides = {}
        )
)
@Singleton
public class EmotesModule extends ModBase<EmotesModule.Settings> {

    private final class_310 minecraft;
    private final KeyBindHandler keyBindRegistry;
    private final CosmeticsHandler cosmetics;
    private final Configuration2 configuration;

    // Shared with each EmoteWheel built in initialize, so entries persist across openings until
    // the pruning step at each open removes them.
    private final Map<String, PreviewPlayerModel> previews = new HashMap<>();
    @Nullable
    private EmoteWheel wheel;
    // Cursor grab state captured when the wheel opens; closeWheel restores it only if the wheel is
    // still available at that moment.
    private boolean savedState;
    // lastKeybind and lastKey hold the last values syncKeybind agreed on. A null lastKeybind makes
    // the next tick push config.keybind onto the mapping.
    @Nullable
    private KeyCombo lastKeybind;
    @Nullable
    private class_3675.class_306 lastKey;

    @Inject
    public EmotesModule(class_310 minecraft, KeyBindHandler keyBindRegistry, CosmeticsHandler cosmetics, Configuration2 configuration) {
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
        this.cosmetics = cosmetics;
        this.configuration = configuration;
    }

    @Override
    public void initialize() {
        this.keyBindRegistry.register(
                () -> this.config.keybind,
                () -> {
                    // The open check stops a repeated callback from rebuilding a wheel that is
                    // already open, and skips opening while disabled or unavailable.
                    if (!this.isEnabled3() || !this.isWheelAvailable() || this.wheel != null) return;
                    this.previews.values().removeIf(preview -> {
                        // isWheelAvailable passed just above, so field_1724 is non-null here. The
                        // entry whose feather$getUUID matches field_1724's method_5667 value is
                        // kept; every other preview releases its cape instance and is removed.
                        if (preview.feather$getUUID().equals(this.minecraft.field_1724.method_5667())) return false;
                        preview.getCape().removeInstance(preview);
                        return true;
                    });
                    // The wheel starts on the page saved in config.wheelPage, which handleMouse
                    // keeps updated.
                    this.wheel = new EmoteWheel(this.cosmetics.getOwnedEmotes().values(), this.config.wheelPage, this.previews);
                    this.savedState = MouseHelper.isCursorGrabbed();
                    // The cursor is released so that its position can point at a wheel slot;
                    // closeWheel may grab it again.
                    MouseHelper.setCursorGrabbed(false);
                },
                () -> this.closeWheel(true)
        );
        Events3.guiEnd.subscribe(phase -> {
            // Reads the field once into a local, because other handlers can set it to null.
            EmoteWheel wheel = this.wheel;
            if (wheel == null || !this.isWheelAvailable()) return;
            GuiContext context = phase.get(GuiContext.class);
            if (context != null) {
                wheel.render(context, WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight(), MouseHelper.getMouseX(), MouseHelper.getMouseY());
            }
        });
        TickEvents.TICK_LISTENERS.subscribe(phase -> {
            // Only the START phase counts. syncKeybind runs on every tick even while no wheel is
            // open.
            if (phase != TickEvents.Phase.START) return;

            this.syncKeybind();
            if (this.wheel == null) return;
            // Closes without playing an emote once the player is gone, a screen is open, or the
            // server check fails.
            if (!this.isWheelAvailable()) this.closeWheel(false);
        });
        // A screen change drops the wheel directly, so neither the cursor restore nor the emote
        // send in closeWheel happens.
        ScreenEvents2.CHANGE_SCREEN_EVENT.subscribe(screen -> this.wheel = null);
        InputEvents.cancelableKeyEvents.subscribe((key, scanCode, action, mods) -> {
            // Only key code 256 with action 1 is consumed while the wheel is open; it closes the
            // wheel without playing, and every other key returns false.
            if (this.wheel == null || action != 1) return false;
            if (key == 256) {
                this.closeWheel(false);
                return true;
            }
            return false;
        });
    }

    public boolean handleMouse(int button, int action) {
        EmoteWheel wheel = this.wheel;
        // Consumes only button 0 with action 1 while an available wheel is open. The config is
        // saved only when the page actually changed, so clicks that stay on one page write
        // nothing.
        if (wheel == null || !this.isWheelAvailable() || button != 0 || action != 1) return false;
        wheel.handleScroll(WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight(), MouseHelper.getMouseX(), MouseHelper.getMouseY());
        if (this.config.wheelPage != wheel.getPage()) {
            this.config.wheelPage = wheel.getPage();
            this.configuration.saveModuleConfig(this.createSnapshot(), this.config);
        }
        return true;
    }

    private boolean isWheelAvailable() {
        // All three must hold: field_1724 set, no current screen, and
        // MinecraftAccess.isIntegratedServerRunning true.
        return this.minecraft.field_1724 != null && MinecraftHelper.getScreenOf(this.minecraft) == null && MinecraftAccess.isIntegratedServerRunning(this.minecraft);
    }

    private void closeWheel(boolean playSelection) {
        EmoteWheel wheel = this.wheel;
        if (wheel == null) return;
        // The field is cleared before any other step, so a nested or repeated call returns early;
        // the rest of the method works on the local copy.
        this.wheel = null;
        // The slot is taken from the mouse position at close time, and only when playing was
        // requested and the module is enabled and available.
        EmoteCategoryRef emote = playSelection && this.isEnabled3() && this.isWheelAvailable() ? wheel.emoteAt(WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight(), MouseHelper.getMouseX(), MouseHelper.getMouseY()) : null;
        if (this.savedState && this.isWheelAvailable()) {
            MouseHelper.setCursorGrabbed(true);
        }
        // Ownership is checked again by slug against the current owned map before the emote is
        // sent.
        if (emote != null && this.cosmetics.getOwnedEmotes().containsKey(emote.getSlug())) {
            this.cosmetics.sendEmote(emote);
        }
    }

    private void syncKeybind() {
        if (!this.config.keybindDefaultMigrated) {
            this.migrateDefaults();
        }
        class_304 mapping = KeyBindingFilter.getEmoteWheelMapping();
        class_3675.class_306 key = ((KeyMappingAccessor) mapping).getKey();
        // Arrays.equals compares key codes by content, so a new KeyCombo with the same keys counts
        // as unchanged. Example: config keys [K] and last keys [K] give false, so only the mapping
        // is checked, and if it now differs from lastKey, loadKeybind copies it into config.
        boolean dawnChanged = this.lastKeybind == null || !Arrays.equals(this.config.keybind.getKeys(), this.lastKeybind.getKeys());
        if (!dawnChanged) {
            if (!key.equals(this.lastKey)) this.loadKeybind(key);
            return;
        }
        class_3675.class_306 wanted = KeyBindingFilter.fromBinding(this.config.keybind);
        // The mapping and game options are written only when they differ from the wanted key, so
        // an unchanged binding causes no save on each tick.
        if (!wanted.equals(key)) {
            mapping.method_1422(wanted);
            class_304.method_1426();
            GameOptionsWrapper.getInstance().saveOptions();
        }
        this.lastKeybind = this.config.keybind;
        this.lastKey = wanted;
    }

    private void loadKeybind(class_3675.class_306 key) {
        KeyCombo fromControls = KeyBindingFilter.toBinding(key);
        // If toBinding cannot express the mapping key, config is left alone; clearing lastKeybind
        // makes the next tick see a change and write config.keybind back onto the mapping.
        if (fromControls == null) {
            this.lastKeybind = null;
            return;
        }
        this.config.keybind = fromControls;
        this.configuration.saveModuleConfig(this.createSnapshot(), this.config);
        this.lastKeybind = this.config.keybind;
        this.lastKey = key;
    }

    private void migrateDefaults() {
        if (this.config.keybindDefaultMigrated) return;
        // Runs once per config: a keybind equal to the default becomes an empty combo, and the
        // flag is saved so later ticks skip this step.
        if (KeyBindingFilter.isDefaultBinding(this.config.keybind)) {
            this.config.keybind = new KeyCombo(new int[0]);
        }
        this.config.keybindDefaultMigrated = true;
        this.configuration.saveModuleConfig(this.createSnapshot(), this.config);
    }

    @Override
    public void onUnload() {
        this.closeWheel(false);
    }

    public static class Settings extends ModuleConfig {
        @SettingInfo(
                key = "wheelPage",
                translationKey = "Wheel Page",
                defaultValue = "0",
                order = @Order(value = -10)
        )
        public int wheelPage;
        @SettingInfo(
                key = "keybind",
                translationKey = "wish.modules.emotes.keybind",
                defaultValue = "0",
                order = @Order(value = 0)
        )
        public KeyCombo keybind;
        @SettingInfo(
                key = "keybindDefaultMigrated",
                translationKey = "Keybind Default Migrated",
                defaultValue = "false",
                order = @Order(value = -10)
        )
        public boolean keybindDefaultMigrated;
    }
}
