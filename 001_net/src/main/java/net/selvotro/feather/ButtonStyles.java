package net.selvotro.feather;

/**
 * Static skins built once when the class loads; several locals in the static block feed more than
 * one skin, so changing one changes every skin that takes it.
 */
public final class ButtonStyles {

    /**
     * Used by most skins and by ringed(); TAB, SWITCH_TRACK, PROGRESS_BAR, SLIDER, RANGE_SLIDER,
     * the scrollbars and AVATAR pass their own radius.
     */
    private static final float DEFAULT_RADIUS = 8f;

    public static final WishSkin BUTTON_DEFAULT;
    public static final WishSkin BUTTON_SELECTED;
    public static final WishSkin BUTTON_CONTRAST;
    public static final WishSkin BUTTON_PRIMARY;
    public static final WishSkin BUTTON_SECONDARY;
    public static final WishSkin BUTTON_SUCCESS;
    public static final WishSkin BUTTON_DANGER;
    public static final WishSkin BUTTON_WARNING;
    public static final WishSkin BUTTON_INFO;

    // Toggles
    public static final WishSkin TOGGLE_ON;
    public static final WishSkin TOGGLE_OFF;

    // Tooltip
    public static final WishSkin TOOLTIP;

    // Badge
    public static final WishSkin BADGE;

    // Notification
    public static final WishSkin NOTIFICATION;

    // Tab
    public static final WishSkin TAB;

    // ProgressBar
    public static final WishSkin PROGRESS_BAR;

    // Chip
    public static final WishSkin CHIP;

    // SwitchTrack
    public static final WishSkin SWITCH_TRACK;

    // Slider
    public static final WishSkin SLIDER;

    // RangeSlider
    public static final WishSkin RANGE_SLIDER;

    // ScrollbarThumb
    public static final WishSkin SCROLLBAR_THUMB;

    // ScrollbarTrack
    public static final WishSkin SCROLLBAR_TRACK;

    // Avatar
    public static final WishSkin AVATAR;

    static {
        Marker5 text = Theme.TextStyles.textStyle;
        int textTint = Theme.Palette.textWhite;
        // Shared by BUTTON_DEFAULT, BUTTON_SELECTED, BUTTON_CONTRAST and SLIDER; ringed() repeats
        // the same value 50 as a literal, so both must change together to stay equal.
        int event = 50;
        float ring = 3f;
        // Border width reused by blockNormal, activeBorder, contrastNormal and the extra border on
        // BUTTON_SELECTED's hover surface.
        float blockBorder = 3f;
        Gradient blockFill =
                Gradient.evenlySpaced(
                        -28f,
                        Theme.Palette.backgroundDeep,
                        Theme.Palette.backgroundRaised);
        // Four stops with panelDeepest repeated in the middle two, so that colour holds across the
        // span between them instead of peaking at one point.
        Gradient blockRing =
                Gradient.evenlySpaced(
                        -28f,
                        Theme.Palette.panelDark,
                        Theme.Palette.panelDeepest,
                        Theme.Palette.panelDeepest,
                        Theme.Palette.panelDark);
        // Hover and active use the same two colours at the same 140 degree angle, in reverse
        // order.
        Gradient blockHover =
                Gradient.evenlySpaced(
                        140f,
                        Theme.Palette.slateBlue,
                        Theme.Palette.backgroundRaised);
        Gradient blockActive =
                Gradient.evenlySpaced(
                        140f,
                        Theme.Palette.backgroundRaised,
                        Theme.Palette.slateBlue);
        // Shared as the first surface of both BUTTON_DEFAULT and BUTTON_SELECTED.
        WishSkin.Surface blockNormal =
                new WishSkin.Surface(blockFill, blockRing, null, blockBorder, null, text, textTint);
        // Button Hover (solid background)
        WishSkin.Surface blockHoverSurface = WishSkin.Surface.create(blockHover, text, textTint);
        BUTTON_DEFAULT =
                new WishSkin(
                        blockNormal,
                        blockHoverSurface,
                        null,
                        WishSkin.Surface.create(blockActive, text, textTint),
                        null,
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        event,
                        false,
                        0);

        WishSkin.Surface activeBorder =
                new WishSkin.Surface(
                        null,
                        null,
                        Theme.TextStyles.accentStyle,
                        blockBorder,
                        null,
                        text,
                        textTint);
        // Same first two surfaces as BUTTON_DEFAULT; it differs in the fourth slot, which holds an
        // accent border, and in the fifth, which holds the hover surface with that border added.
        BUTTON_SELECTED =
                new WishSkin(
                        blockNormal,
                        blockHoverSurface,
                        null,
                        activeBorder,
                        blockHoverSurface.withBorder(Theme.TextStyles.accentStyle, blockBorder),
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        event,
                        false,
                        0);

        // Stop positions are given explicitly instead of evenly spaced, and the second stop lies
        // past 1.
        Gradient contrastFill =
                new Gradient(
                        90f,
                        new int[] {
                            Theme.Palette.accent, Theme.Palette.backgroundDeep
                        },
                        new float[] {0.1114f, 1.1329f});
        // contrastFill goes in the second slot, where blockNormal puts its ring gradient, and the
        // first slot is null.
        WishSkin.Surface contrastNormal =
                new WishSkin.Surface(
                        null,
                        contrastFill,
                        SolidColor.of(Theme.Palette.accentAlpha30),
                        blockBorder,
                        null,
                        text,
                        textTint);
        // The only skin that passes true in the tenth argument; its last argument of 900 is the
        // highest of all skins.
        BUTTON_CONTRAST =
                new WishSkin(
                        contrastNormal,
                        WishSkin.Surface.create(Theme.TextStyles.accentStyle, text, textTint),
                        null,
                        WishSkin.Surface.create(blockActive, text, textTint),
                        null,
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        event,
                        true,
                        900);

        // Shared as the disabled surface of PRIMARY, SUCCESS, DANGER, WARNING and INFO; SECONDARY
        // builds its own.
        WishSkin.Surface disabled =
                WishSkin.Surface.create(
                        Theme.TextStyles.mutedStyle,
                        Theme.TextStyles.mutedStyle,
                        Theme.Palette.mutedGray);
        BUTTON_PRIMARY =
                ringed(
                        WishSkin.Surface.create(Theme.TextStyles.accentStyle, text, textTint),
                        Theme.Palette.accentFaint,
                        disabled);
        BUTTON_SECONDARY =
                ringed(
                        WishSkin.Surface.create(
                                Theme.TextStyles.faintStyle,
                                Theme.TextStyles.mutedStyle,
                                Theme.Palette.mutedGray),
                        Theme.Palette.textGhost,
                        WishSkin.Surface.create(
                                Theme.TextStyles.faintStyle,
                                SolidColor.of(Theme.Palette.disabledTint),
                                Theme.Palette.disabledTint));
        BUTTON_SUCCESS =
                ringed(
                        WishSkin.Surface.create(Theme.TextStyles.successStyle, text, textTint),
                        Theme.Palette.limeAlpha30,
                        disabled);
        BUTTON_DANGER =
                ringed(
                        WishSkin.Surface.create(Theme.TextStyles.errorStyle, text, textTint),
                        Theme.Palette.errorAlpha30,
                        disabled);
        BUTTON_WARNING =
                ringed(
                        WishSkin.Surface.create(
                                Theme.TextStyles.glowStyle,
                                Theme.TextStyles.accentStyle,
                                Theme.Palette.accent),
                        Theme.Palette.accentFaint,
                        disabled);
        BUTTON_INFO =
                ringed(
                        WishSkin.Surface.create(
                                SolidColor.of(Theme.Palette.limeAlpha40),
                                Theme.TextStyles.successStyle,
                                Theme.Palette.limeGreen),
                        Theme.Palette.limeAlpha30,
                        disabled);

        // The ring colour is the full accent, whereas other accent skins use accentFaint; the
        // disabled surface keeps a 1f border in muted style.
        TOGGLE_ON =
                ringed(
                        WishSkin.Surface.create(
                                        null, Theme.TextStyles.accentStyle, Theme.Palette.accent)
                                .withBorder(Theme.TextStyles.accentStyle, 1f),
                        Theme.Palette.accent,
                        WishSkin.Surface.create(
                                        null, Theme.TextStyles.mutedStyle, Theme.Palette.mutedGray)
                                .withBorder(Theme.TextStyles.mutedStyle, 1f));
        // Passes null as the disabled surface, unlike every other ringed skin.
        TOGGLE_OFF =
                ringed(
                        WishSkin.Surface.create(
                                        Theme.TextStyles.accentSoftStyle,
                                        Theme.TextStyles.accentStyle,
                                        Theme.Palette.accent)
                                .withBorder(Theme.TextStyles.accentStyle, 1f),
                        Theme.Palette.accentFaint,
                        null);

        // Besides the first surface, only the sixth slot is set, using halfStyle text tinted
        // textAlpha50.
        TOOLTIP =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.faintStyle, text, textTint),
                        null,
                        null,
                        null,
                        null,
                        WishSkin.Surface.create(
                                Theme.TextStyles.faintStyle,
                                Theme.TextStyles.halfStyle,
                                Theme.Palette.textAlpha50),
                        DEFAULT_RADIUS,
                        1f,
                        100,
                        false,
                        700);

        BADGE =
                new WishSkin(
                        WishSkin.Surface.create(
                                Theme.TextStyles.faintStyle,
                                Theme.TextStyles.mutedStyle,
                                Theme.Palette.mutedGray),
                        WishSkin.Surface.create(Theme.TextStyles.faintStyle, text, textTint),
                        null,
                        null,
                        null,
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        0,
                        false,
                        800);

        NOTIFICATION =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.backgroundStyle, text, textTint),
                        null,
                        null,
                        null,
                        null,
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        200,
                        false,
                        0);

        // The first two surfaces have no fill and only change text colour; only the fourth slot
        // gets the shared text paint on a dim fill.
        TAB =
                new WishSkin(
                        WishSkin.Surface.create(
                                null, Theme.TextStyles.mutedStyle, Theme.Palette.mutedGray),
                        WishSkin.Surface.create(
                                null, Theme.TextStyles.paleStyle, Theme.Palette.textAlpha80),
                        null,
                        WishSkin.Surface.create(Theme.TextStyles.dimStyle, text, textTint),
                        null,
                        null,
                        0f,
                        1f,
                        100,
                        false,
                        400);

        // Every surface passes null text and tint 0; this is the only skin with 0.6f where all
        // others pass 1f.
        PROGRESS_BAR =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.softStyle, null, 0),
                        WishSkin.Surface.create(SolidColor.of(Theme.Palette.progressHoverTint), null, 0),
                        null,
                        WishSkin.Surface.create(SolidColor.of(Theme.Palette.progressActiveTint), null, 0),
                        WishSkin.Surface.create(SolidColor.of(Theme.Palette.progressFocusTint), null, 0),
                        null,
                        12f,
                        0.6f,
                        100,
                        false,
                        0);

        CHIP =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.mutedStyle, null, 0),
                        null,
                        null,
                        WishSkin.Surface.create(Theme.TextStyles.successStyle, null, 0),
                        null,
                        null,
                        DEFAULT_RADIUS,
                        1f,
                        100,
                        false,
                        0);

        SWITCH_TRACK =
                new WishSkin(
                        WishSkin.Surface.create(SolidColor.of(Theme.Palette.switchTrackTint), null, 0),
                        null,
                        null,
                        null,
                        null,
                        null,
                        0f,
                        1f,
                        0,
                        false,
                        0);

        // The same thumb surface fills the first slot and, with an accentAlpha50 shadow added, the
        // second.
        WishSkin.Surface sliderThumb =
                WishSkin.Surface.create(Theme.TextStyles.accentStyle, null, 0);
        SLIDER =
                new WishSkin(
                        sliderThumb,
                        sliderThumb.withShadow(
                                new BoxShadow(0f, 0f, 10f, 0f, Theme.Palette.accentAlpha50, false)),
                        null,
                        null,
                        null,
                        null,
                        6f,
                        1f,
                        event,
                        false,
                        0);

        // Also reused in RANGE_SLIDER's fourth slot with a 1f spread shadow added.
        WishSkin.Surface rangeFill =
                WishSkin.Surface.create(
                        SolidColor.of(Theme.Palette.textAlpha3),
                        text,
                        textTint);
        RANGE_SLIDER =
                new WishSkin(
                        rangeFill,
                        null,
                        null,
                        rangeFill.withShadow(BoxShadow.ofSpread(1f, Theme.Palette.textAlpha20)),
                        null,
                        null,
                        4f,
                        1f,
                        0,
                        false,
                        800);

        // Shared so that thumb and track corners stay equal.
        float scrollbarRadius = 4f;
        SCROLLBAR_THUMB =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.softStyle, null, 0),
                        null,
                        null,
                        null,
                        null,
                        null,
                        scrollbarRadius,
                        1f,
                        0,
                        false,
                        0);

        SCROLLBAR_TRACK =
                new WishSkin(
                        WishSkin.Surface.create(SolidColor.of(Theme.Palette.textAlpha20), null, 0),
                        null,
                        null,
                        null,
                        null,
                        null,
                        scrollbarRadius,
                        1f,
                        0,
                        false,
                        0);

        // Radius 16f is twice DEFAULT_RADIUS, and the first surface has a 3f faint border.
        AVATAR =
                new WishSkin(
                        WishSkin.Surface.create(Theme.TextStyles.darkBackgroundStyle, text, textTint)
                                .withBorder(Theme.TextStyles.faintStyle, 3f),
                        null,
                        null,
                        null,
                        null,
                        null,
                        16f,
                        1f,
                        100,
                        false,
                        0);
    }

    /**
     * The second slot is the normal surface plus a 3f spread shadow in ringColor; slots three to
     * five are always null, and the remaining arguments are fixed for every ringed skin. A null
     * disabled surface is passed through unchanged.
     */
    private static WishSkin ringed(
            WishSkin.Surface normal, int ringColor, WishSkin.Surface disabled) {
        return new WishSkin(
                normal,
                normal.withShadow(BoxShadow.ofSpread(3f, ringColor)),
                null,
                null,
                null,
                disabled,
                DEFAULT_RADIUS,
                1f,
                50,
                false,
                0);
    }

    /**
     * Never instantiated; only the static skins are used.
     */
    private ButtonStyles() {}
}
