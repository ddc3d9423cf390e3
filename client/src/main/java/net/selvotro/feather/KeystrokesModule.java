/*
 * Draws a heads-up panel of keystrokes: a row of movement keys, a jump bar, two mouse buttons and
 * a clicks-per-second box, stacked top to bottom in a column 62 units wide. initKeyStates builds
 * one state per key and must run first, because render returns early while forwardKey is null. On
 * each call, renderLayer polls every key's pressed flag, advances its animation, clears cpsUpdated
 * and then draws; CpsTracker pushes click counts through onChange, which sets that flag. Colors
 * and fill come from an AnimationStyle chosen by animType, and onReload pushes new config colors
 * into the existing states.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import lombok.val;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig.CPSDisplayMode;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig.Direction;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig.DisplayMode;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements CpsTracker.ChangeListener so that changes in click rate arrive through onChange; the
 * renderer binding names KeystrokesRenderer as the element that lays out and draws this module.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.KEYSTROKES, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.keystrokes", iconUrl = "https://assets.client.example/assets/game/mods/keystrokes.svg", description = "wish.moduledescription.keystrokes", sides = Module.Category.HUD))
@RendererBinding(renderer = @RendererRef(KeystrokesModule.KeystrokesRenderer.class))
public class KeystrokesModule extends HudModule2<KeystrokesModule.KeystrokesConfig> implements CpsTracker.ChangeListener {
    private static final FeatherAssert logger = Assertions.forName("Keystrokes");
    /**
     * Package-private, and checked for null in render and renderLayer as the sign that
     * initKeyStates has run.
     */
    KeyState forwardKey;
    private KeyState backKey;
    private KeyState leftKey;
    private KeyState rightKey;
    private KeyState jumpKey;
    private MouseKeyState attackKey;
    private MouseKeyState useKey;
    private CpsKeyState cpsKeyState;
    /**
     * Holds every state that updateKeyStates polls and onReload restyles, with cpsKeyState last.
     */
    private final List<KeyState> keyStates = new ArrayList<>();
    /**
     * Built with this module in both arguments; it reports changes back through onChange.
     */
    private final CpsTracker cpsTracker;
    /**
     * Set by onChange and cleared in renderLayer right after updateKeyStates, so the CPS state
     * sees a change on one poll only.
     */
    boolean cpsUpdated = false;
    /**
     * The pattern drops trailing zeros. render sets the maximum fractional digits from cpsDigits,
     * so with one digit 7.0 prints as "7" and 7.36 prints as "7.4".
     */
    private static final DecimalFormat cpsFormat = NumberFormats.createFormatter("#.#");
    /**
     * Last per-side counts read from the tracker; they are drawn inside the mouse boxes only in
     * WITH_CLICKS mode.
     */
    private double leftCpsValue = 0;
    private double rightCpsValue = 0;
    /**
     * Holds the side that changed last. If both sides change in one onChange call, it holds their
     * sum.
     */
    private double displayedCps = 0;
    /**
     * Draw target for the render(OverlayType, GuiContext) path; renderLayer instead passes a
     * KeystrokesGrid with a null collector and stack.
     */
    final KeystrokeRenderer renderer = new KeystrokeRenderer();

    @Inject
    KeystrokesModule() {
        cpsTracker = new CpsTracker(this, this);
    }

    /**
     * Reads the game options again on each call, so the states follow the current bindings;
     * settings must already be loaded, because each state copies its colors in its constructor.
     */
    protected void initKeyStates() {
        class_315 options = class_310.method_1551().field_1690;
        forwardKey = new KeyState(settings, KeyType.FORWARD, options.field_1894);
        backKey = new KeyState(settings, KeyType.BACK, options.field_1881);
        leftKey = new KeyState(settings, KeyType.LEFT, options.field_1913);
        rightKey = new KeyState(settings, KeyType.RIGHT, options.field_1849);
        jumpKey = new KeyState(settings, KeyType.JUMP, options.field_1903);
        attackKey = new MouseKeyState(settings, KeyType.ATTACK, options.field_1886);
        useKey = new MouseKeyState(settings, KeyType.USE, options.field_1904);
        // The suppliers read the live fields, so the CPS state sees the latest displayedCps and
        // cpsUpdated without being rebuilt.
        cpsKeyState = new CpsKeyState(settings, () -> displayedCps, () -> cpsUpdated);
        // Cleared first so that a second call, such as the one from onClose, replaces the old
        // states instead of leaving them in the polled list.
        keyStates.clear();
        keyStates.addAll(Arrays.asList(forwardKey, backKey, leftKey, rightKey, jumpKey, attackKey, useKey, cpsKeyState));
    }

    /**
     * Layout element for the panel. Its size and blur backdrop repeat the geometry that render
     * uses, so any change to section offsets or sizes must be made here as well.
     */
    public class KeystrokesRenderer extends AbstractLayoutElement {
        @Nullable
        private KeystrokesGrid keystrokesGrid;

        @Override
        public @Nullable SceneNode getTooltip() {
            return keystrokesGrid;
        }

        @Override
        public AnchoredPosition getConfig() {
            return KeystrokesModule.this.settings.backgroundStyle;
        }

        @Override
        public void renderBlur(BufferSource bufferSource, ZLayerMatrixStack matrixStack) {
            if (!KeystrokesModule.this.settings.backgroundStyle.background) {
                return;
            }

            // Uses the same offsets as render: forward at x 21, then three boxes at x 0, 21 and
            // 42, each 20 square with a 1-unit gap, so each row advances y by 21.
            val transform = matrixStack.createTransform();
            float y = 0;
            if (KeystrokesModule.this.settings.keysDisplayMode != DisplayMode.NONE) {
                float forwardX = 21.0f;
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, forwardX, y, 20f, 20f, -1);
                y += 21;
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 0, y, 20f, 20f, -1);
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 21, y, 20f, 20f, -1);
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 42, y, 20f, 20f, -1);
                y += 21;
            }

            if (KeystrokesModule.this.settings.jumpDisplayMode != DisplayMode.NONE) {
                // The jump bar spans the full row: three 20-wide keys plus two gaps make 62.
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 0, y, 62f, 10f, -1);
                y += 11;
            }

            if (KeystrokesModule.this.settings.clicksDisplayMode != DisplayMode.NONE) {
                // Two 30-wide mouse boxes, at x 0 and x 31.
                int mouseWidth = 30;
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 0, y, mouseWidth, 20f, -1);
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, mouseWidth + 1, y, mouseWidth, 20f, -1);
                y += 21;
            }

            // Only SEPARATE gets its own 12-high box, because WITH_CLICKS shows counts inside the
            // mouse boxes.
            if (KeystrokesModule.this.settings.cpsDisplayMode == CPSDisplayMode.SEPARATE) {
                ShapeRenderer2.RectDrawer.drawRoundedRect(bufferSource, transform, 0, y, 62f, 12f, -1);
            }
        }

        @Override
        public int getPriority() {
            return 60;
        }

        @Override
        public void renderLayer(OverlayType layer) {
            // Key states advance on every call, whatever the layer, and cpsUpdated is cleared only
            // after the CPS state has read it during this update.
            updateKeyStates();
            cpsUpdated = false;

            // Draws into the retained grid only for the HUD overlay, with the feature toggle on
            // and the key states built.
            if (layer == OverlayType.HUD_OVERLAY && FeatureToggles.isEnabled() && forwardKey != null) {
                var grid = keystrokesGrid;
                if (grid == null) {
                    grid = new KeystrokesGrid();
                    keystrokesGrid = grid;
                }
                // beginFrame and clearUnused bracket each frame's draws into the grid.
                KeystrokesModule.this.render(grid.beginFrame(), null, null);
                grid.clearUnused();
            }
        }

        @Override
        public void render(OverlayType layer, GuiContext context) {
            // Skips drawing when every section is hidden.
            val shouldRender = KeystrokesModule.this.isVisible();
            if (!shouldRender) {
                return;
            }
            val sceneCollector = context.getSceneCollector();
            val matrixStack = context.getMatrixStack();
            KeystrokesModule.this.render(KeystrokesModule.this.renderer, sceneCollector, matrixStack);
        }

        @Override
        public int getWidth() {
            // Recomputed on each query and stored in the inherited field, so a config change
            // resizes the element without a separate refresh.
            this.width = computeWidth();
            return this.width;
        }

        @Override
        public int getHeight() {
            this.height = computeHeight();
            return this.height;
        }

        private int computeWidth() {
            // Sections stack along one axis. For LEFT or RIGHT that axis is horizontal, so the
            // width is the stacked length and the height stays at 62; UP and DOWN swap the two.
            val isHorizontal = KeystrokesModule.this.settings.direction == Direction.LEFT || KeystrokesModule.this.settings.direction == Direction.RIGHT;
            if (isHorizontal) return computeLength();
            return 62;
        }

        private int computeHeight() {
            val isVertical = KeystrokesModule.this.settings.direction == Direction.UP || KeystrokesModule.this.settings.direction == Direction.DOWN;
            if (isVertical) return computeLength();
            return 62;
        }

        /**
         * Adds the size of each visible section, with a 1-unit gap only between neighbours: keys
         * 41 (two 20 rows plus a gap), jump 10, clicks 20, separate CPS 12. With all four shown
         * the result is 41+1+10+1+20+1+12 = 86; with only jump and clicks it is 10+1+20 = 31.
         */
        private int computeLength() {
            int length = 0;
            if (KeystrokesModule.this.settings.keysDisplayMode != DisplayMode.NONE) {
                length += 41;
            }
            if (KeystrokesModule.this.settings.jumpDisplayMode != DisplayMode.NONE) {
                if (length > 0) length += 1;
                length += 10;
            }
            if (KeystrokesModule.this.settings.clicksDisplayMode != DisplayMode.NONE) {
                if (length > 0) length += 1;
                length += 20;
            }
            if (KeystrokesModule.this.settings.cpsDisplayMode == CPSDisplayMode.SEPARATE) {
                if (length > 0) length += 1;
                length += 12;
            }
            return length;
        }
    }

    /**
     * True when at least one section would be drawn. CPS counts here only in SEPARATE mode,
     * because WITH_CLICKS draws inside the clicks section.
     */
    boolean isVisible() {
        return settings.keysDisplayMode != DisplayMode.NONE
                || settings.jumpDisplayMode != DisplayMode.NONE
                || settings.clicksDisplayMode != DisplayMode.NONE
                || settings.cpsDisplayMode == CPSDisplayMode.SEPARATE;
    }

    /**
     * Draws each visible section in a fixed order, advancing y by the section height plus 1. x and
     * z stay 0. Colors come from each state's last updateAnimation. The collector and matrix stack
     * may both be null, as on the grid path, and are passed to the renderer unchanged.
     */
    void render(KeystrokeRenderer renderer, @Nullable ISceneCollector sceneCollector, @Nullable ZLayerMatrixStack matrixStack) {
        if (forwardKey == null) {
            logger.fail("KeyStates not initialized before rendering");
            return;
        }
        // Set on the shared static formatter before any CPS text is built, so cpsDigits (0 to 2)
        // applies to both CPS paths; with 0 digits, 7.36 prints as "7".
        cpsFormat.setMaximumFractionDigits(settings.cpsDigits);

        float x = 0;
        float y = 0;
        float z = 0;

        if (settings.keysDisplayMode != DisplayMode.NONE) {
            float forwardX = 21.0f;
            // Forward sits above the middle column, and the next row places left, back and right
            // at x 0, 21 and 42.
            renderKey(renderer, sceneCollector, matrixStack, forwardX, y, z, 20f, 20f, forwardKey);
            y += 21;
            renderKey(renderer, sceneCollector, matrixStack, 0, y, z, 20f, 20f, leftKey);
            renderKey(renderer, sceneCollector, matrixStack, 21, y, z, 20f, 20f, backKey);
            renderKey(renderer, sceneCollector, matrixStack, 42, y, z, 20f, 20f, rightKey);
            y += 21;
        }

        if (settings.jumpDisplayMode != DisplayMode.NONE) {
            renderKey(renderer, sceneCollector, matrixStack, 0, y, z, 62f, 10f, jumpKey);
            y += 11;
        }

        if (settings.clicksDisplayMode != DisplayMode.NONE) {
            int mouseWidth = 30;
            // In WITH_CLICKS each mouse box also shows the count for its own side; in other modes
            // it shows only the name or arrow label.
            if (settings.cpsDisplayMode == CPSDisplayMode.WITH_CLICKS) {
                renderKey(renderer, sceneCollector, matrixStack, 0, y, z, mouseWidth, 20f, attackKey, leftCpsValue);
                renderKey(renderer, sceneCollector, matrixStack, mouseWidth + 1, y, z, mouseWidth, 20f, useKey, rightCpsValue);
            } else {
                renderKey(renderer, sceneCollector, matrixStack, 0, y, z, mouseWidth, 20f, attackKey);
                renderKey(renderer, sceneCollector, matrixStack, mouseWidth + 1, y, z, mouseWidth, 20f, useKey);
            }
            y += 21;
        }

        if (settings.cpsDisplayMode == CPSDisplayMode.SEPARATE) {
            // The state persists across frames and is also advanced by updateKeyStates, so an
            // update restarts animPercent at 0 and it then runs up to 1.
            val cpsState = cpsKeyState;
            cpsState.updateAnimation(settings, Platform2.millis());
            val colors = cpsState.getDisplayColors();
            val cpsStr = formatCps(displayedCps);
            // With cpsReversed the label comes first: a count of 7 gives "CPS: 7" instead of "7
            // CPS".
            var cpsText = settings.cpsReversed ? "CPS: " + cpsStr : cpsStr + " CPS";
            renderer.drawKeyBox(sceneCollector, matrixStack, 0, y, z, 62f, 12f, colors.background, cpsState.getActiveColors().background, cpsState.getFillProgress(), cpsText, colors.text, settings.textShadow, settings.backgroundStyle.border, settings.backgroundStyle.borderColor, settings.backgroundStyle.borderThickness);
        }
    }

    /**
     * Hands the renderer the animated display colors, the active background and the fill progress,
     * plus the shared text-shadow and border settings.
     */
    private void renderKey(KeystrokeRenderer renderer, @Nullable ISceneCollector sceneCollector, @Nullable ZLayerMatrixStack matrixStack, float x, float y, float z, float width, float height, KeyState keyState) {
        val colors = keyState.getDisplayColors();
        val text = keyState.getText(settings);
        renderer.drawKeyBox(sceneCollector, matrixStack, x, y, z, width, height, colors.background, keyState.getActiveColors().background, keyState.getFillProgress(), text, colors.text, settings.textShadow, settings.backgroundStyle.border, settings.backgroundStyle.borderColor, settings.backgroundStyle.borderThickness);
    }

    /**
     * Overload for mouse keys in WITH_CLICKS mode: the same inputs plus a formatted count line,
     * drawn through drawKeyWithCps.
     */
    private void renderKey(KeystrokeRenderer renderer, @Nullable ISceneCollector sceneCollector, @Nullable ZLayerMatrixStack matrixStack, float x, float y, float z, float width, float height, MouseKeyState keyState, double cps) {
        val colors = keyState.getDisplayColors();
        val keyText = keyState.getText(settings);
        val cpsStr = formatCps(cps);
        val cpsText = settings.cpsReversed ? "CPS: " + cpsStr : cpsStr + " CPS";
        renderer.drawKeyWithCps(sceneCollector, matrixStack, x, y, z, width, height, colors.background, keyState.getActiveColors().background, keyState.getFillProgress(), keyText, cpsText, colors.text, settings.textShadow, settings.backgroundStyle.border, settings.backgroundStyle.borderColor, settings.backgroundStyle.borderThickness);
    }

    @Override
    public void onChange(double leftDiff, double rightDiff) {
        boolean leftChanged = leftDiff != 0;
        boolean rightChanged = rightDiff != 0;

        if (leftChanged) {
            leftCpsValue = cpsTracker.leftCps();
            if (!rightChanged) displayedCps = leftCpsValue;
        }
        if (rightChanged) {
            rightCpsValue = cpsTracker.rightCps();
            if (!leftChanged) displayedCps = rightCpsValue;
        }
        if (leftChanged && rightChanged) displayedCps = leftCpsValue + rightCpsValue;
        cpsUpdated = true;
    }

    private static String formatCps(double cps) {
        return cpsFormat.format(cps);
    }

    /**
     * All states advance with one shared timestamp, so keys pressed in the same frame animate in
     * step.
     */
    void updateKeyStates() {
        long now = Platform2.millis();
        for (KeyState keyState : keyStates) {
            int keyCode = MinecraftAccess.getKeyCode(keyState.keyBinding);
            if (MinecraftAccess.isMouseKey(keyState.keyBinding)) {
                keyCode -= 100;
            }
            keyState.pressed = KeyStates.isKeyPressed(keyCode);
            keyState.updateAnimation(settings, now);
        }
    }

    @Override
    public void onClose() {
        // Rebuilds every state from the current options and settings, which drops pressed flags
        // and animation progress.
        initKeyStates();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Each state keeps its own references to the configured colors, so a reload has to push
        // them in through refreshStyle, or keys would keep the old colors.
        if (!isRenderInitialized()) return;
        for (KeyState state : keyStates) {
            state.refreshStyle(settings);
        }
    }

    /**
     * Settings read directly by the module and its key states; the Order values put the group
     * headers at 10, 20, 30 and 40, with each group's options numbered just after its header.
     */
    public static class KeystrokesConfig extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.BOTTOM_CENTER, offsetX = 126, offsetY = -2.5)
        public BackgroundConfig backgroundStyle;

        @Order(value = 10)
        public ModDescriptor generalGroup = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "direction", translationKey = "wish.modules.keystrokes.direction", defaultValue = "down", order = @Order(value = 11))
        public Direction direction;

        @SettingInfo(key = "animType", translationKey = "wish.modules.keystrokes.animType", defaultValue = "fill", order = @Order(value = 12))
        public AnimType animType;

        @SettingInfo(key = "fadeTime", translationKey = "wish.modules.keystrokes.fadeTime", defaultValue = "150", order = @Order(value = 13))
        @Range(max = 1500, min = 10)
        public double fadeTime;

        @Order(value = 20)
        public ModDescriptor keystrokesGroup = new ModDescriptor("wish.titles.keystrokes");

        @SettingInfo(key = "clicksDisplayMode", translationKey = "wish.modules.keystrokes.clicksDisplayMode", defaultValue = "names", order = @Order(value = 21))
        public DisplayMode clicksDisplayMode;

        @SettingInfo(key = "jumpDisplayMode", translationKey = "wish.modules.keystrokes.jumpDisplayMode", defaultValue = "arrows", order = @Order(value = 22))
        public DisplayMode jumpDisplayMode;

        @SettingInfo(key = "keysDisplayMode", translationKey = "wish.modules.keystrokes.keysDisplayMode", defaultValue = "names", order = @Order(value = 23))
        public DisplayMode keysDisplayMode;

        @Order(value = 30)
        public ModDescriptor cpsGroup = new ModDescriptor("wish.titles.cps");

        @SettingInfo(key = "cpsDisplayMode", translationKey = "wish.commonterm.displaymode", defaultValue = "separate", order = @Order(value = 31))
        public CPSDisplayMode cpsDisplayMode;

        @SettingInfo(key = "cpsDigits", translationKey = "wish.commonterm.digits", order = @Order(value = 32))
        @Range(max = 2)
        public int cpsDigits = 0;

        @SettingInfo(key = "cpsReversed", translationKey = "wish.modules.keystrokes.cpsReversed", order = @Order(value = 33))
        public boolean cpsReversed;

        @Order(value = 40)
        public ModDescriptor colorsGroup = new ModDescriptor("wish.titles.colors");

        @SettingInfo(key = "backgroundActiveColor", translationKey = "wish.modules.keystrokes.backgroundActiveColor", defaultValue = "255/255/255/53", order = @Order(value = 42))
        public Color backgroundActiveColor;

        @SettingInfo(key = "textColor", translationKey = "wish.commonterm.textcolor", defaultValue = "false/255/255/255/255", order = @Order(value = 43))
        public ColorSetting textColor;

        @SettingInfo(key = "textActiveColor", translationKey = "wish.modules.keystrokes.textActiveColor", defaultValue = "false/0/145/237", order = @Order(value = 44))
        public ColorSetting textActiveColor;

        @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 45))
        public boolean textShadow;

        /**
         * NONE hides the count; WITH_CLICKS shows it only while the clicks section is visible;
         * SEPARATE gives it its own box and adds it to the layout length.
         */
        public enum CPSDisplayMode {
            @EnumOption(key = "none", translationKey = "wish.commonterm.none")
            NONE,
            @EnumOption(key = "withClicks", translationKey = "wish.modules.keystrokes.CPSDisplayMode.withClicks")
            WITH_CLICKS,
            @EnumOption(key = "separate", translationKey = "wish.modules.keystrokes.CPSDisplayMode.separate")
            SEPARATE,
        }

        /**
         * NONE hides a section and removes it from the layout; NAMES and ARROWS choose which
         * KeyType label is shown.
         */
        public enum DisplayMode {
            @EnumOption(key = "none", translationKey = "wish.commonterm.none")
            NONE,
            @EnumOption(key = "names", translationKey = "wish.modules.keystrokes.KeysDisplayMode.names")
            NAMES,
            @EnumOption(key = "arrows", translationKey = "wish.commonterm.arrows")
            ARROWS,
        }

        /**
         * Decides only which bounding dimension receives the stacked length.
         */
        public enum Direction {
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT,
            @EnumOption(key = "down", translationKey = "wish.commonterm.down")
            DOWN,
            @EnumOption(key = "up", translationKey = "wish.commonterm.up")
            UP,
        }

        public enum AnimType {
            @EnumOption(key = "fade", translationKey = "wish.commonterm.fade")
            FADE,
            @EnumOption(key = "fill", translationKey = "wish.commonterm.fill")
            FILL
        }
    }

    /**
     * Each key carries a name label and an arrow label, and the display mode of the config section
     * it belongs to chooses between them.
     */
    enum KeyType {
        FORWARD("W", "+"),
        LEFT("A", "<"),
        BACK("S", "-"),
        RIGHT("D", ">"),
        JUMP("JUMP", "\u00a7m      "),
        /**
         * CPS has no case in getDisplayMode, so getText on it throws; render builds the CPS text
         * itself.
         */
        CPS("", ""),
        ATTACK("LMB", "<--"),
        USE("RMB", "-->");

        private final String name;
        private final String arrow;

        KeyType(String name, String arrow) {
            this.name = name;
            this.arrow = arrow;
        }

        @NotNull
        String getText(KeystrokesConfig config) {
            return switch (getDisplayMode(config)) {
                case NAMES -> name;
                case ARROWS -> arrow;
                // Covers NONE, which gives an empty label.
                default -> "";
            };
        }

        private DisplayMode getDisplayMode(KeystrokesConfig config) {
            switch (this) {
                case FORWARD:
                case LEFT:
                case BACK:
                case RIGHT:
                    return config.keysDisplayMode;
                case JUMP:
                    return config.jumpDisplayMode;
                case ATTACK:
                case USE:
                    return config.clicksDisplayMode;
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * One key's pressed flag plus its animation between idle and active looks. updateKeyStates
     * writes pressed from outside; updateAnimation compares it with lastPressed to find an edge,
     * records changedAt, and recomputes animPercent (0 to 1) and fillProgress until animPercent
     * reaches 1.
     */
    static class KeyState {
        protected final KeyType keyType;
        protected final class_304 keyBinding;
        protected boolean pressed;
        protected long changedAt;
        protected boolean lastPressed;
        protected final ColorPair normalColors;
        protected final ColorPair activeColors;
        /**
         * A separate pair that each updateAnimation overwrites with the blended colors render
         * draws; it is a copy, so writing it never changes normalColors.
         */
        protected final ColorPair displayColors;
        protected AnimationStyle animation;
        protected float animPercent;
        protected float fillProgress = 0f;

        public KeyState(KeystrokesConfig config, KeyType keyType, class_304 keyBinding) {
            this.keyType = keyType;
            this.keyBinding = keyBinding;
            animPercent = 0;
            // Replaced by refreshStyle from animType before the constructor finishes.
            animation = new FadeStyleResolver();
            normalColors = new ColorPair(config.backgroundStyle.backgroundColor, config.textColor);
            activeColors = new ColorPair(config.backgroundActiveColor, config.textActiveColor);
            displayColors = new ColorPair(normalColors);
            refreshStyle(config);
            // Run in the constructor so the display colors are resolved before the first frame.
            updateAnimation(config, Platform2.millis());
        }

        /**
         * Example with fadeTime 150 and a press at t=1000: at t=1075 animPercent is 0.5; at t=1150
         * or later it saturates to 1 and stays there, so later calls skip the recompute until the
         * next edge.
         */
        public void updateAnimation(KeystrokesConfig config, long now) {
            boolean updateAnim;
            val pressed = this.pressed;
            if (lastPressed != pressed) {
                lastPressed = pressed;
                changedAt = now;
                updateAnim = true;
            } else {
                updateAnim = animPercent != 1;
            }

            if (updateAnim) {
                // Math.max keeps the divisor at least 1, so a fadeTime of 0 jumps straight to 1
                // instead of dividing by zero.
                animPercent = MathUtils.saturate((float) ((now - changedAt) / Math.max(1d, config.fadeTime)));
                fillProgress = animation.resolveFill(lastPressed, animPercent);
            }

            // Colors are re-resolved on every call, even once animPercent has settled, so colors
            // changed by refreshStyle show on the next frame.
            displayColors.text = animation.resolveText(activeColors.text, normalColors.text, lastPressed, animPercent);
            displayColors.background = animation.resolveColor(activeColors.background, normalColors.background, lastPressed, animPercent);
        }

        /**
         * Reassigns the color references in place; displayColors keeps its old values until the
         * next updateAnimation.
         */
        public void refreshStyle(KeystrokesConfig config) {
            normalColors.background = config.backgroundStyle.backgroundColor;
            normalColors.text = config.textColor;
            activeColors.background = config.backgroundActiveColor;
            activeColors.text = config.textActiveColor;
            // Builds a new resolver each time; the resolvers hold no state, so swapping one
            // mid-animation changes only how the current animPercent is drawn.
            switch (config.animType) {
                case FADE:
                    animation = new FadeStyleResolver();
                    break;
                case FILL:
                    animation = new FillStyleResolver();
                    break;
            }
        }

        public @NotNull String getText(KeystrokesConfig config) {
            return keyType.getText(config);
        }

        public ColorPair getDisplayColors() {
            return displayColors;
        }

        public ColorPair getActiveColors() {
            return activeColors;
        }

        public float getFillProgress() {
            return fillProgress;
        }
    }

    static class MouseKeyState extends KeyState {
        public MouseKeyState(KeystrokesConfig config, KeyType keyType, class_304 keyBinding) {
            super(config, keyType, keyBinding);
        }
    }

    /**
     * Drives the animation from the CPS suppliers instead of a key edge: each reported update
     * restarts the timer, and the active look is chosen while the displayed count is nonzero.
     */
    static class CpsKeyState extends MouseKeyState {
        private final Supplier<Double> cpsSupplier;
        private final Supplier<Boolean> updatedSupplier;

        public CpsKeyState(KeystrokesConfig config, Supplier<Double> cps, Supplier<Boolean> updated) {
            // Uses the same binding as attackKey; the pressed value that updateKeyStates writes
            // is ignored by this state.
            super(config, KeyType.CPS, class_310.method_1551().field_1690.field_1886);
            this.cpsSupplier = cps;
            this.updatedSupplier = updated;
            updateAnimation(config, Platform2.millis());
        }

        @Override
        public void updateAnimation(KeystrokesConfig config, long now) {
            // Still null while the super constructor runs
            if (updatedSupplier == null) return;
            boolean updated = updatedSupplier.get();
            // active is read on every call, but colors are recomputed only while the timer runs,
            // so a count dropping to 0 changes the look only after the next update.
            boolean active = cpsSupplier.get() != 0;
            boolean updateAnim;
            if (updated) {
                this.changedAt = now;
                updateAnim = true;
            } else {
                updateAnim = animPercent != 1;
            }

            if (updateAnim) {
                animPercent = MathUtils.saturate((float) ((now - changedAt) / Math.max(1d, config.fadeTime)));
                fillProgress = animation.resolveFill(active, animPercent);
                displayColors.text = animation.resolveText(activeColors.text, normalColors.text, active, animPercent);
                displayColors.background = animation.resolveColor(activeColors.background, normalColors.background, active, animPercent);
            }
        }
    }

    /**
     * Mutable pair of background and text colors; refreshStyle and updateAnimation reassign its
     * fields in place.
     */
    static class ColorPair {
        public @NotNull Color background;
        public @NotNull ColorSetting text;

        public ColorPair(@NotNull Color background, @NotNull ColorSetting text) {
            this.background = background;
            this.text = text;
        }

        public ColorPair(ColorPair copy) {
            this(copy.background, copy.text);
        }
    }

    /**
     * Maps a key's pressed flag and its progress (0 to 1) to a text color, a background and a fill
     * fraction.
     */
    interface AnimationStyle {
        ColorSetting resolveText(ColorSetting active, ColorSetting current, boolean pressed, float anim);

        Color resolveColor(Color active, Color current, boolean pressed, float anim);

        float resolveFill(boolean pressed, float animPercent);
    }

    /**
     * Fades between the idle and active looks: the target is active while pressed and idle
     * otherwise. The blend helpers get the opposite look first and the target second, with anim as
     * the factor; at anim 1 the target is returned directly. Fill stays at 0.
     */
    static class FadeStyleResolver implements AnimationStyle {
        @Override
        public ColorSetting resolveText(ColorSetting active, ColorSetting current, boolean pressed, float anim) {
            ColorSetting colorBegin = pressed ? active : current;
            if (anim != 1) {
                ColorSetting colorEnd = pressed ? current : active;
                return ColorUtil.interpolateChroma(colorEnd, colorBegin, anim);
            }
            return colorBegin;
        }

        @Override
        public Color resolveColor(Color active, Color current, boolean pressed, float anim) {
            var colorBegin = pressed ? active : current;
            if (anim != 1) {
                var colorEnd = pressed ? current : active;
                return ColorUtil.blendColors(colorEnd, colorBegin, anim);
            }
            return colorBegin;
        }

        @Override
        public float resolveFill(boolean pressed, float animPercent) {
            return 0f;
        }
    }

    /**
     * Keeps the background at the idle color and animates fillProgress instead; the text still
     * fades through the inherited resolveText.
     */
    static class FillStyleResolver extends FadeStyleResolver {
        @Override
        public Color resolveColor(Color active, Color current, boolean pressed, float anim) {
            return current;
        }

        @Override
        public float resolveFill(boolean pressed, float animPercent) {
            // A press grows the fill from 0 to 1 and a release shrinks it from 1 to 0; for
            // example, animPercent 0.25 during a release gives 0.75.
            var start = pressed ? 0f : 1f;
            var end = pressed ? 1f : 0f;
            if (animPercent != 1) return start + (end - start) * animPercent;
            return end;
        }
    }
}
