/*
 * Draws a keystroke HUD made of several tiles: a grid of movement keys, a jump bar, two
 * mouse-button tiles and a clicks-per-second readout. Each tile is tinted and shifted by an
 * animation when its key goes down or up. onInit builds one KeyState per input binding. On each
 * HUD layout pass, updateKeyStates polls every key and advances its animation, then renderKeys
 * draws the tiles through KeystrokesRenderer, while the nested element's render draws background
 * boxes at the same offsets. onCpsUpdate stores click rates in fields that the CPS tile reads
 * through suppliers and sets cpsUpdated, which each layout pass clears; onTick pushes the current
 * settings into every key's colors and transition.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

import org.jetbrains.annotations.NotNull;

@Singleton
@ShaderBindings(
        vertexPart = ModuleType.KEYSTROKES,
        fragmentPart = @ModuleMetadata(
                nameKey = "feather.modulename.keystrokes",
                iconUrl = "https://assets.launcher-cdn.example/game/mods/keystrokes.svg",
                descriptionKey = "feather.moduledescription.keystrokes",
                category = ModInfo.Category.HUD
        )
)
@SubModules(
        @SubModule(type = KeystrokesHudElement.class)
)
public class KeystrokesModule extends HudContainer<KeystrokesModule.KeystrokesSettings> implements CpsCounter.CpsListener {

    /**
     * Used only to report renderKeys being reached before initKeyStates has created the key
     * states.
     */
    private static final NamedPreconditions logger = Assertions.assertThat("Keystrokes");
    /**
     * Holds the seven polled input keys in a fixed order; cpsState is kept out of it because it
     * has no key to poll and is advanced separately in renderKeys.
     */
    private final List<KeyState> keyStates = new ArrayList<>();
    private final CpsCounter inputTracker;
    /**
     * Set by onCpsUpdate and cleared at the end of each layout pass; CpsKeyState reads it through
     * a supplier as its pressed flag.
     */
    boolean cpsUpdated = false;
    private KeyState forwardKey;
    private KeyState backKey;
    private KeyState leftKey;
    private KeyState rightKey;
    private KeyState jumpKey;
    private MouseKeyState attackKey;
    private MouseKeyState useKey;
    private CpsKeyState cpsState;
    private double leftCps = 0;
    private double rightCps = 0;
    /**
     * Holds the rate of whichever button reported alone, or the sum of both when both report in
     * the same callback.
     */
    private double currentCps = 0;
    // Draws the key tiles
    private final KeystrokesRenderer keyRenderer = new KeystrokesRenderer();


    @Inject
    KeystrokesModule() {
        // The module implements CpsCounter.CpsListener, so onCpsUpdate is the entry point for
        // rates and the getters on inputTracker supply the values.
        this.inputTracker = new CpsCounter(this, this);
    }

    /**
     * Every state copies colors from settings when it is built, so this must run after settings
     * exist; the CPS state gets lambdas over this module's fields so it sees later values without
     * being rebuilt.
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
        cpsState = new CpsKeyState(settings, () -> currentCps, () -> cpsUpdated);

        // Recreate key list
        keyStates.clear();
        // Clearing first keeps a repeated call from leaving duplicate entries; the list order is
        // the order updateKeyStates polls and onTick refreshes the keys.
        keyStates.addAll(Arrays.asList(forwardKey, backKey, leftKey, rightKey, jumpKey, attackKey, useKey));
    }

    /**
     * Declared as an inner class so it can read the module's settings and call its update and
     * drawing methods directly.
     */
    public class KeystrokesHudElement extends HudElement {
        @Override
        public HudElementSettings getLayoutContext() {
            return settings.hudSettings;
        }

        @Override
        public void render(RenderBufferSource source) {
            // Tiles are 20 pixels with a 1 pixel gap, so each row or column step is 21; the boxes
            // here use the same offsets renderKeys uses for the tiles on top of them.
            if (!settings.hudSettings.background) {
                return;
            }

            // Background boxes
            // Keys box
            float y = 0;
            // With keys shown, the first row has one box at x 21, above the middle of the second
            // row, whose boxes sit at x 0, 21 and 42; this gives a total width of 42 + 20 = 62.
            if (settings.keysDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 21, y, 20, 20, -1);
                y += 21;
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 0, y, 20, 20, -1);
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 21, y, 20, 20, -1);
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 42, y, 20, 20, -1);
                y += 21;
            }

            // Jump box
            if (settings.jumpDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 0, y, 62, 10, -1);
                y += 11;
            }

            // Mouse buttons box
            if (settings.clicksDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                // Two 30-wide boxes with a 1 pixel gap end at x 61, inside the 62-wide stack.
                final int boxWidth = 30;
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 0, y, boxWidth, 20, -1);
                RectRenderer.INSTANCE.drawRectWithDefaults(source, boxWidth + 1, y, boxWidth, 20, -1);
                y += 21;
            }

            // CPS Box
            if (settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.SEPARATE) {
                // Drawn only in SEPARATE mode; in WITH_CLICKS mode the rate goes inside the mouse
                // tiles instead of getting its own row.
                RectRenderer.INSTANCE.drawRectWithDefaults(source, 0, y, 62, 12, -1);
            }
        }

        @Override
        public int getRefreshRate() {
            return 60;
        }

        @Override
        public void layout(HudMode mode) {
            // Polls input and advances every key's animation, then clears cpsUpdated, so a rate
            // arriving through onCpsUpdate raises the flag only until the next pass.
            updateKeyStates();
            cpsUpdated = false;
        }

        @Override
        public void layout(HudMode mode, HudRenderState state) {
            // When every section is hidden there is nothing to draw, so both the key state check
            // and the drawing are skipped.
            if (!hasVisibleKeys()) {
                return;
            }

            SceneSink sink = state.getModelRenderer();
            TransformStack stack = state.getRenderSource();
            renderKeys(sink, stack);
        }

        @Override
        public int getWidth() {
            // Stores the computed width in the inherited field as well as returning it, so the
            // field always matches the current settings.
            return (this.width = computeWidth());
        }

        @Override
        public int getHeight() {
            return (this.height = computeHeight());
        }

        private int computeWidth() {
            // For LEFT or RIGHT the summed section size becomes the width; for any other direction
            // the width is the fixed 62 of the key grid.
            boolean horizontal = settings.direction == KeystrokesSettings.Direction.LEFT
                    || settings.direction == KeystrokesSettings.Direction.RIGHT;
            return horizontal ? computeStackSize() : 62;
        }

        private int computeHeight() {
            boolean vertical = settings.direction == KeystrokesSettings.Direction.UP
                    || settings.direction == KeystrokesSettings.Direction.DOWN;
            // Mirrors computeWidth: UP or DOWN uses the summed section size as the height, and any
            // other direction uses 62.
            return vertical ? computeStackSize() : 62;
        }

        /**
         * Adds each visible section's size with a 1 pixel spacer before every section after the
         * first. With everything visible and SEPARATE mode this gives 41 + 1 + 10 + 1 + 20 + 1 +
         * 12 = 86, which is where the CPS box drawn from y 74 ends; with only the jump bar shown
         * it gives 10.
         */
        private int computeStackSize() {
            int size = 0;

            if (settings.keysDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                size += 41; // 21 + 20
            }
            if (settings.jumpDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                if (size > 0) size++; // Spacer
                size += 10;
            }
            if (settings.clicksDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
                if (size > 0) size++; // Spacer
                size += 20;
            }
            if (settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.SEPARATE) {
                if (size > 0) size++; // Spacer
                size += 12;
            }

            return size;
        }
    }

    /**
     * Uses the same conditions as computeStackSize. CPS counts only in SEPARATE mode, because
     * WITH_CLICKS draws nothing unless the clicks section is visible.
     */
    boolean hasVisibleKeys() {
        return settings.keysDisplayMode != KeystrokesSettings.DisplayMode.NONE ||
                settings.jumpDisplayMode != KeystrokesSettings.DisplayMode.NONE ||
                settings.clicksDisplayMode != KeystrokesSettings.DisplayMode.NONE ||
                settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.SEPARATE;
    }

    void renderKeys(SceneSink sink, TransformStack stack) {
        // All key states are assigned together in initKeyStates, so checking forwardKey alone
        // tells whether they exist.
        if (forwardKey == null) {
            logger.log("KeyStates not initialized before rendering");
            return;
        }

        // Keys
        float x = 0;
        float y = 0;
        float z = 0;
        // Uses the same offsets as the background boxes in render, so each tile lands on its box.
        if (settings.keysDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
            renderKeyState(sink, stack, 21, y, z, 20, 20, forwardKey);
            y += 21;
            renderKeyState(sink, stack, 0, y, z, 20, 20, leftKey);
            renderKeyState(sink, stack, 21, y, z, 20, 20, backKey);
            renderKeyState(sink, stack, 42, y, z, 20, 20, rightKey);
            y += 21;
        }

        // Jump
        if (settings.jumpDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
            renderKeyState(sink, stack, x, y, z, 62, 10, jumpKey);
            y += 11;
        }

        // Clicks
        if (settings.clicksDisplayMode != KeystrokesSettings.DisplayMode.NONE) {
            final int boxWidth = 30;

            // Left mouse
            if (settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.WITH_CLICKS) {
                renderCpsKey(sink, stack, x, y, z, boxWidth, 20, attackKey, () -> leftCps);
            } else {
                renderKeyState(sink, stack, x, y, z, boxWidth, 20, attackKey);
            }

            // Right mouse
            if (settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.WITH_CLICKS) {
                renderCpsKey(sink, stack, x + 1 + boxWidth, y, z, boxWidth, 20, useKey, () -> rightCps);
            } else {
                renderKeyState(sink, stack, x + 1 + boxWidth, y, z, boxWidth, 20, useKey);
            }
            y += 21;
        }

        // Cps
        if (settings.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.SEPARATE) {
            // cpsState is not in keyStates, so neither onTick nor updateKeyStates reaches it; it
            // refreshes its colors and animation here on every draw instead.
            cpsState.applySettings(settings);
            cpsState.updateAnimation(this.settings, Platform2.millis());

            String cpsValue = formatCps(currentCps);
            // cpsReversed puts the label first, for example "CPS: 7" instead of "7 CPS".
            String text = settings.cpsReversed ? "CPS: " + cpsValue : cpsValue + " CPS";
            keyRenderer.drawKeystroke(sink, stack, x, y, z, 62, 12,
                    cpsState.getCurrentColors().color, cpsState.getActiveColors().color,
                    cpsState.getShiftOffset(),
                    text, cpsState.getCurrentColors().textColor,
                    settings.textShadow);
        }
    }

    private void renderKeyState(SceneSink sink, TransformStack stack,
                                float x, float y, float z,
                                float width, float height,
                                KeyState key) {
        String text = key.getText(settings);
        keyRenderer.drawKeystroke(sink, stack, x, y, z, width, height,
                key.getCurrentColors().color, key.getActiveColors().color,
                key.getShiftOffset(),
                text, key.getCurrentColors().textColor,
                settings.textShadow);
    }

    /**
     * The supplier is read at draw time, so the tile shows the latest leftCps or rightCps stored
     * by onCpsUpdate.
     */
    private void renderCpsKey(SceneSink sink, TransformStack stack,
                              float x, float y, float z,
                              float width, float height,
                              MouseKeyState key, Supplier<Double> cpsSupplier) {
        String upper = key.getText(settings);
        String cpsValue = formatCps(cpsSupplier.get());
        String sub = settings.cpsReversed ? ("CPS: " + cpsValue) : (cpsValue + " CPS");

        keyRenderer.drawKeystrokeWithSubtext(sink, stack, x, y, z, width, height,
                key.getCurrentColors().color, key.getActiveColors().color,
                key.getShiftOffset(),
                upper, sub, key.getCurrentColors().textColor,
                settings.textShadow);
    }

    /**
     * The arguments are only tested against zero, and the stored values come from the inputTracker
     * getters. With left 3 and right 0, only leftCps is refreshed and currentCps becomes leftCps;
     * with both nonzero, currentCps is their sum. With both zero, nothing changes except that
     * cpsUpdated is still set.
     */
    @Override
    public void onCpsUpdate(double left, double right) {
        boolean updateLeft = left != 0;
        boolean updateRight = right != 0;

        if (updateLeft) {
            leftCps = inputTracker.getLeftCps();
            if (!updateRight) {
                currentCps = leftCps;
            }
        }
        if (updateRight) {
            rightCps = inputTracker.getRightCps();
            if (!updateLeft) {
                currentCps = rightCps;
            }
        }
        if (updateLeft && updateRight) {
            currentCps = leftCps + rightCps;
        }

        // Flag to fade again
        cpsUpdated = true;
    }

    /**
     * Shared by all calls; formatCps sets its fraction digits before each use, so a changed
     * cpsDigits setting applies on the next format.
     */
    private static final DecimalFormat cpsFormat = DecimalFormats.create("#.#");

    /**
     * At most cpsDigits decimal places are shown. For example, with one digit, 7.0 prints as "7"
     * and 12.34 as "12.3".
     */
    private String formatCps(double cps) {
        // Because of the '#' pattern, trailing zeros are dropped, so with two digits 12.3 still
        // prints as "12.3".
        cpsFormat.setMaximumFractionDigits(settings.cpsDigits);
        return cpsFormat.format(cps);
    }

    /**
     * A single timestamp is taken for the whole pass, so every key advances by the same elapsed
     * time.
     */
    void updateKeyStates() {
        long now = Platform2.millis();
        for (KeyState key : keyStates) {
            int code = GameAccess.getKeyBindingCode(key.keyBinding);
            if (GameAccess.isMouseKeyBinding(key.keyBinding)) {
                // Lowering mouse binding codes by 100 lets keyboard and mouse bindings go through
                // the same KeyUtil.isKeyPressed check.
                code = code - 100;
            }

            // pressed must be set before updateAnimation, which compares it with wasPressed to
            // detect a change.
            key.pressed = KeyUtil.isKeyPressed(code);
            key.updateAnimation(settings, now);
        }
    }

    @Override
    public void onInit() {
        // renderKeys depends on the states built here; until this runs it only logs and returns.
        initKeyStates();
    }

    @Override
    public void onTick() {
        super.onTick();
        // Hidden modules skip the refresh. applySettings replaces the transition on every tick,
        // which loses no progress because the transition classes hold no state.
        if (!isVisible()) return;

        for (KeyState key : keyStates) {
            key.applySettings(settings);
        }
    }

    public static class KeystrokesSettings extends ModuleConfig {
        @Group(order = @Order(0))
        @DefaultPosition(
                anchor = Anchor.BOTTOM_CENTER,
                x = 126,
                y = -2.5
        )
        public BackgroundSettings hudSettings;

        // General
        @Order(10)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        @Setting(key = "direction", nameKey = "feather.modules.keystrokes.direction", defaultValue = "down", order = @Order(11))
        public Direction direction;

        @Setting(key = "animType", nameKey = "feather.modules.keystrokes.animType", defaultValue = "fill", order = @Order(12))
        public AnimationType animType;

        /**
         * Used as the animation length in milliseconds, because progress divides a
         * Platform2.millis difference by it.
         */
        @Setting(key = "fadeTime", nameKey = "feather.modules.keystrokes.fadeTime", defaultValue = "150", order = @Order(13))
        @Range(min = 10, max = 1500)
        public double fadeTime;

        // Keystrokes
        @Order(20)
        public NamedEntry keystrokesTitle = new NamedEntry("feather.titles.keystrokes");

        @Setting(key = "clicksDisplayMode", nameKey = "feather.modules.keystrokes.clicksDisplayMode", defaultValue = "names", order = @Order(21))
        public DisplayMode clicksDisplayMode;

        @Setting(key = "jumpDisplayMode", nameKey = "feather.modules.keystrokes.jumpDisplayMode", defaultValue = "arrows", order = @Order(22))
        public DisplayMode jumpDisplayMode;

        @Setting(key = "keysDisplayMode", nameKey = "feather.modules.keystrokes.keysDisplayMode", defaultValue = "names", order = @Order(23))
        public DisplayMode keysDisplayMode;

        // CPS counter
        @Order(30)
        public NamedEntry cpsTitle = new NamedEntry("feather.titles.cps");

        @Setting(key = "cpsDisplayMode", nameKey = "feather.commonterm.displaymode", defaultValue = "separate", order = @Order(31))
        public CpsDisplayMode cpsDisplayMode;

        /**
         * Sets the maximum decimal places that formatCps shows for every CPS value.
         */
        @Setting(key = "cpsDigits", nameKey = "feather.commonterm.digits", order = @Order(32))
        @Digits(max = 2)
        public int cpsDigits = 0;

        @Setting(key = "cpsReversed", nameKey = "feather.modules.keystrokes.cpsReversed", order = @Order(33))
        public boolean cpsReversed;

        // Colors
        @Order(40)
        public NamedEntry colorsTitle = new NamedEntry("feather.titles.colors");

        @Setting(key = "backgroundActiveColor", nameKey = "feather.modules.keystrokes.backgroundActiveColor", defaultValue = "255/255/255/53", order = @Order(42))
        public Color backgroundActiveColor;

        @Setting(key = "textColor", nameKey = "feather.commonterm.textcolor", defaultValue = "false/255/255/255/255", order = @Order(43))
        public ChromaColor textColor;

        @Setting(key = "textActiveColor", nameKey = "feather.modules.keystrokes.textActiveColor", defaultValue = "false/0/145/237", order = @Order(44))
        public ChromaColor textActiveColor;

        @Setting(key = "textShadow", nameKey = "feather.commonterm.textshadow", defaultValue = "false", order = @Order(45))
        public boolean textShadow;

        /**
         * NONE hides a section, while NAMES and ARROWS choose between the two labels stored on
         * each KeyType.
         */
        public enum DisplayMode {
            @Choice(key = "none", nameKey = "feather.commonterm.none") NONE,
            @Choice(key = "names", nameKey = "feather.modules.keystrokes.KeysDisplayMode.names") NAMES,
            @Choice(key = "arrows", nameKey = "feather.commonterm.arrows") ARROWS,
        }

        /**
         * WITH_CLICKS adds subtext to the mouse tiles, while SEPARATE adds a full-width row below
         * them.
         */
        public enum CpsDisplayMode {
            @Choice(key = "none", nameKey = "feather.commonterm.none") NONE,
            @Choice(key = "withClicks", nameKey = "feather.modules.keystrokes.CPSDisplayMode.withClicks") WITH_CLICKS,
            @Choice(key = "separate", nameKey = "feather.modules.keystrokes.CPSDisplayMode.separate") SEPARATE
        }

        /**
         * Read only by computeWidth and computeHeight, to decide which axis takes the summed
         * section size; the tiles are always stacked top to bottom.
         */
        public enum Direction {
            @Choice(key = "left", nameKey = "feather.commonterm.left") LEFT,
            @Choice(key = "right", nameKey = "feather.commonterm.right") RIGHT,
            @Choice(key = "down", nameKey = "feather.commonterm.down") DOWN,
            @Choice(key = "up", nameKey = "feather.commonterm.up") UP,
        }

        public enum AnimationType {
            @Choice(key = "fade", nameKey = "feather.commonterm.fade") FADE,
            @Choice(key = "fill", nameKey = "feather.commonterm.fill") FILL,
        }
    }

    /**
     * Each constant carries a name label and an arrow label, and getText picks one of them
     * according to the display mode of the key's section.
     */
    enum KeyType {
        FORWARD("W", "+"),
        LEFT("A", "<"),
        BACK("S", "-"),
        RIGHT("D", ">"),
        JUMP("JUMP", "§m      "),
        /**
         * getDisplayMode throws AssertionError for CPS; renderKeys builds the CPS text itself and
         * never calls getText on cpsState.
         */
        CPS("", ""),
        ATTACK("LMB", "<--"),
        USE("RMB", "-->"),
        ;

        private final String name;
        private final String arrow;

        KeyType(final String name, final String arrow) {
            this.name = name;
            this.arrow = arrow;
        }

        @NotNull
        String getText(final KeystrokesSettings settings) {
            // NONE falls to the default branch and yields an empty string, so the label is never
            // null, as the annotation promises.
            return switch (getDisplayMode(settings)) {
                case NAMES -> name;
                case ARROWS -> arrow;
                default -> "";
            };
        }

        private KeystrokesSettings.DisplayMode getDisplayMode(final KeystrokesSettings settings) {
            return switch (this) {
                case FORWARD, LEFT, BACK, RIGHT -> settings.keysDisplayMode;
                case JUMP -> settings.jumpDisplayMode;
                case ATTACK, USE -> settings.clicksDisplayMode;
                default -> throw new AssertionError();
            };
        }
    }

    /**
     * Tracks one binding's pressed state, when it last changed, an animation progress from 0 to 1,
     * and the colors currently shown, which are blended between the inactive and active pairs.
     */
    static class KeyState {
        protected final KeyType keyType;
        protected final class_304 keyBinding;
        protected boolean pressed;
        protected long pressTime;
        protected boolean wasPressed;
        protected final ColorPair inactiveColors;
        protected final ColorPair activeColors;
        protected final ColorPair currentColors;
        protected Transition transition;
        protected float progress;
        protected float shiftOffset = 0;

        public KeyState(KeystrokesSettings settings, KeyType keyType, class_304 keyBinding) {
            this.keyType = keyType;
            this.keyBinding = keyBinding;
            this.progress = 0;
            this.transition = new FadeTransition();

            this.inactiveColors = new ColorPair(settings.hudSettings.backgroundColor, settings.textColor);
            this.activeColors = new ColorPair(settings.backgroundActiveColor, settings.textActiveColor);
            // A separate object, so writing the blended colors into currentColors never changes
            // inactiveColors.
            this.currentColors = new ColorPair(inactiveColors);
            applySettings(settings);
            // pressTime is still 0 here, so the elapsed time is huge and the ratio is far above 1
            // before saturate, and the key starts at the settled end of its animation.
            updateAnimation(settings, Platform2.millis());
        }

        /**
         * A change in pressed records the new state and its time. Progress then advances on later
         * calls until it reaches 1, after which progress and shift stop changing; for example,
         * with fadeTime 150, progress is 0.5 at 75 ms after a press.
         */
        public void updateAnimation(KeystrokesSettings settings, long now) {
            boolean pressed = this.pressed;
            boolean wasPressed = this.wasPressed;
            boolean animating = false;

            if (wasPressed != pressed) {
                this.wasPressed = pressed;
                this.pressTime = now;
                animating = true;
            } else {
                animating = progress != 1.0f;
            }

            if (animating) {
                // Flooring the duration at 1 keeps the division away from zero even if fadeTime is
                // below its declared range.
                double duration = Math.max(1.0, settings.fadeTime);
                progress = MathUtils.saturate((float) ((now - this.pressTime) / duration));
                shiftOffset = transition.computeShift(this.wasPressed, progress);
            }

            // The colors are re-blended on every call, even when not animating, so colors changed
            // by applySettings appear on a settled key.
            currentColors.textColor = transition.blendText(activeColors.textColor, inactiveColors.textColor, this.wasPressed, progress);
            currentColors.color = transition.blendColor(activeColors.color, inactiveColors.color, this.wasPressed, progress);
        }

        /**
         * Rewrites both color pairs in place and picks a new transition for the current animation
         * type; progress and pressTime are untouched.
         */
        public void applySettings(KeystrokesSettings settings) {
            this.inactiveColors.color = settings.hudSettings.backgroundColor;
            this.inactiveColors.textColor = settings.textColor;
            this.activeColors.color = settings.backgroundActiveColor;
            this.activeColors.textColor = settings.textActiveColor;
            switch (settings.animType) {
                case FADE -> this.transition = new FadeTransition();
                case FILL -> this.transition = new FillTransition();
            }
        }

        @NotNull
        public String getText(final KeystrokesSettings settings) {
            return keyType.getText(settings);
        }

        public ColorPair getCurrentColors() {
            return currentColors;
        }

        public ColorPair getActiveColors() {
            return activeColors;
        }

        /**
         * @see FillTransition
         */
        public float getShiftOffset() {
            return shiftOffset;
        }
    }

    /**
     * Animates the CPS tile from outside signals instead of a key: the supplier-driven cpsUpdated
     * flag restarts the timer, and a nonzero rate selects the active colors. The binding passed to
     * super is never polled, because this state is not added to keyStates.
     */
    static class CpsKeyState extends MouseKeyState {
        private final Supplier<Double> cpsSupplier;
        private final Supplier<Boolean> pressedSupplier;

        public CpsKeyState(KeystrokesSettings settings, Supplier<Double> cps, Supplier<Boolean> pressed) {
            super(settings, KeyType.CPS, class_310.method_1551().field_1690.field_1886);
            this.cpsSupplier = cps;
            this.pressedSupplier = pressed;
            // The super constructor's call ran the override while the suppliers were still null,
            // so the first real animation step happens here.
            updateAnimation(settings, Platform2.millis());
        }

        @Override
        public void updateAnimation(final KeystrokesSettings settings, final long now) {
            // Called from the super constructor before the suppliers are set
            if (pressedSupplier == null) {
                return;
            }

            boolean pressed = pressedSupplier.get();
            double cps = cpsSupplier.get();
            boolean animating = false;

            // While the flag stays up, every call resets pressTime and holds progress at 0; once
            // the flag is cleared, progress climbs to 1 over fadeTime.
            if (pressed) {
                pressTime = now;
                animating = true;
            } else {
                animating = progress != 1.0f;
            }

            if (animating) {
                double duration = Math.max(1.0, settings.fadeTime);
                progress = MathUtils.saturate((float) ((now - pressTime) / duration));
                shiftOffset = transition.computeShift(wasPressed, progress);
                // Unlike KeyState, the colors update only while animating, and they blend toward
                // the active pair only while the rate is nonzero.
                currentColors.textColor = transition.blendText(activeColors.textColor, inactiveColors.textColor, cps != 0, progress);
                currentColors.color = transition.blendColor(activeColors.color, inactiveColors.color, cps != 0, progress);
            }
        }
    }

    /**
     * @see KeyType#ATTACK
     * @see KeyType#USE
     */
    static class MouseKeyState extends KeyState {
        public MouseKeyState(KeystrokesSettings settings, KeyType keyType, class_304 keyBinding) {
            super(settings, keyType, keyBinding);
        }
    }

    /**
     * Mutable holder that the animations overwrite; the copy constructor shares the same color
     * objects rather than cloning them.
     */
    static class ColorPair {
        @NotNull
        public Color color;
        @NotNull
        public ChromaColor textColor;

        public ColorPair(@NotNull Color color, @NotNull ChromaColor textColor) {
            this.color = color;
            this.textColor = textColor;
        }

        public ColorPair(ColorPair other) {
            this(other.color, other.textColor);
        }
    }

    /**
     * At the call sites, previous is the active color, next is the inactive color, active is the
     * pressed state, and progress runs from 0 to 1 after a change.
     */
    interface Transition {
        ChromaColor blendText(final ChromaColor previousTextColor,
                              final ChromaColor nextTextColor,
                              final boolean active,
                              final float progress);

        Color blendColor(final Color previousColor,
                         final Color nextColor,
                         final boolean active,
                         final float progress);

        float computeShift(final boolean active, final float progress);
    }

    /**
     * Blends between the inactive and active colors
     */
    static class FadeTransition implements Transition {
        @Override
        public ChromaColor blendText(final ChromaColor previousTextColor,
                                     final ChromaColor nextTextColor,
                                     final boolean active,
                                     final float progress) {
            // The target is the active color when pressed and the inactive color otherwise, and
            // blending starts from the other one; at progress 0.5 after a press the text is
            // halfway from the inactive color to the active one.
            var currentTextColor = active ? previousTextColor : nextTextColor;

            // Interpolate towards the target color
            if (progress != 1.0f) {
                var start = active ? nextTextColor : previousTextColor;
                return ColorUtil.interpolate(start, currentTextColor, progress);
            }

            // At progress exactly 1 the target is returned directly, without interpolation.
            return currentTextColor;
        }

        @Override
        public Color blendColor(final Color previousColor,
                                final Color nextColor,
                                final boolean active,
                                final float progress) {
            var currentColor = active ? previousColor : nextColor;

            // Interpolate towards the target color
            if (progress != 1.0f) {
                var start = active ? nextColor : previousColor;
                return ColorUtil.interpolate(start, currentColor, progress);
            }

            return currentColor;
        }

        @Override
        public float computeShift(final boolean active, final float progress) {
            // Fading moves no fill, so the offset stays 0.
            return 0;
        }
    }

    /**
     * Keeps the inactive background color and animates a fill offset instead
     */
    static class FillTransition extends FadeTransition {
        /**
         * Text still fades through the inherited blendText, while the background always stays the
         * inactive color.
         */
        @Override
        public Color blendColor(final Color previousColor,
                                final Color nextColor,
                                final boolean active,
                                final float progress) {
            // The background color is not blended
            return nextColor;
        }

        @Override
        public float computeShift(final boolean active, final float progress) {
            // A press moves the shift from 0 to 1 and a release moves it back. For a release at
            // progress 0.25 this gives 1 + (0 - 1) * 0.25 = 0.75.
            var start = active ? 0.0f : 1.0f;
            var end = active ? 1.0f : 0.0f;

            // Interpolate percentual shift
            if (progress != 1.0f) {
                return (start + (end - start) * progress);
            }

            return end;
        }
    }
}
