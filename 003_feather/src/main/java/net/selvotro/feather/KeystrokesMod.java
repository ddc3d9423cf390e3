/*
 * Draws a HUD panel of movement keys, jump, the two mouse buttons and clicks per second, and
 * animates each key box while it is held and after it is released. onClose calls registerKeybinds
 * to make one KeyState per binding, then builds the widget tree of KeyElement boxes and adds a
 * CpsKeyState. Each frame the renderer's renderLayer polls every KeyState through updateKeyStates
 * and pushes its colours and fill size into the boxes. CpsCounter calls onCpsChanged, which stores
 * the rates in leftCps, rightCps and combinedCps, raises needsRefresh and rewrites the CPS texts.
 * onReload pushes changed settings into the states, the boxes and the layout direction, and the
 * renderer reads movementLayout and actionLayout, so onClose has to run before either.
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

/**
 * HUD module that owns the key states, the widget tree and the click-rate values that the nested
 * renderer and element classes read. It is its own CpsCounter callback.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.KEYSTROKES,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.keystrokes",
                iconUrl = "https://cdn.example/game/mods/keystrokes.svg",
                description = "feather.moduledescription.keystrokes",
                sides = Module.Category.HUD
        ))
@HudRendering(renderer = @RendererRef(rendererClass = KeystrokesMod.KeystrokesRenderer.class))
public class KeystrokesMod extends HudModule2<KeystrokesMod.KeystrokesSettings> implements CpsCounter.CpsCallback {

    /**
     * Side length of a normal square key box in pixels, used by the two-argument KeyElement
     * constructor and as the height of the mouse-button boxes.
     */
    private static final int BOX_SIZE = 20;
    private static final int KEY_GAP = 10;
    private static final int ROW_SPACING = 1;
    private static final int ROW_COUNT = 3;
    private static final int COLUMN_COUNT = 2;
    /**
     * Matches the movement row beneath the forward key: three 20-pixel boxes plus two 1-pixel gaps
     * is 20 * 3 + 1 * 2 = 62, so the jump and separate CPS boxes line up with it.
     */
    private static final int WIDE_KEY_WIDTH = 62;
    private static final int WIDE_KEY_HEIGHT = 12;

    /**
     * These fields stay null until registerKeybinds runs, and onClose reads them when it builds
     * the elements.
     */
    private KeyState forwardKey;
    private KeyState backKey;
    private KeyState leftKey;
    private KeyState rightKey;
    private KeyState jumpKey;
    private MouseKeyState attackKey;
    private MouseKeyState useKey;

    /**
     * Wraps keyLayout and is what the renderer hands out. It stays null until onClose builds the
     * tree.
     */
    DelegatingWidget rootElement;
    private LayoutContainer keyLayout;
    LayoutContainer movementLayout;
    LayoutContainer actionLayout;
    /**
     * Holds the boxes in the order forward, back, left, right, jump, attack, use, CPS. This
     * differs from their on-screen order, so code that needs screen positions walks the layouts
     * instead.
     */
    final List<KeyElement> keyElements = new ArrayList<>();
    /**
     * Holds every state polled each frame: the seven from registerKeybinds followed by the
     * CpsKeyState that onClose appends.
     */
    private final List<KeyState> keyStates = new ArrayList<>();
    private final CpsCounter clickTracker;
    /**
     * Raised by onCpsChanged and cleared after each frame's poll. The CpsKeyState reads it as its
     * press signal, so each rate change restarts that box's animation once.
     */
    boolean needsRefresh = false;

    @Inject
    KeystrokesMod() {
        // This module is passed as both CpsCounter arguments, and the counter reports rate changes
        // back through onCpsChanged.
        this.clickTracker = new CpsCounter(this, this);
    }

    /**
     * Makes a fresh KeyState for each of the seven bindings taken from the game options object. It
     * must run before onClose creates the elements, which read these fields.
     */
    protected void registerKeybinds() {
        class_315 options = class_310.method_1551().field_1690;

        this.forwardKey = new KeyState(this.settings, KeyType.FORWARD, options.field_1894);
        this.backKey = new KeyState(this.settings, KeyType.BACK, options.field_1881);
        this.leftKey = new KeyState(this.settings, KeyType.LEFT, options.field_1913);
        this.rightKey = new KeyState(this.settings, KeyType.RIGHT, options.field_1849);
        this.jumpKey = new KeyState(this.settings, KeyType.JUMP, options.field_1903);
        this.attackKey = new MouseKeyState(this.settings, KeyType.ATTACK, options.field_1886);
        this.useKey = new MouseKeyState(this.settings, KeyType.USE, options.field_1904);

        keyStates.addAll(Arrays.asList(this.forwardKey, this.backKey, this.leftKey, this.rightKey, this.jumpKey, this.attackKey, this.useKey));
    }

    /**
     * Inner, not static, so it reads the outer module's layouts, element list and refresh flag
     * directly.
     */
    public class KeystrokesRenderer extends AbstractHudElement2 {
        @Override
        public ResizableWidget getRenderer2() {
            return rootElement;
        }

        @Override
        public void drawBackground(CubeRenderer buffer) {
            // When the HUD background setting is off, no key rectangles are drawn.
            if (!getRenderer().background) return;
            // Child indices follow the order in which onClose adds children. The movement children
            // are forward, then the left/back/right row, then jump. The action children are the
            // attack/use row, then the separate CPS box. Changing that order in onClose means
            // changing these paths.
            renderElement(movementLayout.getChild(0), buffer);
            renderElement(movementLayout.getChild(1).getChild(0), buffer);
            renderElement(movementLayout.getChild(1).getChild(1), buffer);
            renderElement(movementLayout.getChild(1).getChild(2), buffer);
            renderElement(movementLayout.getChild(2), buffer);
            renderElement(actionLayout.getChild(0).getChild(0), buffer);
            renderElement(actionLayout.getChild(0).getChild(1), buffer);
            renderElement(actionLayout.getChild(1), buffer);
        }

        @Override
        public boolean isFocusable() {
            return false;
        }


        /**
         * Places the rectangle relative to rootElement by subtracting the root's absolute
         * position. For example, an element at (110, 50) under a root at (100, 40) is drawn at
         * (10, 10).
         */
        private void renderElement(UiElement element, BufferSource buffer) {
            RenderUtils.Shapes.drawRect(
                    buffer,
                    element.getAbsoluteX() - getRenderer2().getAbsoluteX(),
                    element.getAbsoluteY() - getRenderer2().getAbsoluteY(),
                    element.getWidth(),
                    element.getHeight(),
                    -1);
        }

        @Override
        public void renderLayer(LayoutMode layoutMode) {
            // The renderer calls this every frame, and the key polling happens through it.
            updateLayout(layoutMode == LayoutMode.MOD_LAYOUT);
        }

        private void updateLayout(boolean visible) {
            // The panel is first scaled to 0 and only restored to 1 if at least one box is
            // visible. With every display mode set to NONE and CPS not SEPARATE, it stays hidden
            // and no keys are polled.
            setScale(0);
            if (!keyElements.stream().anyMatch(KeyElement::isVisible)) return;
            setScale(1);
            updateKeyStates();
            // Cleared only after a full poll, so the CpsKeyState has already seen the raised flag
            // during updateKeyStates. On the early-return path the flag stays set until a frame
            // actually polls.
            needsRefresh = false;
        }

        @Override
        public HudStyleSettings getRenderer() {
            return KeystrokesMod.this.settings.hudSettings;
        }

        @Override
        public void applyStyle() {
            HudStyleSettings style = getRenderer();
            // rootElement stays null until onClose has built the layout.
            if (this.getRenderer2() == null) return;
            // Reapplies the shared HUD style to each box root, then recolours it from the current
            // key state.
            for (KeyElement element : keyElements) {
                applyStyleTo(element.getRoot(), style);
                element.updateVisuals(config);
            }
        }
    }

    /**
     * The arguments only say which side changed. Any non-zero value counts as a change, and the
     * actual rate is read back from clickTracker.
     */
    @Override
    public void onCpsChanged(double leftValue, double rightValue) {
        boolean leftChanged = leftValue != 0;
        boolean rightChanged = rightValue != 0;

        // A side whose argument is zero keeps its previous stored rate.
        if (leftChanged) {
            leftCps = clickTracker.getLeftCps();
            // combinedCps follows a side when that side alone changed. When both change in one
            // call, it holds their sum.
            if (!rightChanged) combinedCps = leftCps;
        }

        if (rightChanged) {
            rightCps = clickTracker.getRightCps();
            if (!leftChanged) combinedCps = rightCps;
        }
        // Example: if left reads 5 and right reads 2 in the same call, combinedCps becomes 7.
        if (leftChanged && rightChanged) combinedCps = leftCps + rightCps;

        // The flag makes the separate CPS box restart its highlight on the next polled frame.
        needsRefresh = true;
        updateCpsElements();
    }

    /**
     * Only the text is rewritten here. SeparateCpsElement matches too because it extends
     * CpsKeyElement. Visibility is not re-evaluated, so hidden boxes still get new text.
     */
    public void updateCpsElements() {
        for (KeyElement keyElement : keyElements) {
            if (keyElement instanceof CpsKeyElement) {
                keyElement.updateText(config);
            }
        }
    }

    /**
     * One formatter is shared by every call. formatCps sets the fraction digits on each call, so
     * no call depends on the setting a previous call left behind.
     */
    private static final DecimalFormat CPS_FORMAT = DecimalUtil.createFormat("#.#");

    /**
     * Shows up to the given number of decimal places; with the #.# pattern, 7.0 is shown as 7.
     */
    static String formatCps(double cps, int digits) {
        // The digit count overrides the pattern's single decimal, so with digits 2 a rate of 6.25
        // prints as 6.25.
        CPS_FORMAT.setMaximumFractionDigits(digits);
        return CPS_FORMAT.format(cps);
    }

    private void resetStates() {
    }

    /**
     * All states are advanced with one timestamp taken before the loop, so every key in a frame
     * measures its progress from the same instant.
     */
    void updateKeyStates() {
        resetStates();
        long now = DesktopHelper.getTimeMillis();
        for (KeyState keyState : keyStates) {
            int keyCode = GameAccessUtil.getKeyCode(keyState.binding);
            if (GameAccessUtil.isMouseBinding(keyState.binding)) {
                keyCode = keyCode - 100;
            }
            // This sets the raw pressed flag that updateState then compares with wasPressed to
            // detect a press or a release.
            keyState.pressed = KeyUtil.isKeyPressed(keyCode);
            keyState.updateState(this.settings, now);
        }
        // Only colors and fill size are refreshed here. Text and visibility are updated by
        // updateKeyElements in onReload.
        refreshElements(config);
    }

    /**
     * One on-screen key: a root box sized width by height, a centred pressedBackground inside it
     * whose size follows the key's alpha, and a centred label inside that. visibilityCondition is
     * evaluated only when updateState runs.
     */
    public static class KeyElement {

        protected final UiElement root;
        protected final UiElement pressedBackground;
        protected final TextSink label;
        private final Supplier<Boolean> visibilityCondition;
        protected final KeyState key;
        private boolean visible = true;

        public KeyElement(int width, int height, Supplier<Boolean> visibilityCondition, @NotNull KeyState key) {
            this.visibilityCondition = visibilityCondition;
            this.key = key;

            this.root = new UiElement(new HudPanelBackground(), width, height);
            this.pressedBackground = new UiElement(new HudPanelBackground(), 0.0F, 0.0F);
            // createDisplay is called from this constructor, before any subclass constructor body
            // runs. Subclasses must therefore set up their display inside createDisplay and keep
            // those fields free of initialisers, or the initialisers would overwrite what
            // createDisplay stored.
            this.label = createDisplay();
            UiElement labelRoot = label.getSelf();

            this.pressedBackground.setHorizontallyCentered(true);
            this.pressedBackground.setVerticallyCentered(true);
            this.root.addChild(this.pressedBackground);
            this.pressedBackground.addChild(labelRoot);

            labelRoot.setHorizontallyCentered(true);
            labelRoot.setVerticallyCentered(true);
        }

        /**
         * This form makes a square BOX_SIZE by BOX_SIZE box.
         */
        public KeyElement(Supplier<Boolean> visibilityCondition, KeystrokesMod.KeyState key) {
            this(BOX_SIZE, BOX_SIZE, visibilityCondition, key);
        }

        protected TextSink createDisplay() {
            return new ColoredText("");
        }

        /**
         * Reports the result of the last updateState, and starts as true before any update has
         * run.
         */
        public boolean isVisible() {
            return visible;
        }

        /**
         * A hidden box is marked hidden and skips both its text and colour updates.
         */
        public void updateState(KeystrokesSettings settings) {
            this.visible = visibilityCondition.get();
            root.setHidden(!this.visible);
            if (!visible) return;

            updateText(settings);
            updateVisuals(settings);
        }

        /**
         * The cast relies on the label coming from the base createDisplay, which is the case for
         * the plain jump box.
         */
        protected void updateText(KeystrokesSettings settings) {
            String text = key.getText(settings);
            // In ARROWS mode the jump label's width is capped at the width of "XXXX". Any other
            // mode passes -1.0F.
            if (key.keyType == KeyType.JUMP) {
                boolean arrows = settings.jumpDisplayMode == KeystrokesSettings.KeysDisplayMode.ARROWS;
                ((TextWidget) label).setMaxWidth(arrows ? TextRenderHelper.getTextWidth("XXXX") : -1.0F);
            }
            label.appendText(text);
        }

        /**
         * This runs every polled frame through refreshElements. refreshColors copies the settings
         * in again and replaces the animation before the current colours are read.
         */
        public void updateVisuals(KeystrokesSettings settings) {
            key.refreshColors(settings);
            ColorPair colors = key.getCurrentColors();
            applyColors(root, colors);
            label.setStyle(colors.textColor);
            label.setShadow(settings.textShadow);
            applyColors(pressedBackground, key.getActiveColors());
            // Under FILL the inner box grows with alpha: a 20 by 20 root at alpha 0.5 gets a 10 by
            // 10 centred fill. Under FADE alpha is always 0, so the fill box has no size.
            pressedBackground.setWidth(root.getWidth() * key.getAlphaValue());
            pressedBackground.setHeight(root.getHeight() * key.getAlphaValue());

        }

        /**
         * Elements without a background widget keep their colours untouched.
         */
        private void applyColors(UiElement element, ColorPair colors) {
            ParentWidget background = element.getBackground();
            if (background != null) {
                background.setColor(colors.backgroundColor);
            }
        }

        public UiElement getRoot() {
            return root;
        }
    }

    /**
     * Mouse-button box showing the button name with an optional smaller click-rate line
     * underneath. cpsSupplier reads leftCps or rightCps from the module.
     */
    public static class CpsKeyElement extends KeyElement {
        private Supplier<Double> cpsSupplier;
        private WrappedTextPanel container;
        private ColoredText nameLabel;
        private ColoredText cpsLabel;

        CpsKeyElement(int width, int height, Supplier<Boolean> visibilityCondition, KeyState key, Supplier<Double> cpsSupplier) {
            super(width, height, visibilityCondition, key);
            this.cpsSupplier = cpsSupplier;
        }

        @Override
        protected TextSink createDisplay() {
            // These fields are set here, not in the constructor, because the super constructor
            // calls this method before the constructor body runs.
            container = new WrappedTextPanel("");
            container.setSpacing(2);
            nameLabel = new ColoredText("");
            cpsLabel = new ColoredText("");
            cpsLabel.setScale(0.55f);
            container.addChild(nameLabel);
            container.addChild(cpsLabel);
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChild(i).setHorizontallyCentered(true);
            }
            return container;
        }

        @Override
        protected void updateText(KeystrokesSettings settings) {
            String text = key.getText(settings);
            nameLabel.appendText(text);
            boolean hidden = settings.cpsDisplayMode != KeystrokesSettings.CpsDisplayMode.WITH_CLICKS;
            if (hidden) {
                cpsLabel.setHidden(true);
                return;
            }
            String cpsText = formatCps(cpsSupplier.get(), settings.cpsDigits);
            cpsLabel.appendText(settings.cpsReversed ? "CPS: " + cpsText : cpsText + " CPS");
            cpsLabel.setHidden(false);
        }
    }

    /**
     * Standalone box that shows only the combined click rate. It goes back to a plain ColoredText
     * label, so the container and the two labels of CpsKeyElement stay null here, and the
     * updateText override below is what keeps them from being touched.
     */
    public static class SeparateCpsElement extends CpsKeyElement {
        private Supplier<Double> cpsSupplier;

        SeparateCpsElement(int width, int height, Supplier<Boolean> visibilityCondition, KeyState key, Supplier<Double> cpsSupplier) {
            super(width, height, visibilityCondition, key, cpsSupplier);
            this.cpsSupplier = cpsSupplier;
        }

        @Override
        protected TextSink createDisplay() {
            return new ColoredText("");
        }

        @Override
        protected void updateText(KeystrokesSettings settings) {
            // key.getText is never called here, because KeyType.CPS throws when asked for its
            // display mode.
            String cpsText = formatCps(cpsSupplier.get(), settings.cpsDigits);
            label.appendText(settings.cpsReversed ? "CPS: " + cpsText : cpsText + " CPS");
            // When called from updateState, updateVisuals runs next and its style replaces this
            // one. When called from updateCpsElements, this text colour holds until the next
            // frame's refresh.
            label.setStyle(settings.textColor);
        }
    }

    /**
     * The CPS suppliers in onClose read these fields, so the boxes always format the latest stored
     * values.
     */
    private double leftCps = 0;
    private double rightCps = 0;
    private double combinedCps = 0;

    /**
     * Rebuilds the state objects and the whole widget tree: keyLayout holds movementLayout
     * (forward, a row of left/back/right, jump) and actionLayout (a row of attack/use, the
     * separate CPS box).
     */
    @Override
    public void onClose() {
        registerKeybinds();
        // The element list is emptied first so that a rebuild does not keep boxes from an earlier
        // tree.
        keyElements.clear();

        // The initial DOWN direction is replaced by updateLayoutDirection at the end of onClose.
        this.keyLayout = new LayoutContainer(null, 0, LinearLayout.LayoutDirection.DOWN);
        this.rootElement = new DelegatingWidget(this.keyLayout);
        keyLayout.setAnchorLeft();
        keyLayout.setAnchorTop();
        keyLayout.setSpacing(1);

        movementLayout = new LayoutContainer(null, 0, LinearLayout.LayoutDirection.DOWN);
        actionLayout = new LayoutContainer(null, 0, LinearLayout.LayoutDirection.DOWN);

        this.keyLayout.addChild(this.movementLayout);
        movementLayout.setSpacing(1);

        // The visibility lambdas read config each time they are called, so a display-mode change
        // takes effect on the next updateKeyElements without rebuilding.
        KeyElement forwardElement = new KeyElement(() -> config.keysDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, forwardKey);
        KeyElement backElement = new KeyElement(() -> config.keysDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, backKey);
        KeyElement leftElement = new KeyElement(() -> config.keysDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, leftKey);
        KeyElement rightElement = new KeyElement(() -> config.keysDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, rightKey);
        LayoutContainer movementRow = new LayoutContainer(null, 0, LinearLayout.LayoutDirection.RIGHT);
        movementRow.setSpacing(1);
        movementRow.setHorizontallyCentered(true);
        movementRow.addChild(leftElement.getRoot());
        movementRow.addChild(backElement.getRoot());
        movementRow.addChild(rightElement.getRoot());
        for (int i = 0; i < movementRow.getChildCount(); i++) {
            movementRow.getChild(i).setVerticallyCentered(true);
        }

        // The jump box is 62 wide like the CPS box but 10 high instead of WIDE_KEY_HEIGHT.
        KeyElement jumpElement = new KeyElement(WIDE_KEY_WIDTH, 10, () -> config.jumpDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, jumpKey);
        this.movementLayout.addChild(forwardElement.getRoot());
        this.movementLayout.addChild(movementRow);
        this.movementLayout.addChild(jumpElement.getRoot());
        for (int i = 0; i < movementLayout.getChildCount(); i++) {
            movementLayout.getChild(i).setHorizontallyCentered(true);
        }

        this.keyLayout.addChild(this.actionLayout);
        actionLayout.setSpacing(1);
        // Two 30-wide boxes plus a 1-pixel gap give a 61-pixel row under the 62-pixel movement
        // rows.
        KeyElement attackElement = new CpsKeyElement(30, BOX_SIZE, () -> config.clicksDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, attackKey, () -> leftCps);
        KeyElement useElement = new CpsKeyElement(30, BOX_SIZE, () -> config.clicksDisplayMode != KeystrokesSettings.KeysDisplayMode.NONE, useKey, () -> rightCps);
        LayoutContainer actionRow = new LayoutContainer(null, 0, LinearLayout.LayoutDirection.RIGHT);
        actionRow.setSpacing(1);
        actionRow.addChild(attackElement.getRoot());
        actionRow.addChild(useElement.getRoot());
        for (int i = 0; i < actionRow.getChildCount(); i++) {
            actionRow.getChild(i).setVerticallyCentered(true);
        }
        // Appended to keyStates so the per-frame poll advances it. It takes its press signal from
        // needsRefresh and its active state from combinedCps.
        CpsKeyState cpsState = new CpsKeyState(this.settings, () -> combinedCps, () -> needsRefresh);
        keyStates.add(cpsState);
        KeyElement cpsElement = new SeparateCpsElement(WIDE_KEY_WIDTH, WIDE_KEY_HEIGHT, () -> config.cpsDisplayMode == KeystrokesSettings.CpsDisplayMode.SEPARATE, cpsState, () -> combinedCps);
        actionLayout.addChild(actionRow);
        actionLayout.addChild(cpsElement.getRoot());
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            actionLayout.getChild(i).setHorizontallyCentered(true);
        }

        // This list decides which boxes updateKeyElements, refreshElements and updateCpsElements
        // reach. A box left out of it would never update.
        this.keyElements.addAll(Arrays.asList(forwardElement, backElement, leftElement, rightElement, jumpElement, attackElement, useElement, cpsElement));

        // The direction must be set before the first updateKeyElements, which fills in text and
        // visibility for every box.
        updateLayoutDirection();
        updateKeyElements(this.settings);
    }

    /**
     * Sets the stacking direction of the two groups from the setting, then centres each group
     * across that axis. Horizontal stacking centres them vertically, and vertical stacking centres
     * them horizontally.
     */
    protected void updateLayoutDirection() {
        switch (config.direction) {
            case LEFT:
                keyLayout.setDirection(LinearLayout.LayoutDirection.LEFT);
                break;
            case RIGHT:
                keyLayout.setDirection(LinearLayout.LayoutDirection.RIGHT);
                break;
            case DOWN:
                keyLayout.setDirection(LinearLayout.LayoutDirection.DOWN);
                break;
            case UP:
                keyLayout.setDirection(LinearLayout.LayoutDirection.UP);
                break;
        }

        switch (config.direction) {
            case LEFT:
            case RIGHT:
                for (int i = 0; i < keyLayout.getChildCount(); i++) {
                    UiElement child = keyLayout.getChild(i);
                    child.setVerticallyCentered(true);
                    child.setHorizontallyCentered(false);
                }
                break;
            case DOWN:
            case UP:
                for (int i = 0; i < keyLayout.getChildCount(); i++) {
                    UiElement child = keyLayout.getChild(i);
                    child.setVerticallyCentered(false);
                    child.setHorizontallyCentered(true);
                }
                break;
        }
    }

    /**
     * Full refresh of each box: visibility, then text and colours for the boxes that are visible.
     */
    public void updateKeyElements(KeystrokesSettings settings) {
        for (KeyElement keyElement : keyElements) {
            keyElement.updateState(settings);
        }
    }

    /**
     * Colour and fill-size refresh only, run on every polled frame.
     */
    public void refreshElements(KeystrokesSettings settings) {
        for (KeyElement keyElement : keyElements) {
            keyElement.updateVisuals(settings);
        }
    }

    /**
     * Copies the current colour settings and animation type into every state, including the
     * CpsKeyState.
     */
    public void refreshKeyStates() {
        for (KeyState keyState : keyStates) {
            keyState.refreshColors(config);
        }
    }

    @Override
    public void onReload() {
        super.onReload();

        // Nothing below runs until isRenderInitialized reports true.
        if (!this.isRenderInitialized()) return;
        refreshKeyStates();
        updateKeyElements(config);
        updateLayoutDirection();
    }

    /**
     * Settings that the annotations expose. Enum and colour defaults are given as strings in
     * defaultValue, and the Order values set the sequence in which they are listed.
     */
    public static class KeystrokesSettings extends ModuleConfig {

        @ConfigOption(order = @Order(0))
        @HudPosition(anchor = Anchor.BOTTOM_CENTER, offsetX = 126, offsetY = -2.5)
        public HudStyleSettings hudSettings;

        @Order(10)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(key = "direction", defaultValue = "down", translationKey = "feather.modules.keystrokes.direction", order = @Order(11))
        public Direction direction;

        public enum Direction {
            @EnumOption(key = "left", translationKey = "feather.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "feather.commonterm.right")
            RIGHT,
            @EnumOption(key = "down", translationKey = "feather.commonterm.down")
            DOWN,
            @EnumOption(key = "up", translationKey = "feather.commonterm.up")
            UP
        }

        @SettingInfo(key = "animType", defaultValue = "fill", translationKey = "feather.modules.keystrokes.animType", order = @Order(12))
        public AnimType animType;

        public enum AnimType {
            @EnumOption(key = "fade", translationKey = "feather.commonterm.fade")
            FADE,
            @EnumOption(key = "fill", translationKey = "feather.commonterm.fill")
            FILL
        }

        /**
         * Length of a transition in milliseconds. With the default 150, a key pressed 75 ms ago
         * has progress 0.5. updateState also clamps the divisor to at least 1.
         */
        @SettingInfo(key = "fadeTime", defaultValue = "150", translationKey = "feather.modules.keystrokes.fadeTime", order = @Order(13))
        @Range(min = 10, max = 1500)
        public double fadeTime;

        @Order(20)
        public ModInfo keystrokesTitle = new ModInfo("feather.titles.keystrokes");

        @SettingInfo(key = "clicksDisplayMode", defaultValue = "names", translationKey = "feather.modules.keystrokes.clicksDisplayMode", order = @Order(21))
        public KeysDisplayMode clicksDisplayMode;

        @SettingInfo(key = "jumpDisplayMode", defaultValue = "arrows", translationKey = "feather.modules.keystrokes.jumpDisplayMode", order = @Order(22))
        public KeysDisplayMode jumpDisplayMode;

        @SettingInfo(key = "keysDisplayMode", defaultValue = "names", translationKey = "feather.modules.keystrokes.keysDisplayMode", order = @Order(23))
        public KeysDisplayMode keysDisplayMode;

        public enum KeysDisplayMode {
            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE,
            @EnumOption(key = "names", translationKey = "feather.modules.keystrokes.KeysDisplayMode.names")
            NAMES,
            @EnumOption(key = "arrows", translationKey = "feather.commonterm.arrows")
            ARROWS
        }

        @Order(30)
        public ModInfo cpsTitle = new ModInfo("feather.titles.cps");

        @SettingInfo(key = "cpsDisplayMode", defaultValue = "separate", translationKey = "feather.commonterm.displaymode", order = @Order(31))
        public CpsDisplayMode cpsDisplayMode;

        public enum CpsDisplayMode {
            @EnumOption(key = "none", translationKey = "feather.commonterm.none")
            NONE,
            @EnumOption(key = "withClicks", translationKey = "feather.modules.keystrokes.CPSDisplayMode.withClicks")
            WITH_CLICKS,
            @EnumOption(key = "separate", translationKey = "feather.modules.keystrokes.CPSDisplayMode.separate")
            SEPARATE
        }

        /**
         * The number of decimals formatCps prints. The default 0 shows whole numbers.
         */
        @SettingInfo(key = "cpsDigits", translationKey = "feather.commonterm.digits", order = @Order(32))
        @DigitCount(2)
        public int cpsDigits = 0;

        @SettingInfo(key = "cpsReversed", translationKey = "feather.modules.keystrokes.cpsReversed", order = @Order(33))
        public boolean cpsReversed;

        @Order(40)
        public ModInfo colorsTitle = new ModInfo("feather.titles.colors");

        @SettingInfo(key = "backgroundActiveColor", defaultValue = "255/255/255/53", translationKey = "feather.modules.keystrokes.backgroundActiveColor", order = @Order(42))
        public Color backgroundActiveColor;

        @SettingInfo(key = "textColor", defaultValue = "false/255/255/255/255", translationKey = "feather.commonterm.textcolor", order = @Order(43))
        public ColorSetting textColor;

        @SettingInfo(key = "textActiveColor", defaultValue = "false/0/145/237", translationKey = "feather.modules.keystrokes.textActiveColor", order = @Order(44))
        public ColorSetting textActiveColor;

        @SettingInfo(key = "textShadow", defaultValue = "false", translationKey = "feather.commonterm.textshadow", order = @Order(45))
        public boolean textShadow;

    }

    /**
     * Each key type carries the label for NAMES mode and the label for ARROWS mode.
     */
    enum KeyType {
        FORWARD("W", "+"),
        LEFT("A", "<"),
        BACK("S", "-"),
        RIGHT("D", ">"),
        JUMP("JUMP", "§m      "),
        /**
         * CPS has no label of its own. Asking it for a display mode throws, so its text must never
         * come from getText.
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
        String getText(KeystrokesSettings settings) {
            // For example, FORWARD gives "W" under NAMES, "+" under ARROWS and an empty string
            // under NONE.
            switch (getDisplayMode(settings)) {
                case NAMES:
                    return this.name;
                case ARROWS:
                    return this.arrow;
                case NONE:
                default:
                    return "";
            }
        }

        /**
         * Movement keys follow keysDisplayMode, jump follows jumpDisplayMode, and the two mouse
         * buttons follow clicksDisplayMode.
         */
        private KeystrokesSettings.KeysDisplayMode getDisplayMode(KeystrokesSettings settings) {
            switch (this) {
                case FORWARD:
                case LEFT:
                case BACK:
                case RIGHT:
                    return settings.keysDisplayMode;
                case JUMP:
                    return settings.jumpDisplayMode;
                case ATTACK:
                case USE:
                    return settings.clicksDisplayMode;
                case CPS:
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Animation state of one key. progress runs from 0 to 1 since the last press or release,
     * alphaValue is the fill fraction used by the FILL animation, and currentColors is a separate
     * pair rewritten on every update.
     */
    static class KeyState {
        protected final KeyType keyType;
        protected final class_304 binding;
        protected boolean pressed;
        protected long pressTime;
        protected boolean wasPressed;
        protected final ColorPair normalColors;
        protected final ColorPair activeColors;
        protected final ColorPair currentColors;
        protected ColorAnimation animation;
        protected float progress;
        protected float alphaValue = 0f;

        public KeyState(KeystrokesSettings settings, KeyType keyType, class_304 binding) {
            this.keyType = keyType;
            this.binding = binding;
            this.progress = 0f;
            this.animation = new FadeAnimation();
            this.normalColors = new ColorPair(settings.hudSettings.backgroundColor, settings.textColor);
            this.activeColors = new ColorPair(settings.backgroundActiveColor, settings.textActiveColor);
            // This is a separate pair, so rewriting the current colours never changes the normal
            // pair it was copied from.
            this.currentColors = new ColorPair(this.normalColors);
            refreshColors(settings);
            updateState(settings, DesktopHelper.getTimeMillis());
        }

        /**
         * A change of the pressed flag restarts the timer. Otherwise the key keeps animating until
         * progress reaches exactly 1, and after that alpha is no longer recomputed but the colours
         * still are.
         */
        public void updateState(KeystrokesSettings settings, long elapsedTime) {
            boolean pressed = this.pressed;
            boolean changed = false;

            // At construction pressed and wasPressed are both false while progress is 0. With
            // pressTime still 0, the elapsed time is the full clock value and saturates progress
            // to 1, so a new key starts at rest instead of animating.
            if (this.wasPressed != pressed) {
                this.wasPressed = pressed;
                this.pressTime = elapsedTime;
                changed = true;
            } else if (this.progress != 1.0f) {
                changed = true;
            }

            if (changed) {
                // Example: pressed at 1000 with fadeTime 150, a poll at 1075 gives (1075 - 1000) /
                // 150 = 0.5.
                this.progress = MathUtil.saturate((float) ((elapsedTime - this.pressTime) / Math.max(1, settings.fadeTime)));
                this.alphaValue = animation.interpolateAlpha(this.wasPressed, this.progress);
            }

            this.currentColors.textColor = this.animation.interpolateText(this.activeColors.textColor, this.normalColors.textColor, this.wasPressed, this.progress);
            this.currentColors.backgroundColor = this.animation.interpolateColor(this.activeColors.backgroundColor, this.normalColors.backgroundColor, this.wasPressed, this.progress);
        }

        /**
         * The animation classes have no fields, so replacing the instance only switches between
         * fade and fill behaviour and loses no progress.
         */
        public void refreshColors(KeystrokesSettings settings) {
            this.normalColors.backgroundColor = settings.hudSettings.backgroundColor;
            this.normalColors.textColor = settings.textColor;
            this.activeColors.backgroundColor = settings.backgroundActiveColor;
            this.activeColors.textColor = settings.textActiveColor;

            switch (settings.animType) {
                case FADE:
                    animation = new FadeAnimation();
                    break;
                case FILL:
                    animation = new FillAnimation();
                    break;
            }
        }

        @NotNull
        public String getText(KeystrokesSettings settings) {
            return keyType.getText(settings);
        }

        public ColorPair getCurrentColors() {
            return currentColors;
        }

        public ColorPair getActiveColors() {
            return activeColors;
        }

        public float getAlphaValue() {
            return alphaValue;
        }
    }

    /**
     * Drives the separate CPS box. Its press signal comes from needsRefresh, and whether the
     * combined rate is non-zero picks between active and normal colours.
     */
    static class CpsKeyState extends MouseKeyState {
        private final Supplier<Double> cpsSupplier;
        private final Supplier<Boolean> pressedSupplier;

        public CpsKeyState(KeystrokesSettings settings, Supplier<Double> cpsSupplier, Supplier<Boolean> pressedSupplier) {
            // updateKeyStates polls this binding, but updateState below ignores its pressed flag.
            super(settings, KeyType.CPS, class_310.method_1551().field_1690.field_1886);
            this.cpsSupplier = cpsSupplier;
            this.pressedSupplier = pressedSupplier;
            updateState(settings, DesktopHelper.getTimeMillis());
        }

        @Override
        public void updateState(KeystrokesSettings settings, long elapsedTime) {
            // called once from the super constructor before the suppliers are set
            if (this.pressedSupplier == null) return;
            boolean isPressed = this.pressedSupplier.get();
            boolean cpsActive = this.cpsSupplier.get() != 0;

            boolean changed = false;
            // Each raised flag moves pressTime to now. If the flag is set at 2000 and cleared
            // before the next poll, progress climbs from 0 at 2000 to 1 at 2000 plus fadeTime.
            if (isPressed) {
                this.pressTime = elapsedTime;
                changed = true;
            } else if (this.progress != 1.0f) {
                changed = true;
            }

            if (changed) {
                this.progress = MathUtil.saturate((float) ((elapsedTime - this.pressTime) / Math.max(1, settings.fadeTime)));
                this.alphaValue = animation.interpolateAlpha(this.wasPressed, this.progress);
                this.currentColors.textColor = this.animation.interpolateText(this.activeColors.textColor, this.normalColors.textColor, cpsActive, this.progress);
                this.currentColors.backgroundColor = this.animation.interpolateColor(this.activeColors.backgroundColor, this.normalColors.backgroundColor, cpsActive, this.progress);
            }

        }
    }

    /**
     * Adds no members of its own, so it behaves exactly like KeyState.
     */
    static class MouseKeyState extends KeyState {
        public MouseKeyState(KeystrokesSettings settings, KeyType keyType, class_304 binding) {
            super(settings, keyType, binding);
        }

    }

    /**
     * Mutable pair of background and text colours that KeyState overwrites in place. The copy
     * constructor copies the two references, not the colour values.
     */
    static class ColorPair {
        @NotNull
        public Color backgroundColor;
        @NotNull
        public ColorSetting textColor;

        public ColorPair(@NotNull Color backgroundColor, @NotNull ColorSetting textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        public ColorPair(ColorPair other) {
            this(other.backgroundColor, other.textColor);
        }
    }

    /**
     * pressed selects the target colour or alpha, and progress, from 0 to 1, measures how far the
     * transition toward it has gone.
     */
    interface ColorAnimation {
        ColorSetting interpolateText(ColorSetting active, ColorSetting normal, boolean pressed, float progress);
        Color interpolateColor(Color active, Color normal, boolean pressed, float progress);
        float interpolateAlpha(boolean pressed, float progress);
    }

    /**
     * Blends colours between the opposite colour and the target according to progress, and returns
     * the target itself once progress is exactly 1. Its alpha is always 0, so no fill box appears.
     */
    static class FadeAnimation implements ColorAnimation {
        @Override
        public ColorSetting interpolateText(ColorSetting active, ColorSetting normal, boolean pressed, float progress) {
            ColorSetting color = pressed ? active : normal;
            if (progress != 1f)
                return ColorUtil.blendStyles(pressed ? normal : active, color, progress);
            return color;
        }

        @Override
        public Color interpolateColor(Color active, Color normal, boolean pressed, float progress) {
            Color color = pressed ? active : normal;
            if (progress != 1f)
                return ColorUtil.blendColors(pressed ? normal : active, color, progress);
            return color;
        }

        @Override
        public float interpolateAlpha(boolean pressed, float progress) {
            return 0;
        }
    }

    /**
     * Keeps the background at the normal colour and animates the inner fill box instead. Text
     * colours still blend as in FadeAnimation.
     */
    static class FillAnimation extends FadeAnimation {
        @Override
        public Color interpolateColor(Color active, Color normal, boolean pressed, float progress) {
            return normal;
        }

        @Override
        public float interpolateAlpha(boolean pressed, float progress) {
            // Pressing grows alpha from 0 to 1, and releasing shrinks it from 1 to 0. At progress
            // 0.25 a press gives 0.25 and a release gives 0.75.
            float start = pressed ? 0 : 1;
            float end = pressed ? 1 : 0;
            if (progress != 1f) {
                return start + (end - start) * progress;
            }
            return end;
        }
    }
}
