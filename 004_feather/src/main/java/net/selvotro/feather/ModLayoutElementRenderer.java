/*
 * Draws the editing overlay for one HUD element: a colored selection box, a title label on the
 * side facing the screen center, corner handles, a thin resize outline, and settings and remove
 * icons. setElement must supply the element before any render call, because every method reads it.
 * The selection box, label and icons use absolute screen positions, while the handles and outline
 * use element-local coordinates through the transform built in mouseClicked. Each shape is
 * submitted to the render state's model renderer.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

@Singleton
class ModLayoutElementRenderer implements ModLayoutElementListener {

  private static final class_2960 REMOVE_ICON =
      Identifiers.modId("textures/gui/modlayout/remove.png");

  private static final class_2960 SETTINGS_ICON =
      Identifiers.modId("textures/gui/modlayout/settings.png");

  /**
   * Null after clearElement, when every render method here would fail on dereference.
   */
  private HudElement3 element;
  private long lastUpdate;

  @Override
  public void setElement(final HudElement3 element) {
    this.element = element;
  }

  @Override
  public void clearElement() {
    this.element = null;
  }

  @Override
  public void renderSelection(final HudRenderState renderState, final int color) {
    var drawStyle =
        DrawStyle.Builder.createDefault().setFill(new ColorModulator(color)).build();

    var elementUpdate =
        new StyledElement(
            RenderLayer.DEFAULT,
            renderState.wrapRenderSource(),
            (float) this.element.getRelativeX(),
            (float) this.element.getRelativeY(),
            0,
            Math.round(this.element.getScaledWidth()),
            Math.round(this.element.getScaledHeight()),
            drawStyle);

    renderState.getModelRenderer().submitSceneData(elementUpdate);
  }

  @Override
  public void renderLabel(final HudRenderState renderState, final boolean showScale) {
    var displayWidth = WindowHelper.getScaledWidth();
    var displayHeight = WindowHelper.getScaledHeight();
    var elemHeight = (int) this.element.getScaledHeight();

    var mPadding = 4;
    var text = TextUtil2.translate(this.element.getTitle());

    if (showScale) {
      text += " (" + this.element.getScaleLabel() + ")";
    }

    var stringWidth =
        ItemRenderUtil.getStringWidth(text);

    var elemWidth = (int) Math.round(this.element.getScaledWidth());
    // The label side comes from the element's center. On a screen 400 wide, an element at x 300
    // with width 50 has its center at 325, which is at or past 200, so the label is right-aligned.
    var rightSide =
        this.element.getRelativeX() + (this.element.getScaledWidth() / 2) >= (displayWidth / 2.0);
    var topSide =
        this.element.getRelativeY() + (this.element.getScaledHeight() / 2)
            <= (displayHeight / 2.0);
    var tempX = this.element.getRelativeX();

    if (rightSide) {
      tempX += elemWidth;
    }

    double tempY = this.element.getRelativeY();

    if (topSide) {
      // For an element in the upper half the label goes below it, otherwise above. The base size
      // is added here and removed after clamping, so the label's top lands 4 units below the
      // element: y 20 and height 30 give 54.
      tempY += elemHeight + mPadding + ItemRenderUtil.getBaseSize();
    } else {
      tempY -= mPadding + ItemRenderUtil.getBaseSize();
    }

    // Clamping comes before the later subtractions, so text anchored at a clamped right or bottom
    // edge is then pulled back inside the screen.
    tempX = MathUtils.clampFloat(tempX, 0, displayWidth);
    tempY = MathUtils.clampFloat(tempY, 0, displayHeight);

    if (topSide) {
      tempY -= ItemRenderUtil.getBaseSize();
    }

    if (rightSide) {
      // Right-aligns the label to the element's right edge: a right edge at 350 and a text width
      // of 60 start the label at 290.
      tempX -= stringWidth;
    }

    var styled =
        TextStyle.Builder.create()
            .setColor(new ColorModulator(0xFFFFFFFF))
            .setShadow(false)
            .build();

    renderState
        .getModelRenderer()
        .submit(
            (DrawCommand) new StyledLabel(
                HashedKey.PRIMARY,
                renderState.wrapRenderSource(),
                (float) tempX,
                (float) tempY,
                FormattedText.fromString(text),
                styled));
  }

  @Override
  public void renderHandles(
    final HudRenderState renderState, final MatrixHolder guiTransform, final int color) {
    // Four 4-unit squares are centered on the corners; for a 50 by 20 element they sit at (-2,-2),
    // (48,-2), (-2,18) and (48,18).
    var elemWidth = (int) Math.round(this.element.getScaledWidth());
    var elemHeight = (int) Math.round(this.element.getScaledHeight());
    var drawStyle =
        DrawStyle.Builder.createDefault().setFill(new ColorModulator(color)).build();
    var buildHandle =
        new StyledElement(
            RenderLayer.DEFAULT, guiTransform, -2, -2, 0, 4, 4, drawStyle);

    renderState.getModelRenderer().submitSceneData(buildHandle);
    renderState
        .getModelRenderer()
        .submit(buildHandle.toBuilder().setX(elemWidth - 2).build());
    renderState
        .getModelRenderer()
        .submit(buildHandle.toBuilder().setY(elemHeight - 2).build());
    renderState
        .getModelRenderer()
        .submit(
            buildHandle
                .toBuilder()
                .setX(elemWidth - 2)
                .setY(elemHeight - 2)
                .build());
  }

  @Override
  public void renderResizeHandle(
    final HudRenderState renderState,
    final MatrixHolder guiTransform,
    final int color,
    final HudLayout.Edge edge) {
    var elemWidth = (int) Math.round(this.element.getScaledWidth());
    var elemHeight = (int) Math.round(this.element.getScaledHeight());

    var drawStyle =
        DrawStyle.Builder.createDefault().setFill(new ColorModulator(color)).build();
    // The line is one physical pixel thick: at scale factor 2 it is 0.5 units.
    var width = (float) (1.0 / WindowHelper.getScaleFactor());
    var handle =
        new StyledElement(
            RenderLayer.DEFAULT, guiTransform, 0, 0, 0, elemWidth, width, drawStyle);

    renderState.getModelRenderer().submitSceneData(handle);
    // The side strips start below the top strip and are shortened by two thicknesses, so they fit
    // between the top and bottom strips: height 20 at thickness 0.5 gives sides 19 long.
    var edgePart1 =
        handle.modify(
            el ->
                el.setY(width)
                    .setWidth(width)
                    .setHeight(elemHeight - (width * 2.0f)));

    renderState.getModelRenderer().submit(edgePart1);

    var edgePart2 =
        handle.modify(
            el ->
                el.setX(elemWidth - width)
                    .setY(width)
                    .setWidth(width)
                    .setHeight(elemHeight - (width * 2.0f)));

    renderState.getModelRenderer().submit(edgePart2);

    var edgePart3 = handle.modify(el -> el.setY(elemHeight - width));
    renderState.getModelRenderer().submit(edgePart3);
  }

  @Override
  public void mouseClicked(
    final HudRenderState renderState,
    final double mouseX,
    final double mouseY,
    final int resizeColor,
    final int handleColor,
    final HudLayout.Edge edge) {
    // Handles use element-local coordinates, so the transform is captured while translated to the
    // element's position, and pop then restores the shared render source.
    renderState.getRenderSource().push();
    renderState
        .getRenderSource()
        .translate(
            (float) this.element.getRelativeX(),
            (float) this.element.getRelativeY());

    var transformed =
        renderState.wrapRenderSource();
    renderState.getRenderSource().pop();

    // A zero color turns that part off: resizeColor 0 skips both the cursor change and the
    // outline, and handleColor 0 skips the handles.
    if (resizeColor != 0) {
      if (edge == HudLayout.Edge.LEFT
          || edge == HudLayout.Edge.RIGHT
          || edge == HudLayout.Edge.TOP
          || edge == HudLayout.Edge.BOTTOM) {
        // GLFW horizontal (0x36005) or vertical (0x36006) resize cursor
        var value =
            (edge == HudLayout.Edge.LEFT || edge == HudLayout.Edge.RIGHT) ? 0x00036005 : 0x00036006;
        GlState.setCursor(value);
      } else if (edge != HudLayout.Edge.NONE) {
        GlState.setCornerResizeCursor();
      }

      this.renderResizeHandle(renderState, transformed, resizeColor, edge);
    }

    if (handleColor != 0) {
      this.renderHandles(renderState, transformed, handleColor);
    }
  }

  @Override
  public void renderIcons(final HudRenderState renderState) {
    // The icon size is 24 divided by the GUI scale factor, so at scale factor 2 the icons are 12
    // units square.
    var iconSize = (48.0f / ((float) WindowHelper.getScaleFactor() * 2.0f));
    var elemWidth = (int) this.element.getScaledWidth();
    var elemHeight = (int) this.element.getScaledHeight();

    var settingsStyle =
        DrawStyle.Builder.createDefault()
            .setFill(TexturedRect2.fromIdentifierWithColor(SETTINGS_ICON, 0xFFFFFFFF))
            .build();
    var settingsIcon =
        new StyledElement(
            RenderLayer.DEFAULT,
            renderState.wrapRenderSource(),
            (float) this.element.getRelativeX() + iconSize * 0.5f,
            (float) this.element.getRelativeY() + elemHeight - iconSize,
            0,
            iconSize,
            iconSize,
            settingsStyle);

    renderState.getModelRenderer().submitSceneData(settingsIcon);

    var removeStyle =
        DrawStyle.Builder.createDefault()
            .setFill(TexturedRect2.fromIdentifierWithColor(REMOVE_ICON, 0xFFFFFFFF))
            .build();
    // Bottom-aligned and half an icon in from the right edge: a width of 50 and an icon size of 12
    // place it at the element's x plus 32.
    var removeIcon =
        new StyledElement(
            RenderLayer.DEFAULT,
            renderState.wrapRenderSource(),
            (float) this.element.getRelativeX() + elemWidth - iconSize * 1.5f,
            (float) this.element.getRelativeY() + elemHeight - iconSize,
            0,
            iconSize,
            iconSize,
            removeStyle);

    renderState.getModelRenderer().submitSceneData(removeIcon);
  }
}
