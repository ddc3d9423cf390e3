/*
 * Node in a tree of UI elements that lays itself out and draws itself on every render call. render
 * multiplies opacity down the tree, sizes stretched elements, places them by margin, inset and
 * alignment, lets centering override that placement, then updates hover and click state from
 * InputGrabber. It draws its content and overlay, then its children inside an optional scale and
 * scissor scope. Children keep an index field that matches their list position, and size, margin,
 * hidden and shift setters tell the parent through empty hook methods for subclasses. Layout,
 * hover and clip read parent fields directly, so render expects an attached parent.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

public class UiElement {

  protected static final RenderBufferSource EMPTY = new VertexBuffer();

  protected UiElement parent;
  protected List<UiElement> children;
  protected BorderedSprite content;
  protected AnimationState2 transition;
  protected boolean transitionReversed;
  protected boolean hidden;
  private float width;
  private float height;
  /**
   * -1 marks an element with no parent; insertChild sets it and removeChild resets it.
   */
  private int index = -1;
  protected float baseOffset = 0;
  /**
   * Set by the parent in layoutChild; baseOffset is the element's own share of it.
   */
  protected float offset = 0;
  protected float opacity = 1;
  protected float insetX;
  protected float insetY;
  protected float marginX;
  protected float marginY;
  protected float scale = 1;
  protected float posX;
  protected float posY;
  protected boolean alignedRight;
  protected boolean alignedBottom;
  protected boolean centerX;
  protected boolean centerY;
  protected boolean stretchX;
  protected boolean stretchY;
  protected float shiftX;
  protected float shiftY;

  /**
   * Refreshed from the parent in endClip so the parent's scissor can be reapplied.
   */
  protected ScissorRect parentClip;
  protected ScissorRect clip;
  protected boolean hovered;
  protected boolean alwaysHoverable;
  protected Consumer<UiElement> onHover;
  protected Consumer<UiElement> onClick;
  /**
   * Button state from the previous frame, so holding the button before hovering doesn't count as a
   * press.
   */
  protected boolean wasPressed;
  protected boolean pressed;
  protected static int counter = 0;
  public UiElement() {
    this.children = new ArrayList<>();
  }

  public UiElement(BorderedSprite content, float width, float height) {
    this.content = content;
    this.width = width;
    this.height = height;
    this.children = new ArrayList<>();
  }

  public void addChild(UiElement child) {
    this.insertChild(this.children.size(), child);
  }

  /**
   * For children [A, B], inserting C at 1 gives [A, C, B] and renumbers B to 2. After
   * onChildInserted, onChildrenChanged runs on this element and then on each ancestor up to the
   * root. An index past the list size throws from ArrayList.add.
   */
  public void insertChild(int childIndex, UiElement child) {
    child.adoptParent(this);
    child.index = childIndex;

    this.children.add(childIndex, child);

    // Update indices for children after the inserted one
    for (int i = childIndex + 1; i < this.children.size(); i++) {
      this.getChild(i).index = i;
    }

    this.onChildInserted(child.index);

    UiElement e = this;

    while (e != null) {
      e.onChildrenChanged();
      e = e.parent;
    }
  }

  public void addChildren(List<UiElement> children) {
    for (UiElement child : children) {
      this.addChild(child);
    }
  }

  public void render(HudRenderState state, float opacity) {
    // The product is what children receive; a parent at 0.5 with its own 0.5 passes 0.25 down.
    opacity *= this.opacity;

    if (hidden) {
      return;
    }

    // Hidden or fully transparent elements also skip hover and click updates, so they can't be
    // clicked.
    if (opacity == 0) {
      return;
    }

    // Stretch runs first so right and bottom alignment use the new size; centering runs last and
    // overrides the X and Y placement.
    this.layoutStretch();

    this.layoutX();
    this.layoutY();
    this.layoutCenter();

    this.updateHover();
    this.updateClickState();

    TransformStack stack = state.getRenderSource();

    float scale = this.scale;

    // begin() here is paired with the end() after the children are rendered
    if (scale != 1) {
      stack.begin();
      stack.scale5(scale, scale);
    }

    float progress = this.computeAnimationProgress(opacity);

    this.renderContent(state, progress);

    // The clip starts after renderContent, so only the overlay and the children are scissored, not
    // the element's own content.
    this.beginClip();

    this.renderOverlay(state, progress);

    // With a reversed transition the children fade with the transition progress instead of the
    // plain opacity.
    float childOpacity = this.transitionReversed ? progress : opacity;

    stack.push();
    this.renderChildren(state, childOpacity);
    stack.pop();

    if (scale != 1) {
      stack.end();
    }

    this.endClip();
  }

  protected void validateHover() {
    if (!this.hovered) {
      return;
    }
  }

  /**
   * For a parent width of 100, shiftX 10, marginX 5 and insetX 0, width becomes 85. The field is
   * written directly, so no parent hook is called.
   */
  protected void layoutStretch() {
    if (this.stretchX) {
      this.width = this.getParentWidth() - this.shiftX - this.marginX - this.insetX;
    }

    if (this.stretchY) {
      this.height = this.getParentHeight() - this.shiftY - this.marginY - this.insetY;
    }
  }

  /**
   * A click fires on release: frame 1 has the button down while hovered and sets pressed, frame 2
   * still holds it, frame 3 sees it up, calls onClick and clears pressed. The release need not
   * happen over the element.
   */
  protected void updateClickState() {
    if (this.hovered && !this.wasPressed && InputGrabber.isButtonDown(0)) {
      this.pressed = true;
    }

    if (this.pressed && !InputGrabber.isButtonDown(0)) {
      if (this.onClick != null) {
        this.onClick.accept(this);
      }
    }

    if (!InputGrabber.isButtonDown(0)) {
      this.pressed = false;
    }

    this.wasPressed = InputGrabber.isButtonDown(0);
  }

  protected void updateHover() {
    float mouseX = (float) InputGrabber.getMouseX();
    float mouseY = (float) InputGrabber.getMouseY();

    // An element can only be hovered while its parent is, unless alwaysHoverable is set. onHover
    // runs on every frame the cursor stays inside, not once.
    if (!this.isParentHovered() && !this.alwaysHoverable) {
      this.hovered = false;
    } else {
      this.hovered = this.isInside(mouseX, mouseY, this.posX, this.posY, this.getWidth(), this.getHeight());

      if (this.hovered && this.onHover != null) {
        this.onHover.accept(this);
      }
    }
  }

  /**
   * Scissor boxes are in framebuffer pixels measured from the bottom, so Y is flipped; with screen
   * height 480, gui scale 2, posY 10 and height 20, clip.y is 480 - 60 = 420.
   */
  protected void beginClip() {
    if (this.clip != null) {
      GL11.glEnable(GL11.GL_SCISSOR_TEST);

      final int screenHeight = GameAccess.getRenderHeight(class_310.method_1551());
      final double guiScale = GameAccess.getGuiScale(class_310.method_1551());

      this.clip.x = (int) (this.posX * guiScale);
      this.clip.y = screenHeight - (int) ((this.posY + this.height) * guiScale);
      this.clip.width = (int) (this.getWidth() * guiScale);
      this.clip.height = (int) (this.getHeight() * guiScale);
      this.clip.applyScissor();
    }
  }

  /**
   * Restores the parent's scissor if it has one, otherwise turns the scissor test off.
   */
  protected void endClip() {
    this.inheritClip();
    if (this.clip != null) {
      if (this.parentClip != null) {
        this.parentClip.applyScissor();
      } else {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
      }
    }
  }

  protected void renderChildren(HudRenderState state, float opacity) {
    for (UiElement child : this.children) {
      this.layoutChild(child);

      child.render(state, opacity);
    }
  }

  /**
   * Each nesting level adds at least 1: a root with both offsets 0 gives its child 1, and that
   * child gives a grandchild with base 0 an offset of 2.
   */
  protected void layoutChild(UiElement child) {
    child.setOffset(this.baseOffset + this.offset + child.baseOffset + 1);
  }

  protected boolean isActive() {
    return this.hovered;
  }

  /**
   * Without a transition the opacity passes through unchanged. When isActive turns true, pressedAt
   * is stamped and the value moves from startValue toward endValue over startTime ms; when it
   * turns false, releasedAt is stamped and it moves back over currentTime ms. For example, 100 ms
   * into a 200 ms startTime the ratio is 0.5 before saturate and lerp.
   */
  protected float computeAnimationProgress(float opacity) {
    if (this.transition == null) {
      return opacity;
    }

    long time = System.currentTimeMillis();

    if (!this.transition.pressed && this.isActive()) {
      this.transition.pressedAt = time;
      this.transition.releasedAt = -1L;
    } else if (this.transition.pressed && !this.isActive()) {
      this.transition.releasedAt = time;
      this.transition.pressedAt = -1L;
    }

    float result = this.transition.startValue;

    if (this.transition.pressedAt != -1L) {
      long d = time - this.transition.pressedAt;
      float w = (float) d / this.transition.startTime;
      float a = MathUtils.saturate(w);

      result = MathUtils.lerp(a, this.transition.startValue, this.transition.endValue);
    } else if (this.transition.releasedAt != -1L) {
      long d = time - this.transition.releasedAt;
      float w = (float) d / this.transition.currentTime;
      float a = MathUtils.saturate(w);

      result = MathUtils.lerp(a, this.transition.endValue, this.transition.startValue);
    }

    // Stored so that the next call can detect the next rising or falling edge.
    this.transition.pressed = this.isActive();

    return result;
  }

  protected void renderContent(HudRenderState state, float opacity) {
    if (this.content == null) {
      return;
    }

    // Skips drawing when the content colour's alpha is zero.
    if (ColorUtil.getAlpha(this.content.getColor()) == 0) {
      // Color is invisible so no point in rendering it
      return;
    }

    DrawStyle style =
        this.buildRenderCommand();

    state.getModelRenderer().submit(new StyledElement(RenderLayer.GUI, state.wrapRenderSource(), this.posX, this.posY, 0, this.getWidth(), this.getHeight(), style));
  }

  private DrawStyle buildRenderCommand() {
    DrawStyle.Builder builder = DrawStyle.Builder.createDefault();

    // Slot widgets get a full border with a colour fill, content without a texture gets a flat
    // colour, and anything else gets the texture region tinted by its colour.
    if (this.content instanceof CosmeticSlotWidget) {
      builder.setBorderFull()
          .setFill(new ColorModulator(this.content.getColor()));
    } else if (this.content.getTexture() == null) {
      builder
          .setFill(new ColorModulator(this.content.getColor()));
    } else {
      builder
          .setFill(
              new TexturedRect2(
                  this.content.getTexture(),
                  this.content.getRegionX(),
                  this.content.getRegionY(),
                  this.content.getRegionWidth(),
                  this.content.getRegionHeight(),
                  this.content.getTextureWidth(),
                  this.content.getTextureHeight(),
                  this.content.getColor()
              )
          );
    }

    // The border colour goes into the shadow and the border width into the stroke width.
    if (this.content.hasBorder()) {
      builder
          .setShadow(new ColorModulator(this.content.getBorderColor()))
          .setStrokeWidth(this.content.getBorderWidth());
    }

    return builder.build();
  }

  protected void renderOverlay(HudRenderState state, float opacity) {
  }

  public void createClip() {
    this.clip = new ScissorRect();
  }

  protected void layoutCenter() {
    float pw = this.getParentWidth();
    float ph = this.getParentHeight();

    if (this.centerX) {
      // For a parent at x 0 and 100 wide and a 40-wide element, posX is 30; unlike layoutX, this
      // value is not divided by scale.
      this.posX = this.getParentX() + (pw - this.getWidth()) / 2f;
    }

    if (this.centerY) {
      this.posY = this.getParentY() + (ph - this.getHeight()) / 2f;
    }
  }

  protected void layoutY() {
    if (!this.alignedBottom) {
      // Divided by scale because render scales the stack by the same factor; parentY 20, marginY
      // 4, insetY 0 and scale 2 give posY 12.
      this.posY = (this.getParentY() + this.marginY + this.insetY) / this.scale;
    } else {
      float parentHeight = this.getParentHeight();
      // Bottom alignment: parentY 0, parent height 100, height 20 and marginY 5 give 75, then
      // divided by scale.
      this.posY =
          (this.getParentY() + parentHeight - this.height - this.marginY - this.insetY) /
              this.scale;
    }
  }

  protected void layoutX() {
    if (!this.alignedRight) {
      this.posX = (this.getParentX() + this.marginX + this.insetX) / this.scale;
    } else {
      float parentWidth = this.getParentWidth();
      this.posX =
          (this.getParentX() + parentWidth - this.width - this.marginX - this.insetX) /
              this.scale;
    }
  }

  public void alignRight() {
    this.alignedRight = true;
  }

  public void unalignBottom() {
    this.alignedBottom = false;
  }

  public void unalignRight() {
    this.alignedRight = false;
  }

  public void alignBottom() {
    this.alignedBottom = true;
  }

  protected boolean isParentHovered() {
    return this.parent.hovered;
  }

  protected void inheritClip() {
    this.parentClip = this.parent.clip;
  }

  protected float getParentX() {
    return this.parent.posX;
  }

  protected float getParentY() {
    return this.parent.posY;
  }

  protected float getParentHeight() {
    return this.parent.getHeight();
  }

  protected float getParentWidth() {
    return this.parent.getWidth();
  }

  public void setOnClick(Consumer<UiElement> onClick) {
    this.onClick = onClick;
  }

  public boolean isHovered() {
    return this.hovered;
  }

  public void setOnHover(Consumer<UiElement> onHover) {
    this.onHover = onHover;
  }

  /**
   * Goes from last to first so each removal leaves the indices still to be visited unchanged.
   */
  public void removeAllChildren() {
    for (int index = this.getChildCount() - 1; index > -1; index--) {
      UiElement child = this.getChild(index);
      this.removeChild(child);
    }
  }

  /**
   * Ignores elements whose parent is not this one, and removes by the child's stored index, so
   * that index must match its list position.
   */
  public void removeChild(UiElement child) {
    if (child.parent != this) {
      return;
    }

    this.children.remove(child.index);

    // Update indices for children after the removed one
    for (int i = child.index; i < this.children.size(); i++) {
      this.children.get(i).index = i;
    }

    this.onChildRemoved(child.index);

    child.index = -1;
    child.parent = null;
  }

  public UiElement getFirstChild() {
    // Throws IndexOutOfBoundsException when there are no children.
    return this.children.get(0);
  }

  public UiElement getChild(int index) {
    return this.children.get(index);
  }

  public UiElement getParent() {
    return this.parent;
  }

  public int getIndex() {
    return this.index;
  }

  public int getChildCount() {
    return this.children.size();
  }

  public void setParent(UiElement parent) {
    this.parent = parent;
  }

  public void setContent(BorderedSprite content) {
    this.content = content;
  }

  @Nullable
  public BorderedSprite getContent() {
    return this.content;
  }

  public boolean hasContent() {
    return this.getContent() != null;
  }

  public void setMarginX(float value) {
    // The parent is only told when the value actually changes; the same holds for the other
    // margin, size and hidden setters.
    boolean changed = value != this.marginX;
    this.marginX = value;

    if (changed && this.parent != null) {
      this.parent.onChildChanged(this.index);
    }
  }

  public void setCenterY(boolean centerY) {
    this.centerY = centerY;
  }

  public void setMarginY(float value) {
    boolean changed = value != this.marginY;
    this.marginY = value;

    if (changed && this.parent != null) {
      this.parent.onChildChanged(this.index);
    }
  }

  private void adoptParent(UiElement parent) {
    this.parent = parent;
  }

  public boolean isHidden() {
    return this.hidden;
  }

  public void setHidden(boolean value) {
    boolean changed = value != this.hidden;
    this.hidden = value;

    if (this.parent != null && changed) {
      this.parent.onChildChanged(this.index);
    }
  }

  public float getWidth() {
    // Hidden elements report zero size, so parents and siblings that measure them see no space
    // taken.
    if (this.hidden) {
      return 0;
    }

    return this.width;
  }

  public void setWidth(float value) {
    boolean changed = value != this.width;
    this.width = value;

    if (changed && this.parent != null) {
      this.parent.onChildChanged(this.index);
    }
  }

  public float getHeight() {
    if (this.hidden) {
      return 0;
    }

    return this.height;
  }

  public void setHeight(float value) {
    boolean changed = value != this.height;
    this.height = value;

    if (changed && this.parent != null) {
      this.parent.onChildChanged(this.index);
    }
  }

  public void setMargins(float marginX, float marginY) {
    this.setMarginX(marginX);
    this.setMarginY(marginY);
  }

  protected void propagateInsetX(UiElement child, float value) {
    child.setInsetX(value);
  }

  protected void propagateInsetY(UiElement child, float value) {
    child.setInsetY(value);
  }

  protected void setInsetX(float value) {
    this.insetX = value;
  }

  protected void setInsetY(float value) {
    this.insetY = value;
  }

  public void setBaseOffset(float baseOffset) {
    this.baseOffset = baseOffset;
  }

  public float getOffset() {
    return this.offset;
  }

  protected void setOffset(float offset) {
    this.offset = offset;
  }

  public float getMarginX() {
    return this.marginX;
  }

  public void setCenterX(boolean centerX) {
    this.centerX = centerX;
  }

  public float getMarginY() {
    return this.marginY;
  }

  public float getScale() {
    return this.scale;
  }

  public void setScale(float value) {
    this.scale = value;
  }

  public void setTransition(AnimationState2 transition, boolean reverse) {
    this.transition = transition;
    this.transitionReversed = reverse;
  }

  public AnimationState2 getTransition() {
    return this.transition;
  }

  public float getOpacity() {
    return this.opacity;
  }

  public void setOpacity(float opacity) {
    this.opacity = opacity;
  }

  public void setStretch(boolean x, boolean y) {
    this.stretchX = x;
    this.stretchY = y;
  }

  /**
   * Unlike the other setters, this notifies the parent even when the values are unchanged.
   */
  public void setShift(float shiftX, float shiftY) {
    this.shiftX = shiftX;
    this.shiftY = shiftY;

    if (this.parent != null) {
      this.parent.onChildChanged(this.index);
    }
  }

  public void setAlwaysHoverable() {
    this.alwaysHoverable = true;
  }

  /**
   * Half-open bounds: with sx 10 and sw 20, x from 10 up to but not including 30 is inside.
   */
  protected boolean isInside(float x, float y, float sx, float sy, float sw, float sh) {
    return x >= sx && x < sx + sw && y >= sy && y < sy + sh;
  }

  public UiElement getSelf() {
    return this;
  }

  public void requestRelayout() {
    if (this.parent != null) {
      this.parent.onChildRelayout(this.index);
    }
  }

  /**
   * The hooks do nothing here; subclasses override them to react to changes in their children.
   */
  protected void onChildRelayout(int index) {
  }

  protected void onChildChanged(int index) {
  }

  protected void onChildInserted(int index) {
  }

  protected void onChildrenChanged() {
  }

  protected void onChildRemoved(int index) {
  }

  public float getPosX() {
    return this.posX;
  }

  public float getPosY() {
    return this.posY;
  }
}
