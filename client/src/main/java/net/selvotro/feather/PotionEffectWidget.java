/*
 * Builds the HUD widget for one status effect: an 18×18 icon and a column holding the name and
 * duration, inside a flow layout. setEffect stores the effect and runs applyLayout only when the
 * effect type or amplifier changes. applyLayout hides the whole layout for effects without an
 * icon. Otherwise it sets the texts and colours, then the alignment, flow direction and centering
 * from the text alignment and display mode. EMBED places the text over the icon.
 */
package net.selvotro.feather;

import net.selvotro.feather.PotionEffectsModule.PotionEffectsSettings;
import net.selvotro.feather.PotionEffectsModule.PotionEffectsSettings.DisplayMode;
import net.selvotro.feather.PotionEffectsModule.PotionEffectsSettings.TextAlignment;
import net.minecraft.class_1291;
import net.minecraft.class_1293;

public class PotionEffectWidget extends AbstractCosmeticEffect {
  private final ThicknessFlowLayout layout =
      new ThicknessFlowLayout(new ColoredSprite(0, 0, 0, 0), 0, FlowLayout.FlowDirection.RIGHT);
  private final MultiLineText textColumn = new MultiLineText("");
  private final ChromaText durationText = new ChromaText("60s");
  private final ChromaText effectNameText = new ChromaText("Hunger");
  /**
   * Created without an effect; setEffect gives it each new instance.
   */
  private final StatusEffectIconWidget iconWidget = new StatusEffectIconWidget(null, 18, 18);
  private boolean blinking;

  public PotionEffectWidget() {
    this.textColumn.addChild(this.effectNameText);
    this.textColumn.addChild(this.durationText);
    this.textColumn.setSpacing(2);
    this.layout.addChild(this.iconWidget);
    this.layout.addChild((Widget) this.textColumn);
    this.layout.setSpacing(2);
  }

  public Widget getRootWidget() {
    return layout;
  }

  public ColorSetting getEffectColor(HudBackgroundConfig config) {
    return config.textColor;
  }

  public void setEffect(class_1293 instance, PotionEffectsSettings config) {
    class_1293 last = effect;
    this.effect = instance;
    this.iconWidget.setEffect(instance);
    // Re-layout happens on the first effect or when the type or amplifier differs, so other
    // changes between calls skip the layout work.
    if (last == null || !instance.method_5579().equals(last.method_5579()) || instance.method_5578() != last.method_5578()) {
      applyLayout(isEffectVisible(config), config);
    }
  }

  public String getEffectText(PotionEffectsSettings config) {
    String name = PotionEffectsModule.getEffectName(effect);
    StringBuilder nameBuilder = new StringBuilder(name);
    // The numeral is the amplifier plus one, so amplifier 1 is shown as the numeral for 2; it is
    // skipped when hasTimedEffect is true.
    if (config.showAmplifier && !hasTimedEffect()) {
      nameBuilder.append(" ").append(NumeralFormatter.toNumeral((this.effect.method_5578() + 1)));
    }
    return nameBuilder.toString();
  }

  public boolean isEffectVisible(PotionEffectsSettings config) {
    // Visible only when an effect is set and ItemCounts reports an icon for it.
    return this.effect != null && ItemCounts.hasEffectIcon(this.effect);
  }

  @Override
  protected void updateFromConfig(PotionEffectsSettings config) {
    super.updateFromConfig(config);
    this.durationText.setText(this.getDurationText(config.durationShorthand));
  }

  @Override
  protected void setActive(boolean blink) {
    this.blinking = blink;
    this.iconWidget.setBlink(blink);
  }

  boolean isBlinking() {
    return blinking;
  }

  protected void applyLayout(boolean enabled, PotionEffectsSettings config) {
    this.layout.setDisabled(!enabled);
    if (!enabled) {
      return;
    }

    // Reset first so the vertical-mode offset of 4 is set fresh on each call rather than left from
    // the previous layout.
    this.layout.setOffsetX(0.0F);
    this.durationText.setColor(config.durationColor);
    this.effectNameText.setText(this.getEffectText(config));
    this.effectNameText.setDisabled(!config.enableEffectName);
    if (config.useCustomEffectNameColor) {
      this.effectNameText.setColor(config.effectNameColor);
    } else {
      // Without a custom colour, the name takes the colour reported by the effect type.
      this.effectNameText.setColorValue((this.effect.method_5579().comp_349()).method_5556());
    }

    // Runs after the name is set; it refreshes the duration text from the shorthand setting.
    this.updateFromConfig(config);
    this.textColumn.setOffset(0.0F, 0.0F);
    // The column is hidden only when both of its lines are disabled.
    this.textColumn.setDisabled(this.effectNameText.isDisabled() && this.durationText.isDisabled());
    this.textColumn.setShadow(config.textShadow);

    // Each line is reset to top-left with no centering, so the alignment cases below start from a
    // known state.
    for (LabelWidget line : this.textColumn.getWidgets()) {
      final Widget widget = line.self();
      widget.alignLeft();
      widget.alignTop();
      widget.setCenterX(false);
      widget.setCenterY(false);
    }

    this.layout.setCenterX(false);
    this.layout.setCenterY(false);
    this.layout.alignLeft();
    this.layout.alignTop();
    // Horizontal mode centres children vertically; vertical mode centres them horizontally only
    // for TOP and BOTTOM text.
    if (config.displayMode == DisplayMode.HORIZONTAL) {
      this.layout.setCenterY(true);
    } else if (config.textAlignment == TextAlignment.BOTTOM || config.textAlignment == TextAlignment.TOP) {
      this.layout.setCenterX(true);
    }

    switch (config.textAlignment) {
      case TOP:
        this.layout.setFlowDirection(FlowLayout.FlowDirection.UP);
        break;
      case BOTTOM:
        this.layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
        break;
      case LEFT:
        // In vertical mode, LEFT text right-aligns the layout so the icon stays on the same edge.
        if (config.displayMode == DisplayMode.VERTICAL) {
          this.layout.alignRight();
        }

        this.layout.setFlowDirection(FlowLayout.FlowDirection.LEFT);
        for (LabelWidget line : this.textColumn.getWidgets()) {
          line.self().alignRight();
        }
        break;
      case RIGHT:
      case EMBED:
        this.layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
        for (LabelWidget line : this.textColumn.getWidgets()) {
          line.self().alignLeft();
        }
        break;
      default:
        break;
    }

    if (config.displayMode == DisplayMode.VERTICAL) {
      this.layout.setOffsetX(4.0F);
    }

    // The second pass sets child centering: TOP and BOTTOM centre across the flow, and the side
    // alignments centre vertically.
    switch (config.textAlignment) {
      case TOP:
      case BOTTOM:
        for (int i = 0; i < this.layout.getChildCount(); i++) {
          Widget child = this.layout.getChild(i);
          child.setCenterX(true);
          child.setCenterY(false);
        }

        for (LabelWidget line : this.textColumn.getWidgets()) {
          line.self().setCenterX(true);
        }
        break;
      case LEFT:
      case EMBED:
      case RIGHT:
        for (int i = 0; i < this.layout.getChildCount(); i++) {
          Widget child = this.layout.getChild(i);
          child.setCenterX(false);
          child.setCenterY(true);
        }
        break;
      default:
        break;
    }

    // Embedded text is placed over the icon instead of beside it
    if (config.textAlignment == TextAlignment.EMBED) {
      for (int i = 0; i < this.layout.getChildCount(); i++) {
        Widget child = this.layout.getChild(i);
        child.setCenterX(false);
        child.setCenterY(false);
      }

      this.layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);

      // For example, name height 9 + spacing 2 + duration height 9 gives 20. With an 18-high icon,
      // the offset is 18 − 20 + 1 = −1, so the text's bottom sits near the icon's bottom. A
      // duration width of 20 gives an x offset of −4.5 − 10 = −14.5.
      float maxHeight = effectNameText.getEffectiveHeight() + textColumn.getSpacing() + durationText.getEffectiveHeight();
      float minWidth = durationText.getEffectiveWidth();
      textColumn.setOffsetY(iconWidget.getEffectiveHeight() - maxHeight + 1.0F);
      textColumn.setOffsetX(-iconWidget.getEffectiveWidth() / 4.0F - minWidth / 2.0F);
      // Shadow is forced on here, overriding the textShadow setting applied above.
      textColumn.setShadow(true);
    }
  }
}
