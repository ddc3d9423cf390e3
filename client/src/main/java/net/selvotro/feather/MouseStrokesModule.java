/*
 * Drives a HUD element that shows recent mouse movement as an offset from the element's center.
 * setMouseDelta stores the latest delta in static fields and asks the live instance to retarget.
 * updatePosition scales and clamps that delta and starts 150 ms linear tweens from the last drawn
 * offset. On each tick, any axis whose tween has finished has its delta reset to zero, and the
 * module retargets, so the marker settles back to the center. The element samples the tweens while
 * rendering, stores the result in currentX and currentY, and raises a revision counter whenever
 * the sampled offset or the size moves away from what was last drawn.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.MOUSE_STROKES,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.mousestrokes",
                iconUrl = "https://assets.client.example/assets/game/mods/mousestrokes.svg",
                description = "wish.moduledescription.mousestrokes",
                sides = {Module.Category.PVP, Module.Category.HUD}
        )
)
@HudModule(
        hudElements = @ModuleInfo3(
                moduleClass = MouseStrokesModule.MouseStrokesElement.class
        )
)
public class MouseStrokesModule extends HudModule2<MouseStrokesModule.MouseStrokesSettings> {

    // Resolved lazily from the registry; the value can be null, which setMouseDelta checks before
    // using it.
    private static final ValueHolder<MouseStrokesModule> instanceHolder = ModuleRegistry2.lazy(MouseStrokesModule.class);

    // Static, so setMouseDelta can write it without an instance; the tick handler resets it to 0.
    private static double mouseDeltaX;
    private static double mouseDeltaY;

    final Tween xAnimation = new Tween();
    final Tween yAnimation = new Tween();

    final MouseStrokesRenderer renderer;

    // The offset last sampled in render. It is the start point for new tweens and the value
    // getOwnCost compares against.
    float currentX;
    float currentY;

    @Inject
    MouseStrokesModule(LayoutManager layoutManager) {
        this.renderer = new MouseStrokesRenderer(layoutManager);
    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.subscribe(((TickEvents.TickListener) event -> {
            long time = System.currentTimeMillis();
            // Once the X tween completes, the X delta is cleared so the next target is the center
            // on that axis.
            if (this.xAnimation.checkFinished(time)) {
                mouseDeltaX = 0.0D;
            }
            if (this.yAnimation.checkFinished(time)) {
                mouseDeltaY = 0.0D;
            }
            updatePosition();
        }));
    }

    public void updatePosition() {
        // While any screen is open, no new tween starts; running tweens still play out.
        if (MinecraftHelper.getCurrentScreen() != null) {
            return;
        }

        // Half the size minus 7 bounds the offset; a width of 60 gives 23 and a height of 30 gives
        // 8.
        int boundsX = getWidth() / 2 - 7;
        int boundsY = getHeight() / 2 - 7;
        double sensitivity = 1.0D;

        sensitivity *= config.sensitivity;
        // X is scaled by 3 and Y by 1.75 before clamping; with sensitivity 1, a delta of 10 gives
        // 30 on X, clamped to 23, and a delta of 4 gives 7 on Y, which stays within 8.
        double circleX = MathUtils.clampDouble(mouseDeltaX * 3.0D * sensitivity, -boundsX, boundsX);
        double circleY = MathUtils.clampDouble(mouseDeltaY * 1.75D * sensitivity, -boundsY, boundsY);
        long time = System.currentTimeMillis();
        // Starts a tween only if the marker is not already at the target and the tween is not
        // already heading there, so repeated calls with the same target do not restart the 150 ms
        // run.
        if (currentX != circleX && (this.xAnimation.toValue == null || this.xAnimation.toValue.doubleValue() != circleX)) {
            this.xAnimation.reset(time, 150L, currentX, v -> v, circleX);
        }
        if (currentY != circleY && (this.yAnimation.toValue == null || this.yAnimation.toValue.doubleValue() != circleY)) {
            this.yAnimation.reset(time, 150L, currentY, v -> v, circleY);
        }
    }

    public int getWidth() {
        return getConfig().width;
    }

    public int getHeight() {
        return getConfig().height;
    }

    public class MouseStrokesElement extends AbstractCounterSource {

        /**
         * Only ever increases; each call that sees a change adds 1.
         */
        private long revision;

        private int lastWidth;
        private int lastHeight;

        @Override
        public long getOwnCost() {
            long time = System.currentTimeMillis();
            // lastWidth and lastHeight change only in render, so the counter keeps rising on each
            // call until a render catches up.
            if (xAnimation.valueAt(time, 0.0F) != currentX || yAnimation.valueAt(time, 0.0F) != currentY
                    || MouseStrokesModule.this.getWidth() != lastWidth || MouseStrokesModule.this.getHeight() != lastHeight) {
                this.revision += 1;
            }
            return this.revision;
        }

        @Override
        public void render(OverlayType layer, GuiContext context) {
            long time = System.currentTimeMillis();
            // Samples both tweens at one timestamp and keeps the result, so the next tween starts
            // from where the marker was drawn.
            currentX = xAnimation.valueAt(time, 0.0F);
            currentY = yAnimation.valueAt(time, 0.0F);
            this.lastWidth = this.width;
            this.lastHeight = this.height;
            renderer.render(context.getSceneCollector(), context.createTransform(), this.width, this.height, currentX, currentY, config.backgroundColor, config.mainColor);
        }

        @Override
        public int getWidth() {
            // Also copies the configured width into the element's own field, which render then
            // passes to the renderer.
            return this.width = MouseStrokesModule.this.getWidth();
        }

        @Override
        public int getHeight() {
            return this.height = MouseStrokesModule.this.getHeight();
        }

        @Override
        public int getFirstValue() {
            return 60;
        }

        @Override
        public int getSecondValue() {
            return 120;
        }

        @Override
        public int getThirdValue() {
            return 30;
        }

        @Override
        public int getFourthValue() {
            return 60;
        }

        @Override
        public void setWidth(int width) {
            // Writes the new size back into the config, so the module's getWidth and the clamping
            // bounds follow a resize.
            super.setWidth(width);
            MouseStrokesModule.this.getConfig().width = width;
        }

        @Override
        public void setHeight(int height) {
            super.setHeight(height);
            MouseStrokesModule.this.getConfig().height = height;
        }

        @Override
        public AnchoredPosition getConfig() {
            return config.position;
        }

    }

    // Stores the delta before retargeting, so updatePosition reads the new values; if no instance
    // is available, the delta waits for the next tick.
    public static void setMouseDelta(double dx, double dy) {
        mouseDeltaX = dx;
        mouseDeltaY = dy;

        MouseStrokesModule instance = instanceHolder.getValue();
        if (instance != null) {
            instance.updatePosition();
        }
    }

    public static class MouseStrokesSettings extends ModuleConfig {

        @ConfigOption(
                order = @Order(
                        value = 0
                )
        )
        @HudPosition(
                anchor = Anchor.TOP_CENTER,
                offsetX = 0.0,
                offsetY = 0.0
        )
        public AnchoredPosition position;

        @Order(
                value = 0
        )
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * Multiplies both scaled deltas; it ranges from 0 to 2, and 0 keeps the marker at the
         * center.
         */
        @SettingInfo(
                key = "sensitivity",
                translationKey = "wish.modules.mousestrokes.sensitivity",
                defaultValue = "1.0",
                order = @Order(
                        value = 1
                )
        )
        @Range(
                min = 0.0D,
                max = 2.0D
        )
        public double sensitivity;

        @Order(
                value = 10
        )
        public ModDescriptor styleTitle = new ModDescriptor("wish.titles.style");

        @SettingInfo(
                key = "backgroundColor",
                translationKey = "wish.commonterm.backgroundcolor",
                defaultValue = "0/0/0/100",
                order = @Order(
                        value = 11
                )
        )
        public Color backgroundColor;

        @SettingInfo(
                key = "mainColor",
                translationKey = "wish.commonterm.maincolor",
                defaultValue = "221/53/56",
                order = @Order(
                        value = 12
                )
        )
        public Color mainColor;

        @SettingInfo(
                key = "width",
                translationKey = "wish.modules.direction.width",
                defaultValue = "60",
                order = @Order(
                        value = -90
                )
        )
        public transient int width;

        @SettingInfo(
                key = "height",
                translationKey = "Height",
                defaultValue = "30",
                order = @Order(
                        value = -89
                )
        )
        public transient int height;
    }
}
