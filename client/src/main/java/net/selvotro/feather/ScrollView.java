/*
 * A scrollable box whose content panel is shifted by rounded scroll offsets, with vertical and
 * horizontal scrollbar tracks and thumbs laid over it as pinned absolute children. Wheel input,
 * track clicks, thumb drags and the scrollTo methods only set target offsets, or snap target and
 * current together when not animating. The frame callback onFrame then clamps and smooths the
 * current offsets, shows or hides the bars, sizes the thumbs and notifies the ScrollListener. When
 * the scene has a render target attached, the SceneView hooks take over the animation:
 * beforeRender hands offsets and bounds to scrollState, and afterRender copies the results back.
 * The overflow-x and overflow-y styles choose which axes scroll.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Optional;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Scrollable container with smooth scrolling, draggable scrollbars, and track-click page scrolling.
 */
@ProfileClass
public class ScrollView extends Box implements Marker3, RenderScene.SceneView {

  public static final String SCROLLBAR_TRACK_CLASS = "scrollbar-track";
  public static final String SCROLLBAR_THUMB_CLASS = "scrollbar-thumb";
  public static final String SCROLLBAR_TRACK_HORIZONTAL_CLASS = "scrollbar-track-horizontal";
  public static final String SCROLLBAR_THUMB_HORIZONTAL_CLASS = "scrollbar-thumb-horizontal";

  /** Pixels scrolled per mouse wheel notch. */
  public static final PropertyKey<Float> WHEEL_STEP =
      OptionFactory.create(ScrollView.class, "wheel-step", 100.0F);

  /** Smoothing speed; <= 0 snaps instantly. */
  public static final PropertyKey<Float> SCROLL_SMOOTHING =
      OptionFactory.create(ScrollView.class, "scroll-smoothing", 50.0F);

  /** Overflow-x. Only scroll enables horizontal scrolling. */
  public static final PropertyKey<YogaOverflow> OVERFLOW_X =
      OptionFactory.create(
          ScrollView.class,
          "overflow-x",
          StyledPropertyMetadata.<YogaOverflow>builder().withDefault(YogaOverflow.HIDDEN).build(),
          false);

  /** Overflow-y. Only scroll enables vertical scrolling. */
  public static final PropertyKey<YogaOverflow> OVERFLOW_Y =
      OptionFactory.create(
          ScrollView.class,
          "overflow-y",
          StyledPropertyMetadata.<YogaOverflow>builder().withDefault(YogaOverflow.SCROLL).build(),
          false);

  /**
   * Passed to ScrollMath.thumbLength as the smallest thumb length in pixels.
   */
  private static final float MIN_THUMB_SIZE = 24.0F;
  /**
   * Cap on the time step fed to smoothApproach, in the units of Platform2.millis(). A long stall
   * between frames does not produce one huge step.
   */
  private static final long MAX_FRAME_DT = 100L;

  private final ScrollContentPanel scrollContent;
  final Box scrollbarTrack;
  private final ScrollbarThumb scrollbarThumb;
  final Box horizontalScrollbarTrack;
  private final ScrollbarThumb horizontalScrollbarThumb;

  /**
   * The offset currently applied. ScrollContentPanel and the thumbs read it directly, which is why
   * it is package-visible. targetOffsetY is where smoothing heads, and the two match once the
   * motion settles.
   */
  float scrollOffsetY;
  private float targetOffsetY;

  float scrollOffsetX;
  private float targetOffsetX;
  /**
   * Cached result of computeContentWidth. onFrame refreshes it only while horizontal scrolling is
   * on.
   */
  private float contentWidth;

  private boolean horizontal;
  private boolean vertical = true;

  /**
   * Holds the Platform2.millis() value of the previous onFrame, despite its name. 0 means no frame
   * yet, so the first time step is 0.
   */
  private long lastFrameNanos;
  private final RenderScene.FrameCallback frameCallback = this::onFrame;

  private float wheelStep = 100.0F;
  private float scrollSmoothing = 50.0F;

  /**
   * -1 never equals a real size or inset, so the first onFrame always writes the thumb sizes and
   * track positions.
   */
  private float thumbHeightCache = -1.0F;
  private float thumbWidthCache = -1.0F;
  /**
   * The shown state last pushed to each track. setShown is called only when it flips.
   */
  private boolean scrollable = true;
  private boolean scrollableX = true;
  private float trackInset = -1.0F;
  private float trackXInset = -1.0F;
  @Nullable private ScrollListener scrollListener;

  /**
   * The animation state used when the scene drives scrolling. It is handed to the scene as the
   * render surface and to the content panel.
   */
  final ScrollAnimator scrollState = new ScrollAnimator();
  /**
   * Set whenever offsets or targets change locally. It tells beforeRender to resync scrollState.
   */
  private boolean layoutDirty = true;
  /**
   * The offsets afterRender last copied from scrollState. If scrollOffsetY still equals this
   * value, nothing local moved it. NaN never compares equal, so it forces beforeRender to push the
   * local offset.
   */
  private float lastOffsetY = Float.NaN;
  private float lastOffsetX = Float.NaN;
  /**
   * Offsets stored at the end of onFrame. When the scene drives scrolling, the next onFrame
   * compares against them to notice changes made by afterRender.
   */
  private float previousY;
  private float previousX;

  /** @param debugName debug name of the element */
  public ScrollView(String debugName) {
    super(debugName);
    this.setOverflow(YogaOverflow.SCROLL);

    this.scrollContent = new ScrollContentPanel(this);
    // The panel neither grows nor shrinks, so its layout height is the content size that
    // getContentHeight reports.
    this.scrollContent.setFlexGrow(0.0F);
    this.scrollContent.setFlexShrink(0.0F);
    this.addChild(this.scrollContent);

    this.scrollbarTrack = new Box("Scrollbar Track");
    this.scrollbarTrack.getStyleSet().addName(SCROLLBAR_TRACK_CLASS);
    this.scrollbarTrack.setPositionType(YogaPositionType.ABSOLUTE);
    this.scrollbarTrack.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(0.0F));
    this.scrollbarTrack.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0.0F));
    this.scrollbarTrack.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0.0F));
    this.addChild(this.scrollbarTrack);

    this.scrollbarThumb = new ScrollbarThumb(this, false);
    this.scrollbarThumb.getStyleSet().addName(SCROLLBAR_THUMB_CLASS);
    this.scrollbarThumb.setPositionType(YogaPositionType.ABSOLUTE);
    this.scrollbarThumb.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0.0F));
    this.scrollbarThumb.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0.0F));
    this.scrollbarTrack.addChild(this.scrollbarThumb);

    this.horizontalScrollbarTrack = new Box("Horizontal Scrollbar Track");
    this.horizontalScrollbarTrack.getStyleSet().addName(SCROLLBAR_TRACK_HORIZONTAL_CLASS);
    this.horizontalScrollbarTrack.setPositionType(YogaPositionType.ABSOLUTE);
    this.horizontalScrollbarTrack.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0.0F));
    this.horizontalScrollbarTrack.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0.0F));
    this.horizontalScrollbarTrack.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0.0F));
    this.addChild(this.horizontalScrollbarTrack);

    this.horizontalScrollbarThumb = new ScrollbarThumb(this, true);
    this.horizontalScrollbarThumb.getStyleSet().addName(SCROLLBAR_THUMB_HORIZONTAL_CLASS);
    this.horizontalScrollbarThumb.setPositionType(YogaPositionType.ABSOLUTE);
    this.horizontalScrollbarThumb.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(0.0F));
    this.horizontalScrollbarThumb.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0.0F));
    this.horizontalScrollbarTrack.addChild(this.horizontalScrollbarThumb);

    this.scrollbarTrack.setValue(SceneNode.PINNED, true);
    this.horizontalScrollbarTrack.setValue(SceneNode.PINNED, true);

    // Hooks into the current scene's frame callbacks and views and ties every subscription to the
    // disposables. Resetting the dirty flag and the NaN markers makes the first beforeRender after
    // attaching push the local offsets into scrollState.
    this.register(disposables -> {
      var scene = this.getScene();
      if (scene != null) {
        scene.addFrameCallback(this.frameCallback);
        scene.addView(this);
        this.layoutDirty = true;
        this.lastOffsetY = Float.NaN;
        this.lastOffsetX = Float.NaN;
        disposables.add(Disposable.fromAction(() -> {
          scene.removeFrameCallback(this.frameCallback);
          scene.removeView(this);
        }));
      }

      Disposables.track(this.observe(Events2.pointerWheel).subscribe(
        event -> this.onScrollInput(event)
      ), disposables);

      Disposables.track(this.scrollbarTrack.observePointerPressed().subscribe(
        event -> this.onVerticalTrackClick(event)
      ), disposables);

      Disposables.track(this.horizontalScrollbarTrack.observePointerPressed().subscribe(
        event -> this.onHorizontalTrackClick(event)
      ), disposables);

      // Style values arrive as Optional. An unset value falls back to the same defaults the keys
      // declare.
      Disposables.track(this.observe(WHEEL_STEP).subscribe(
        event -> this.wheelStep = (Float) ((Optional) event).orElse(100.0F)
      ), disposables);

      Disposables.track(this.observe(SCROLL_SMOOTHING).subscribe(
        event -> this.scrollSmoothing = (Float) ((Optional) event).orElse(50.0F)
      ), disposables);

      // Each overflow event updates one axis and keeps the other axis's current flag. Only SCROLL
      // enables an axis, so HIDDEN or VISIBLE disable it.
      Disposables.track(this.observe(OVERFLOW_X).subscribe(
        event -> this.updateOverflow(isScrollable((YogaOverflow) ((Optional) event).orElse(YogaOverflow.HIDDEN)), this.vertical)
      ), disposables);

      Disposables.track(this.observe(OVERFLOW_Y).subscribe(
        event -> this.updateOverflow(this.horizontal, isScrollable((YogaOverflow) ((Optional) event).orElse(YogaOverflow.SCROLL)))
      ), disposables);
    });
  }

  private static boolean isScrollable(YogaOverflow overflow) {
    return overflow == YogaOverflow.SCROLL;
  }

  /**
   * Turning horizontal scrolling on sizes the panel to its max-content width, at least 100% of
   * this box, and stops it stretching. Turning it off restores auto width. A disabled axis is
   * reset to 0, and its NaN marker makes beforeRender push that 0.
   */
  private void updateOverflow(boolean horizontal, boolean vertical) {
    var changedX = horizontal != this.horizontal;
    this.horizontal = horizontal;
    this.vertical = vertical;

    // Panel sizing is changed only when the horizontal flag actually flips.
    if (changedX && horizontal) {
      this.scrollContent.setWidth(LayoutValue.getMaxContent());
      this.scrollContent.setMinWidth(LayoutValue.ofPercent(100.0F));
      this.scrollContent.setAlignSelf(YogaAlign.FLEX_START);
    } else if (changedX) {
      this.scrollContent.setWidth(LayoutValue.getAuto());
      this.scrollContent.setMinWidth(LayoutValue.getUndefined());
      this.scrollContent.setAlignSelf(YogaAlign.AUTO);
    }

    if (!horizontal) {
      this.scrollOffsetX = 0.0F;
      this.targetOffsetX = 0.0F;
      this.lastOffsetX = Float.NaN;
    }

    if (!vertical) {
      this.scrollOffsetY = 0.0F;
      this.targetOffsetY = 0.0F;
      this.lastOffsetY = Float.NaN;
    }

    this.layoutDirty = true;
    this.invalidateWithThumbs();
  }

  /** @return inner scroll content panel */
  public Box getScrollContent() {
    return this.scrollContent;
  }

  /** @return current vertical scroll offset in pixels */
  public float getScrollY() {
    return this.scrollOffsetY;
  }

  /** @return current horizontal scroll offset in pixels */
  public float getScrollX() {
    return this.scrollOffsetX;
  }

  /** @return visible vertical viewport height in pixels */
  public float getViewportHeight() {
    // Padding is subtracted from the box height. NaN or infinite layout values become 0.
    return sanitize(this.getLayoutHeight() - this.getLayoutNode().getLayoutPadding(YogaEdge.TOP) - this.getLayoutNode().getLayoutPadding(YogaEdge.BOTTOM));
  }

  /** @return visible horizontal viewport width in pixels */
  public float getViewportWidth() {
    return sanitize(this.getLayoutWidth() - this.getLayoutNode().getLayoutPadding(YogaEdge.LEFT) - this.getLayoutNode().getLayoutPadding(YogaEdge.RIGHT));
  }

  /** @return vertical scrollable content height in pixels */
  public float getContentHeight() {
    // A disabled axis reports 0, so clamping and the can-scroll tests treat it as having nothing
    // to scroll.
    return this.vertical ? sanitize(this.scrollContent.getLayoutHeight()) : 0.0F;
  }

  /** @return horizontal scrollable content width in pixels */
  public float getContentWidth() {
    return this.horizontal ? this.contentWidth : 0.0F;
  }

  /**
   * Layout width alone misses children that stick out of the panel. The result is the larger of
   * the panel width and the farthest right edge of any displayed child plus the panel's right
   * padding. Example: a panel 300 wide with right padding 8 and a child at left 250, width 120
   * gives 378.
   */
  private float computeContentWidth() {
    var panel = this.scrollContent;
    var width = sanitize(panel.getLayoutWidth());
    var paddingRight = sanitize(panel.getLayoutNode().getLayoutPadding(YogaEdge.RIGHT));
    var count = panel.getChildCount();
    for (int ind = 0; ind < count; ind++) {
      var child = panel.getChild(ind);
      if (child.getDisplay() == YogaDisplay.NONE) {
        continue;
      }

      var right = child.getLeft() + child.getLayoutWidth() + paddingRight;
      width = Math.max(width, sanitize(right));
    }
    return width;
  }

  private static float sanitize(float value) {
    return Float.isNaN(value) || Float.isInfinite(value) ? 0.0F : value;
  }

  /**
   * Only the lower bound of 0 is enforced here. The upper bound is applied later by clampOffset in
   * onFrame, or through the bounds given to scrollState. Without animation the current offset
   * snaps, and NaN makes beforeRender push the snap.
   */
  public void scrollTo(float offset, boolean animate) {
    this.targetOffsetY = Math.max(0.0F, offset);
    if (!animate) {
      this.scrollOffsetY = this.targetOffsetY;
      this.lastOffsetY = Float.NaN;
    }
    this.layoutDirty = true;
    this.invalidateWithThumbs();
  }

  public void scrollBy(float delta, boolean animate) {
    // The delta is added to the target and not to the current offset, so calls during an animation
    // add up. Example: with target 200 and current 150, scrollBy(100) heads to 300.
    this.scrollTo(this.targetOffsetY + delta, animate);
  }

  /**
   * Does nothing unless horizontal scrolling is enabled.
   */
  public void scrollToX(float offset, boolean animate) {
    if (!this.horizontal) {
      return;
    }
    this.targetOffsetX = Math.max(0.0F, offset);
    if (!animate) {
      this.scrollOffsetX = this.targetOffsetX;
      this.lastOffsetX = Float.NaN;
    }
    this.layoutDirty = true;
    this.invalidateWithThumbs();
  }

  public void scrollByX(float delta, boolean animate) {
    this.scrollToX(this.targetOffsetX + delta, animate);
  }

  /**
   * Finds the descendant's span in content coordinates from its absolute position relative to the
   * panel, then scrolls the least amount that brings it into view. Example: with viewport 400,
   * target 100 and a child spanning 450–520, the target becomes 120. A child taller than the
   * viewport whose top is visible ends up aligned by its bottom.
   */
  public void scrollToChild(SceneNode descendant, boolean animate) {
    var top = FlowEventProcessor.getAbsoluteY(descendant) - FlowEventProcessor.getAbsoluteY(this.scrollContent);
    var bottom = top + descendant.getLayoutHeight();
    var viewport = this.getViewportHeight();

    if (top < this.targetOffsetY) {
      this.scrollTo(top, animate);
    } else if (bottom > this.targetOffsetY + viewport) {
      this.scrollTo(bottom - viewport, animate);
    }

    if (this.horizontal) {
      var left = FlowEventProcessor.getAbsoluteX(descendant) - FlowEventProcessor.getAbsoluteX(this.scrollContent);
      var right = left + descendant.getLayoutWidth();
      var viewportWidth = this.getViewportWidth();

      if (left < this.targetOffsetX) {
        this.scrollToX(left, animate);
      } else if (right > this.targetOffsetX + viewportWidth) {
        this.scrollToX(right - viewportWidth, animate);
      }
    }
  }

  public void setScrollListener(@Nullable ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  /**
   * The delta is multiplied by wheelStep and subtracted from the clamped target. Example: target
   * 300, deltaY 1 and step 100 give 200. The event is marked handled only if a target actually
   * changed, so at an edge it stays unhandled.
   */
  void onScrollInput(DragEvent e) {
    var handled = false;
    var deltaX = e.getDeltaX();
    var deltaY = e.getDeltaY();
    // The 0.5 px slack keeps rounding in layout from counting as scrollable content.
    var canScrollY = this.getContentHeight() > this.getViewportHeight() + 0.5F;

    // When nothing can scroll vertically but the horizontal axis is enabled, vertical wheel motion
    // scrolls horizontally instead.
    if (deltaY != 0.0F && !canScrollY && this.horizontal) {
      deltaX += deltaY;
      deltaY = 0.0F;
    }

    if (deltaY != 0.0F) {
      var before = ScrollMath.clampOffset(this.targetOffsetY, this.getViewportHeight(), this.getContentHeight());
      var after = ScrollMath.clampOffset(before - deltaY * this.wheelStep, this.getViewportHeight(), this.getContentHeight());
      if (after != before) {
        this.targetOffsetY = after;
        // With smoothing at 0 or below, the current offset snaps as well, and NaN makes
        // beforeRender take the new value.
        if (this.scrollSmoothing <= 0.0F) {
          this.scrollOffsetY = after;
          this.lastOffsetY = Float.NaN;
        }
        handled = true;
      }
    }

    if (deltaX != 0.0F && this.horizontal) {
      var before = ScrollMath.clampOffset(this.targetOffsetX, this.getViewportWidth(), this.getContentWidth());
      var after = ScrollMath.clampOffset(before - deltaX * this.wheelStep, this.getViewportWidth(), this.getContentWidth());
      if (after != before) {
        this.targetOffsetX = after;
        if (this.scrollSmoothing <= 0.0F) {
          this.scrollOffsetX = after;
          this.lastOffsetX = Float.NaN;
        }
        handled = true;
      }
    }

    if (handled) {
      this.layoutDirty = true;
      this.invalidateWithThumbs();
      e.setHandled(true);
    }
  }

  /**
   * Pages by one viewport height: a click above the thumb's top scrolls back, any other click
   * scrolls forward. Presses whose source is not the track itself, such as ones from the thumb,
   * are ignored.
   */
  private void onVerticalTrackClick(MouseClickEvent e) {
    if (!e.isLeftButton() || !e.isPress() || e.getSource() != this.scrollbarTrack) {
      return;
    }
    var thumbTop = this.scrollbarThumb.getTop();
    var page = this.getViewportHeight();
    this.scrollBy(e.getLocalY() < thumbTop ? -page : page, true);
    e.setHandled(true);
  }

  private void onHorizontalTrackClick(MouseClickEvent e) {
    if (!e.isLeftButton() || !e.isPress() || e.getSource() != this.horizontalScrollbarTrack) {
      return;
    }
    var thumbLeft = this.horizontalScrollbarThumb.getLeft();
    var page = this.getViewportWidth();
    this.scrollByX(e.getLocalX() < thumbLeft ? -page : page, true);
    e.setHandled(true);
  }

  /**
   * Returns true while either axis's current offset differs from its target.
   */
  boolean onFrame(long frameTimeNanos) {
    var now = Platform2.millis();
    // The first frame uses a step of 0. Later steps are capped at MAX_FRAME_DT.
    var dt = this.lastFrameNanos == 0L ? 0L : Math.min(MAX_FRAME_DT, now - this.lastFrameNanos);
    this.lastFrameNanos = now;

    var driven = this.isDrivenByScene();
    var viewport = this.getViewportHeight();
    var contentHeight = this.getContentHeight();

    // When the scene does not drive scrolling, smoothing is advanced here.
    var previous = driven ? this.previousY : this.scrollOffsetY;
    // When driven, previous is the value stored last frame, so changes applied by afterRender
    // are still detected below.
    if (!driven) {
      // The target is clamped too. Otherwise an out-of-range target could never equal the clamped
      // offset, for example a target of 900 with content that allows only 600, and the return
      // value would stay true.
      this.targetOffsetY = ScrollMath.clampOffset(this.targetOffsetY, viewport, contentHeight);
      this.scrollOffsetY = ScrollMath.clampOffset(
        ScrollMath.smoothApproach(this.scrollOffsetY, this.targetOffsetY, dt, this.scrollSmoothing),
        viewport, contentHeight);
    }

    if (this.horizontal) {
      // Refreshed before getContentWidth reads it below.
      this.contentWidth = this.computeContentWidth();
    }

    var viewportWidth = this.getViewportWidth();
    var contentWidth = this.getContentWidth();
    var previousOffsetX = driven ? this.previousX : this.scrollOffsetX;
    if (!driven) {
      this.targetOffsetX = ScrollMath.clampOffset(this.targetOffsetX, viewportWidth, contentWidth);
      this.scrollOffsetX = ScrollMath.clampOffset(
        ScrollMath.smoothApproach(this.scrollOffsetX, this.targetOffsetX, dt, this.scrollSmoothing),
        viewportWidth, contentWidth);
    }

    // Stored so that the next scene-driven frame can detect offsets changed by afterRender.
    this.previousY = this.scrollOffsetY;
    this.previousX = this.scrollOffsetX;

    var canScrollY = contentHeight > viewport + 0.5F;
    if (canScrollY != this.scrollable) {
      this.scrollable = canScrollY;
      this.scrollbarTrack.setShown(canScrollY);
    }

    var canScrollX = contentWidth > viewportWidth + 0.5F;
    if (canScrollX != this.scrollableX) {
      this.scrollableX = canScrollX;
      this.horizontalScrollbarTrack.setShown(canScrollX);
    }

    // When both bars show, each track stops short of the other's thickness, so the two do not
    // overlap in the corner. Example: a horizontal track 10 high lifts the vertical track's bottom
    // to 10.
    var bottomInset = canScrollY && canScrollX ? this.horizontalScrollbarTrack.getLayoutHeight() : 0.0F;
    if (bottomInset != this.trackInset) {
      this.trackInset = bottomInset;
      this.scrollbarTrack.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(bottomInset));
    }

    var rightInset = canScrollY && canScrollX ? this.scrollbarTrack.getLayoutWidth() : 0.0F;
    if (rightInset != this.trackXInset) {
      this.trackXInset = rightInset;
      this.horizontalScrollbarTrack.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(rightInset));
    }

    if (canScrollY) {
      var thumbHeight = ScrollMath.thumbLength(this.scrollbarTrack.getLayoutHeight(), viewport, contentHeight, MIN_THUMB_SIZE);
      // Changes under half a pixel are ignored, so tiny fluctuations do not reset the thumb
      // height.
      if (Math.abs(thumbHeight - this.thumbHeightCache) >= 0.5F) {
        this.thumbHeightCache = thumbHeight;
        this.scrollbarThumb.setHeight(LayoutValue.ofPoints(thumbHeight));
      }
    }

    if (canScrollX) {
      var thumbWidth = ScrollMath.thumbLength(this.horizontalScrollbarTrack.getLayoutWidth(), viewportWidth, contentWidth, MIN_THUMB_SIZE);
      if (Math.abs(thumbWidth - this.thumbWidthCache) >= 0.5F) {
        this.thumbWidthCache = thumbWidth;
        this.horizontalScrollbarThumb.setWidth(LayoutValue.ofPoints(thumbWidth));
      }
    }

    // Any offset change invalidates this view and the thumbs, but the listener hears only about
    // vertical movement, with this frame's viewport and content height.
    if (previous != this.scrollOffsetY || previousOffsetX != this.scrollOffsetX) {
      this.invalidateWithThumbs();
      if (previous != this.scrollOffsetY && this.scrollListener != null) {
        this.scrollListener.onScroll(this.scrollOffsetY, viewport, contentHeight);
      }
    }

    return this.scrollOffsetY != this.targetOffsetY || this.scrollOffsetX != this.targetOffsetX;
  }

  /**
   * With a render target attached, scrollState animates the offsets and afterRender copies them
   * back.
   */
  boolean isDrivenByScene() {
    var scene = this.getScene();
    return scene != null && scene.isRenderTargetAttached();
  }

  @Override
  public ScrollAnimator getRenderSurface() {
    return this.scrollState;
  }

  @Override
  public void beforeRender() {
    // Current offsets are pushed only on a dirty frame. For each axis, scrollState keeps its own
    // value when the local offset still equals what afterRender copied. A snap or a NaN marker
    // makes the local value win, so a change to the target alone keeps the animation's progress.
    // Smoothing and bounds are refreshed on every frame.
    if (this.layoutDirty) {
      this.layoutDirty = false;
      // When scrollState has no frame time yet, it is seeded from onFrame's last timestamp.
      if (this.scrollState.getLastFrameMs() == 0L) {
        this.scrollState.setLastFrame(this.lastFrameNanos);
      }
      var offset = this.scrollOffsetY == this.lastOffsetY ? this.scrollState.getOffsetY() : this.scrollOffsetY;
      var offsetX = this.scrollOffsetX == this.lastOffsetX ? this.scrollState.getOffsetX() : this.scrollOffsetX;
      this.scrollState.setCurrent(offset, this.targetOffsetY, offsetX, this.targetOffsetX);
    }
    this.scrollState.setSmoothing(this.scrollSmoothing);
    this.scrollState.setBounds(this.getViewportHeight(), this.getContentHeight(), this.getViewportWidth(), this.getContentWidth());
  }

  @Override
  public void afterRender() {
    // Copies the animator's results back so the getters, the thumbs and the content panel use the
    // rendered offsets. Recording them in lastOffsetY and lastOffsetX lets the next beforeRender
    // tell them apart from local changes.
    var offset = this.scrollState.getOffsetY();
    var offsetX = this.scrollState.getOffsetX();
    this.targetOffsetY = this.scrollState.getTargetY();
    this.targetOffsetX = this.scrollState.getTargetX();

    if (offset != this.scrollOffsetY || offsetX != this.scrollOffsetX) {
      this.scrollOffsetY = offset;
      this.scrollOffsetX = offsetX;
      this.invalidateWithThumbs();
    }

    this.lastOffsetY = offset;
    this.lastOffsetX = offsetX;
  }

  /**
   * The thumbs are invalidated as well because their positions come from the scroll offsets and
   * not from layout.
   */
  private void invalidateWithThumbs() {
    this.invalidateAll();
    this.scrollbarThumb.invalidateAll();
    this.horizontalScrollbarThumb.invalidateAll();
  }

  float getThumbYOffset() {
    return ScrollMath.thumbPositionForOffset(
        this.scrollOffsetY,
        this.scrollbarTrack.getLayoutHeight(),
        this.scrollbarThumb.getLayoutHeight(),
        this.getViewportHeight(),
        this.getContentHeight());
  }

  float getThumbXOffset() {
    return ScrollMath.thumbPositionForOffset(
        this.scrollOffsetX,
        this.horizontalScrollbarTrack.getLayoutWidth(),
        this.horizontalScrollbarThumb.getLayoutWidth(),
        this.getViewportWidth(),
        this.getContentWidth());
  }

  @FunctionalInterface
  public interface ScrollListener {
    void onScroll(float scrollOffset, float viewportSize, float contentSize);
  }

  /**
   * Reports its position and content offset shifted by the rounded scroll offsets, so content sits
   * on whole pixels while the panel's layout is not scrolled. Example: scrollOffsetY 120.6 moves
   * the top up by 121.
   */
  static final class ScrollContentPanel extends Box {

    private final ScrollView view;

    ScrollContentPanel(ScrollView view) {
      super("Scroll Content");
      this.view = view;
    }

    @Override
    public float getLeft() {
      return super.getLeft() - Math.round(this.view.scrollOffsetX);
    }

    @Override
    public float getTop() {
      return super.getTop() - Math.round(this.view.scrollOffsetY);
    }

    @Override
    public float getContentOffsetY() {
      return Math.round(this.view.scrollOffsetY);
    }

    @Override
    public float getContentOffsetX() {
      return Math.round(this.view.scrollOffsetX);
    }

    @Override
    @Nullable
    public ScrollAnimator getScrollAnimator() {
      // Exposes the animator only while the scene drives scrolling, otherwise null.
      return this.view.isDrivenByScene() ? this.view.scrollState : null;
    }
  }

  /**
   * The position along the track is computed from the view's current offset, so scrolling moves
   * the thumb without changing layout.
   */
  static final class ScrollbarThumb extends PressableWidget {

    private final ScrollView view;
    private final boolean horizontal;
    private float dragStart;

    ScrollbarThumb(ScrollView view, boolean horizontal) {
      super(horizontal ? "Horizontal Scrollbar Thumb" : "Scrollbar Thumb");
      this.view = view;
      this.horizontal = horizontal;
      this.setInteractive(false);
    }

    @Override
    public float getLeft() {
      return this.horizontal ? this.view.getThumbXOffset() : super.getLeft();
    }

    @Override
    public float getTop() {
      return this.horizontal ? super.getTop() : this.view.getThumbYOffset();
    }

    @Override
    protected void onPress(float localX, float localY) {
      // Records where inside the thumb the press landed, so that point stays under the pointer
      // while dragging.
      this.dragStart = this.horizontal ? localX : localY;
      // Adds ":dragging" to the view's styles while the thumb is held. onRelease removes it
      // whether the release is inside or not.
      this.view.getStylesView().onStart(":dragging");
    }

    @Override
    protected void onDrag(float localX, float localY) {
      var view = this.view;
      if (this.horizontal) {
        // The new thumb start is the current start plus the pointer's movement from the grab
        // point. Example: top 40, grabbed at 5, pointer now at 15 gives 50. offsetForThumb maps
        // this back to an offset, and the unanimated scroll makes the thumb follow the pointer
        // exactly.
        var thumbStart = this.getLeft() + localX - this.dragStart;
        view.scrollToX(
            ScrollMath.offsetForThumb(
                thumbStart,
                view.horizontalScrollbarTrack.getLayoutWidth(),
                this.getLayoutWidth(),
                view.getViewportWidth(),
                view.getContentWidth()),
            false);
      } else {
        var thumbStart = this.getTop() + localY - this.dragStart;
        view.scrollTo(
            ScrollMath.offsetForThumb(
                thumbStart,
                view.scrollbarTrack.getLayoutHeight(),
                this.getLayoutHeight(),
                view.getViewportHeight(),
                view.getContentHeight()),
            false);
      }
    }

    @Override
    protected void onRelease(float localX, float localY, boolean inside) {
      this.view.getStylesView().removeName(":dragging");
    }

    @Override
    protected boolean onKeyDown(int keycode) {
      // Returns false, so the thumb never consumes key presses.
      return false;
    }
  }
}
