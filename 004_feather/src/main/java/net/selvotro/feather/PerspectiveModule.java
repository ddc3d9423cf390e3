/*
 * Provides a toggleable free-look camera. A key binding flips freelookActive and switches the
 * perspective option to the configured starting mode, saving the previous mode. The same press
 * seeds freelookYaw and freelookPitch from the entity's rotation. applyMouseDelta then steers
 * these angles, which other code reads through the getters; this class writes the entity's
 * rotation only through restoreRotation. Freelook ends on a second press, on release when
 * returnOnRelease is set, on player join, or on a key matching field_1824, and only the first two
 * restore the saved perspective. Every hook except the release callback returns early while the
 * module is not loaded.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11908;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

@Singleton
@ModuleDefinition(
    type = ModuleType.PERSPECTIVE,
    metadata = @ElementMetadata(
        id = "feather.modulename.perspective",
        icon = "https://assets.feathercdn.net/game/mods/perspective.svg",
        description = "feather.moduledescription.perspective",
        dependencies = Category.PVP,
        tags = {
            "Freelook"
        }
    )
)
public class PerspectiveModule extends ToggleableModule<PerspectiveModule.PerspectiveSettings> {
    private final class_310 client;
    private final KeyBindingHandler keyBinder;

    // Camera angles used while freelook is on, kept apart from the entity's rotation;
    // applyMouseDelta holds the pitch within [-90, 90].
    private float freelookPitch = 0;
    private float freelookYaw = 0;
    private boolean freelookActive = false;
    // Perspective to switch back to. Each swap stores the value it replaces, so toggling on and
    // then off returns to the starting perspective.
    private class_5498 savedPerspective = class_5498.field_26664;

    @Inject
    PerspectiveModule(class_310 client, KeyBindingHandler keyBinder) {
        this.client = client;
        this.keyBinder = keyBinder;
    }

    @Override
    public void update2() {
        // Joining drops freelook without restoring the saved perspective or the rotation.
        PlayerJoinListener.SECOND_HOOK.register((player, info) -> {
            if (!this.isLoaded()) {
                return;
            }
            this.freelookActive = false;
        });

        this.keyBinder.addBinding(() -> this.context.keyPerspective, () -> {
            if (!this.isLoaded()) {
                return;
            }

            class_315 options = this.client.field_1690;

            this.freelookActive = !this.freelookActive;
            class_1657 entity = this.client.field_1724;
            this.freelookYaw = entity.method_36454();
            this.freelookPitch = entity.method_36455();
            if (this.freelookActive) {
                // Saved here so that either the off branch or the release callback can put it
                // back.
                this.savedPerspective = this.client.field_1690.method_31044();
                // THIRD selects field_26665; any other mode, which means FORWARD, selects
                // field_26666.
                options.method_31043(this.context.startingViewMode == PerspectiveModule.ViewMode.THIRD ? class_5498.field_26665 : class_5498.field_26666);
                // Looking from the front: turn the camera around and mirror its pitch
                if (this.context.startingViewMode == PerspectiveModule.ViewMode.FORWARD) {
                    // Example: yaw 170 becomes 350, which wrapDegrees turns into -10, and pitch 30
                    // becomes -30.
                    this.freelookYaw = this.wrapDegrees(this.freelookYaw + 180.0f);
                    this.freelookPitch = -this.freelookPitch;
                }
            } else {
                // This is a swap rather than a plain restore. savedPerspective receives the
                // perspective being left, which refreshPerspective then compares with the new one.
                class_5498 tmp = this.savedPerspective;
                this.savedPerspective = this.client.field_1690.method_31044();
                options.method_31043(tmp);
                this.restoreRotation(entity);
            }

            this.refreshPerspective();
        }, () -> {

            // Acts only when returnOnRelease is set and freelook is still on. A release after a
            // second press has already ended freelook does nothing.
            if (!this.context.returnOnRelease) {
                return;
            }

            if (!this.freelookActive) {
                return;
            }

            class_315 options = this.client.field_1690;

            this.freelookActive = false;

            class_5498 tmp2 = this.savedPerspective;
            this.savedPerspective = this.client.field_1690.method_31044();
            options.method_31043(tmp2);
            this.restoreRotation(this.client.field_1724);

            this.refreshPerspective();
        });

        InputEvents.KEY_INPUT_EVENT.register((key, scancode, action, modifiers) -> this.onInput(key, scancode));
        // Mouse buttons are shifted past the key code range; -1 marks them as having no scancode
        InputEvents.MOUSE_INPUT_EVENT.register((key, action, modifiers) -> this.onInput(key + 100000 + 1, -1));
    }

    // Java's % keeps the sign of the dividend, so the result lands in [-180, 180]. For example,
    // 530 gives 170, -190 gives 170 and 350 gives -10; exactly 180 and -180 are kept as they are.
    private float wrapDegrees(float value) {
        float angle = value % 360.0f;
        if (angle > 180.0f) {
            angle -= 360.0f;
        } else if (angle < -180.0f) {
            angle += 360.0f;

        }
        return angle;
    }

    // Writes the freelook angles onto the entity only when retainOrientation is set; otherwise the
    // entity keeps the rotation it already had.
    public void restoreRotation(class_1657 entity) {
        if (!this.context.retainOrientation) {
            return;
        }

        entity.method_36457(this.freelookPitch);
        entity.method_36456(this.freelookYaw);
    }

    // Deltas are scaled by 0.15. By default yaw follows dx and pitch moves against dy. For
    // example, dx=20 and dy=10 with no inversion add 3 to yaw and -1.5 to pitch. Pitch is clamped
    // to [-90, 90], but yaw is not wrapped.
    public void applyMouseDelta(float dx, float dy) {
        this.freelookYaw += dx * (this.context.invertYaw ? -0.15f : 0.15f);
        this.freelookPitch += dy * (this.context.invertPitch ? 0.15f : -0.15f);
        if (this.freelookPitch < -90.0f) {
            this.freelookPitch = -90.0f;
        } else if (this.freelookPitch > 90.0f) {
            this.freelookPitch = 90.0f;
        }
    }

    public float getFreelookPitch() {
        return this.freelookPitch;
    }

    public float getFreelookYaw() {
        return this.freelookYaw;
    }

    public boolean isFreelookActive() {
        return this.freelookActive;
    }

    private void refreshPerspective() {
        class_315 options = this.client.field_1690;
        // method_3292 runs on every swap. The second call runs only when method_31034 differs
        // between the saved and the new perspective, and it passes method_1560() when the new
        // perspective returns true, otherwise null.
        this.client.field_1769.method_3292();
        if (this.savedPerspective.method_31034() != this.client.field_1690.method_31044().method_31034()) {
            this.client.field_1773.method_3167(options.method_31044().method_31034() ? this.client.method_1560() : null);
        }
    }

    private void onInput(int key, int scancode) {
        if (!this.isLoaded()) {
            return;
        }

        // The mouse hook always passes -1, so mouse buttons never end freelook here.
        if (scancode == -1) {
           return;
        }

        // Freelook ends only when the key and scancode, with modifiers 0, match the binding in
        // field_1824.
        if (!this.client.field_1690.field_1824.method_1417(new class_11908(key, scancode, 0))) {
           return;
        }

        this.freelookActive = false;
    }

    public static class PerspectiveSettings extends ModuleConfig {

        @Setting(
            id = "keyPerspective",
            name = "feather.modules.perspective.keyPerspective",
            defaultValue = "75",
            order = @SettingOrder(0)
        )
        public KeyBinding keyPerspective;

        @Setting(
            id = "invertPitch",
            name = "feather.modules.perspective.invertPitch",
            order = @SettingOrder(1)
        )
        public boolean invertPitch;

        @Setting(
            id = "invertYaw",
            name = "feather.modules.perspective.invertYaw",
            order = @SettingOrder(2)
        )
        public boolean invertYaw;

        @Setting(
            id = "returnOnRelease",
            name = "feather.modules.perspective.returnOnRelease",
            defaultValue = "true",
            order = @SettingOrder(3)
        )
        public boolean returnOnRelease;

        @Setting(
            id = "retainOrientation",
            name = "feather.modules.perspective.retainOrientation",
            defaultValue = "false",
            order = @SettingOrder(4)
        )
        public boolean retainOrientation;

        @Setting(
            id = "startingViewMode",
            name = "feather.modules.perspective.startingViewMode",
            defaultValue = "third",
            order = @SettingOrder(5)
        )
        public ViewMode startingViewMode;
    }

    public enum ViewMode {
        @EnumLabel(
            id = "third",
            name = "feather.modules.snaplook.ViewMode.third"
        )
        THIRD,

        @EnumLabel(
            id = "forward",
            name = "feather.modules.snaplook.ViewMode.forward"
        )
        FORWARD
    }

}
