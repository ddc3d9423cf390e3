/*
 * Builds the styling rules for the config UI's widgets from the active theme and attaches them to
 * a given root element. install reads the theme once into a ResolvedTheme, which maps scheme
 * colors to widget roles and carries a density factor. It then hands the same root and snapshot to
 * seven style groups in a fixed order. Each group builds StyleNode rules matched by widget type,
 * class name, pseudo-class or descendant path and attaches each one to the root. Corner radii pass
 * through ResolvedTheme.scale, while heights, widths, paddings and offsets stay fixed point
 * values, and blendColor derives the accent hover and active shades whenever the theme's accent is
 * not the stock one.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;

import org.appliedenergistics.yoga.YogaJustify;

@ProfileClass
public final class ComponentStyles {
  /**
   * Snapshot of one ThemeScheme: every field is read from the scheme in the constructor and stored
   * as a primitive int or float, so rules built from it keep those values even if the scheme
   * object changes later.
   */
  static final class ResolvedTheme {
    final int surface;
    final int popupSurface;
    final int optionHoverFill;
    final int subtleFill;
    final int hoverFill;
    final int pressedFill;
    final int accent;
    final int accentHover;
    final int accentActive;
    final int focusRing;
    final int backdrop;
    final int trackColor;
    final int thumbHover;
    final int cardSurface;
    final int modalSurface;
    private final float density;

    ResolvedTheme(final Theme.ThemeScheme scheme) {
      // Role names differ from the scheme fields they come from: surface takes the scheme's text
      // color and fills the toggle knob, while popupSurface takes the background color and fills
      // select popups and options.
      this.surface = scheme.text;
      this.popupSurface = scheme.background;
      // Text-color tints at rising alpha put the neutral fills in order: subtleFill 0.05 at rest,
      // optionHoverFill 0.1 for popup options, and hoverFill 0.15 for hovered controls and slider
      // tracks.
      this.optionHoverFill = scheme.withTextAlpha(0.1F);
      this.subtleFill = scheme.withTextAlpha(0.05F);
      this.hoverFill = scheme.withTextAlpha(0.15F);
      // This uses a higher alpha than hoverFill, so a pressed secondary button shows something
      // darker than hover.
      this.pressedFill = scheme.withTextAlpha(0.2F);
      this.accent = scheme.accent;
      // Exact int comparison against the stock palette accent. Only an identical packed value
      // selects the fixed edition shades below; any other accent, even one bit off, is derived by
      // blending.
      final boolean usesStock = scheme.accent == ComponentStyles.stockAccent;
      // With a custom accent, hover moves RGB 16% towards white and active moves 10% towards
      // black. For example, 0xFF3366CC gives hover 0xFF547ED4 and active 0xFF2E5CB8.
      this.accentHover = usesStock
          ? ComponentStyles.selectedLight
          : ComponentStyles.blendColor(scheme.accent, 0xFFFFFFFF, 0.16F);
      this.accentActive = usesStock
          ? ComponentStyles.selectedDark
          : ComponentStyles.blendColor(scheme.accent, 0xFF000000, 0.10F);
      // The remaining roles come from scheme fields under other names: focusRing from glow,
      // backdrop from scrim, trackColor (the scrollbar thumb at rest) from hover, thumbHover from
      // focus, cardSurface (tooltips) from pressed, and modalSurface from panel.
      this.focusRing = scheme.glow;
      this.backdrop = scheme.scrim;
      this.trackColor = scheme.hover;
      this.thumbHover = scheme.focus;
      this.cardSurface = scheme.pressed;
      this.modalSurface = scheme.panel;
      // Only corner radii are multiplied by this factor; layout sizes stay in points. At uiScale
      // 1.5 an 8-point radius becomes 12, while a 40-point button height stays 40.
      this.density = scheme.uiScale;
    }

    float scale(final float value) {
      return value * this.density;
    }
  }

  /**
   * Colors are packed ARGB ints. Decimal literals are the signed form of the same 32 bits, so a
   * negative value has the top alpha bit set.
   */
  public static final int lightSurface = -1184275;
  public static final int darkSurface = -8750470;
  public static final int darkOverlay = -15921390;
  public static final int translucentShadow = 451800557;
  public static final int hoverOverlay = 233696749;
  public static final int pressedOverlay = 233696749;
  public static final int focusOverlay = 653127149;
  public static final int selectedOverlay = 233696749;
  public static final int stockAccent = Theme.Palette.accent;
  /**
   * Both shades are chosen from the edition flag during class initialization, so the flag is read
   * once per class load. They are used in place of blended shades only when the theme keeps
   * stockAccent.
   */
  public static final int selectedLight = EditionFlags.isMcpvpEdition() ? -1813417 : -357828;
  public static final int selectedDark = EditionFlags.isMcpvpEdition() ? -3920335 : -2071281;
  public static final int dimmedScrim = -2131890707;
  public static final int modalScrim = 0x99000000;
  /**
   * Unscaled radius in points, shared by buttons, selects, select popups, modal content and
   * tooltips; each use multiplies it by the theme density.
   */
  public static final float baseRadius = 8F;

  /**
   * The theme is resolved once here, so every rule attached in this call shares the same colors
   * and density. Each style method only attaches new rules to root and returns nothing.
   */
  public static void install(final ConfigElement root) {
    final ResolvedTheme resolved = new ResolvedTheme(Theme.currentTheme());

    ComponentStyles.styleFocusStates(root, resolved);
    ComponentStyles.styleButtons(root, resolved);
    ComponentStyles.styleToggles(root, resolved);
    ComponentStyles.styleSliders(root, resolved);
    ComponentStyles.styleSelects(root, resolved);
    ComponentStyles.styleScrollbars(root, resolved);
    ComponentStyles.styleModals(root, resolved);
  }

  /**
   * The transition lists only the background property, so background changes on pressable widgets
   * animate. The outline and opacity set by the two rules below are not listed.
   */
  private static void styleFocusStates(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(PressableWidget.class)
        .withValue(
            SceneNode.TRANSITION,
            List.of(
                new TransitionSpec(
                    Box.BACKGROUND, 0.05F, 0F, Easing.EASE)))
        .build()
        .attachTo(root);

    // The focus outline is 3 wide in the scheme's glow color; the highlight button class uses the
    // same width with the accent color instead.
    StyleNode.forType(PressableWidget.class)
        .pseudoClass(":focus-visible")
        .withValue(Box.OUTLINE_COLOR, SolidColor.of(resolved.focusRing))
        .withValue(Box.OUTLINE_WIDTH, 3F)
        .build()
        .attachTo(root);

    StyleNode.forType(PressableWidget.class)
        .pseudoClass(":disabled")
        .withValue(Box.OPACITY, 0.6F)
        .build()
        .attachTo(root);
  }

  /**
   * The base rule sets shape and size for every Button: equal scaled radii, height 40, horizontal
   * padding 15 and a minimum width of 108 points. The class rules below supply colors, alternate
   * heights and an outline.
   */
  private static void styleButtons(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(Button.class)
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(
            Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(40F))
        .withValue(Node2.PADDING_LEFT, LayoutValue.ofPoints(15F))
        .withValue(Node2.PADDING_RIGHT, LayoutValue.ofPoints(15F))
        .withValue(Node2.MIN_WIDTH, LayoutValue.ofPoints(108F))
        .build()
        .attachTo(root);

    // Secondary buttons use the neutral tints at rising alpha, 0.05 at rest, 0.15 on hover and 0.2
    // while active, so each state is more opaque than the one before.
    StyleNode.forType(Button.class)
        .className("secondary")
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.subtleFill))
        .nested(
            node -> node.pseudoClass(":hover").withValue(Box.BACKGROUND, SolidColor.of(resolved.hoverFill)))
        .nested(
            node ->
                node.pseudoClass(":active").withValue(Box.BACKGROUND, SolidColor.of(resolved.pressedFill)))
        .build()
        .attachTo(root);

    // Primary buttons use the accent and its two derived shades; with the stock accent these are
    // the edition constants selectedLight and selectedDark.
    StyleNode.forType(Button.class)
        .className("primary")
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.accent))
        .nested(
            node -> node.pseudoClass(":hover").withValue(Box.BACKGROUND, SolidColor.of(resolved.accentHover)))
        .nested(
            node -> node.pseudoClass(":active").withValue(Box.BACKGROUND, SolidColor.of(resolved.accentActive)))
        .build()
        .attachTo(root);

    // Size classes give heights other than the base 40: large is 64, medium 32 and small 24
    // points, none of them scaled by density.
    StyleNode.forType(Button.class)
        .className("large")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(64F))
        .build()
        .attachTo(root);

    StyleNode.forType(Button.class)
        .className("medium")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(32F))
        .build()
        .attachTo(root);

    StyleNode.forType(Button.class)
        .className("small")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(24F))
        .build()
        .attachTo(root);

    StyleNode.forType(Button.class)
        .className("highlight")
        .withValue(Box.OUTLINE_COLOR, SolidColor.of(resolved.accent))
        .withValue(Box.OUTLINE_WIDTH, 3F)
        .build()
        .attachTo(root);
  }

  /**
   * The toggle track is 48 by 24 points with 4 points of side padding. The knob below is 16 tall
   * at top 4, which centers it vertically since 4 + 16 + 4 = 24. The checked state uses the accent
   * in place of the subtle track fill.
   */
  private static void styleToggles(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(ToggleWidget.class)
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(48F))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(24F))
        .withValue(Node2.PADDING_LEFT, LayoutValue.ofPoints(4F))
        .withValue(Node2.PADDING_RIGHT, LayoutValue.ofPoints(4F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(16F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(16F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(16F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(16F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.subtleFill))
        .nested(
            node -> node.pseudoClass(":checked").withValue(Box.BACKGROUND, SolidColor.of(resolved.accent)))
        .build()
        .attachTo(root);

    // Matched by class name alone, so any element with toggle-knob gets these values. At density 1
    // the radius of 8 is half the 16-point size and the knob is round; at other densities the
    // radius scales but the size does not.
    StyleNode.forClassName("toggle-knob")
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(16F))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(16F))
        .withValue(Node2.TOP, LayoutValue.ofPoints(4F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(8F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(8F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(8F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(8F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.surface))
        .build()
        .attachTo(root);

    // The column gap spaces the checkbox's children 8 points apart.
    StyleNode.forType(Checkbox.class)
        .withValue(Node2.COLUMN_GAP, LayoutValue.ofPoints(8F))
        .build()
        .attachTo(root);

    // A 16-point square with radius 4 on the subtle fill. The 10-point mark inside it gets no
    // background from its own rule.
    StyleNode.forClassName("checkbox-box")
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(16F))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(16F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(4F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.subtleFill))
        .build()
        .attachTo(root);

    StyleNode.forClassName("checkbox-mark")
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(10F))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(10F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(2F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(2F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(2F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(2F))
        .build()
        .attachTo(root);

    // In this sheet the mark's only background comes from this rule, which matches a Box with
    // class checkbox-mark under a checked Checkbox, so the accent square is set only while
    // checked.
    StyleNode.forType(Checkbox.class)
        .pseudoClass(":checked")
        .descendant(Box.class)
        .className("checkbox-mark")
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.accent))
        .build()
        .attachTo(root);
  }

  /**
   * The slider is 200 by 12 points. Track and fill are 2 tall at top 5, centered since 5 + 2 + 5 =
   * 12, while the 12-point thumb at top 0 fills the full height.
   */
  private static void styleSliders(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(SliderWidget.class)
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(12F))
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(200F))
        .build()
        .attachTo(root);

    StyleNode.forClassName("slider-track")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(2F))
        .withValue(Node2.TOP, LayoutValue.ofPoints(5F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(1F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.hoverFill))
        .build()
        .attachTo(root);

    // The fill repeats the track's geometry with the accent in place of hoverFill; no width is set
    // for it here.
    StyleNode.forClassName("slider-fill")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(2F))
        .withValue(Node2.TOP, LayoutValue.ofPoints(5F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(1F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(1F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.accent))
        .build()
        .attachTo(root);

    // A radius of 6 is half the 12-point thumb, which gives a circle at density 1.
    StyleNode.forClassName("slider-thumb")
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(12F))
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(12F))
        .withValue(Node2.TOP, LayoutValue.ofPoints(0F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(6F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(6F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(6F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(6F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.accent))
        .build()
        .attachTo(root);
  }

  /**
   * The select shares its 24-point height with each option row. Its right padding of 22 is 10 more
   * than the left padding of 12, which leaves extra room on that side.
   */
  private static void styleSelects(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(Select.class)
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(24F))
        .withValue(Node2.MIN_WIDTH, LayoutValue.ofPoints(160F))
        .withValue(Node2.PADDING_LEFT, LayoutValue.ofPoints(12F))
        .withValue(Node2.PADDING_RIGHT, LayoutValue.ofPoints(22F))
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(
            Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.subtleFill))
        .nested(
            node ->
                node
                    .pseudoClass(":hover")
                    .withValue(Box.BACKGROUND, SolidColor.of(resolved.hoverFill)))
        .build()
        .attachTo(root);

    // The popup has zero vertical padding, so option rows meet its top and bottom edges, and it
    // uses the same background as the options.
    StyleNode.forClassName("select-popup")
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(
            Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.popupSurface))
        .withValue(Node2.PADDING_TOP, LayoutValue.ofPoints(0F))
        .withValue(Node2.PADDING_BOTTOM, LayoutValue.ofPoints(0F))
        .build()
        .attachTo(root);

    // Options highlight on hover with the 0.1 tint, lighter than the 0.15 used on the select
    // itself. The checked option changes its text color to the accent rather than its background.
    StyleNode.forClassName("select-option")
        .withValue(Node2.HEIGHT, LayoutValue.ofPoints(24F))
        .withValue(Node2.PADDING_LEFT, LayoutValue.ofPoints(12F))
        .withValue(Node2.PADDING_RIGHT, LayoutValue.ofPoints(12F))
        .withValue(Node2.JUSTIFY_CONTENT, YogaJustify.CENTER)
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.popupSurface))
        .nested(
            node ->
                node
                    .pseudoClass(":hover")
                    .withValue(Box.BACKGROUND, SolidColor.of(resolved.optionHoverFill)))
        .nested(
            node -> node.pseudoClass(":checked").withValue(TextElement.COLOR, SolidColor.of(resolved.accent)))
        .build()
        .attachTo(root);
  }

  /**
   * A track width of 8 with a thumb radius of 4 makes the thumb's ends round at density 1. The
   * thumb's rest and hover colors come from the scheme's hover and focus fields.
   */
  private static void styleScrollbars(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forClassName("scrollbar-track")
        .withValue(Node2.WIDTH, LayoutValue.ofPoints(8F))
        .build()
        .attachTo(root);

    StyleNode.forClassName("scrollbar-thumb")
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(4F))
        .withValue(Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(4F))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.trackColor))
        .nested(
            node ->
                node
                    .pseudoClass(":hover")
                    .withValue(Box.BACKGROUND, SolidColor.of(resolved.thumbHover)))
        .build()
        .attachTo(root);
  }

  /**
   * The backdrop rule matches only a ModalPanel that also carries modal-backdrop; the content box
   * is matched by class name alone.
   */
  private static void styleModals(final ConfigElement root, final ResolvedTheme resolved) {
    StyleNode.forType(ModalPanel.class)
        .className("modal-backdrop")
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.backdrop))
        .build()
        .attachTo(root);

    StyleNode.forClassName("modal-content")
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(
            Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.modalSurface))
        .build()
        .attachTo(root);

    // Tooltips reuse the base radius on cardSurface, which is the scheme's pressed color, with 10
    // points of side padding and 6 of vertical padding.
    StyleNode.forType(TooltipWidget.class)
        .withValue(Box.BORDER_TOP_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_TOP_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BORDER_BOTTOM_RIGHT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(
            Box.BORDER_BOTTOM_LEFT_RADIUS, resolved.scale(ComponentStyles.baseRadius))
        .withValue(Box.BACKGROUND, SolidColor.of(resolved.cardSurface))
        .withValue(Node2.PADDING_LEFT, LayoutValue.ofPoints(10F))
        .withValue(Node2.PADDING_RIGHT, LayoutValue.ofPoints(10F))
        .withValue(Node2.PADDING_TOP, LayoutValue.ofPoints(6F))
        .withValue(Node2.PADDING_BOTTOM, LayoutValue.ofPoints(6F))
        .build()
        .attachTo(root);
  }

  /**
   * Private constructor: the class holds only static members and is not instantiated.
   */
  private ComponentStyles() {
  }

  // Linearly interpolates the RGB channels towards the target, keeping the source alpha.
  private static int blendColor(final int from, final int to, final float amount) {
    // The source alpha byte is kept by masking. The target's alpha byte is never read, because the
    // loop covers only shifts 0, 8 and 16, which are blue, green and red.
    int out = from & 0xff000000;
    for (int shift = 0; shift <= 16; shift += 8) {
      final int fromChannel = (from >> shift) & 0xff;
      final int toChannel = (to >> shift) & 0xff;
      // Worked red channel for 0xFF3366CC towards white at 0.16: 51 + (255 - 51) * 0.16 = 83.64,
      // which rounds to 84 (0x54). Results fit in 8 bits only when amount is within 0 to 1;
      // nothing clamps them, so a larger result would spill into the next channel's bits when
      // OR-ed in.
      out |= Math.round(fromChannel + (toChannel - fromChannel) * amount) << shift;
    }
    return out;
  }
}
