package net.selvotro.feather;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import it.unimi.dsi.fastutil.ints.IntArraySet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * Node in the scene tree. It keeps its parent and children, mirrors every structural change into
 * its layout node, and tracks the dirty and needs-update flags that drive geometry rebuilds.
 */
public class SceneNode extends Node2 {
    /**
     * Values are clamped into [0, 1] when set, so 1.4 is stored as 1 and -0.2 as 0.
     */
    public static final PropertyKey<Float> OPACITY = OptionFactory.create(
        SceneNode.class, "opacity",
        StyledPropertyMetadata.<Float>builder().withDefault(1f)
            .coerce((obj, val) -> MathUtils.clampFloat(val, 0f, 1f))
            .build(), false
    ).seal();

    public static final PropertyKey<FlowTransform> TRANSFORM = OptionFactory.create(
        SceneNode.class, "transform",
        StyledPropertyMetadata.<FlowTransform>builder()
            .withDefault(FlowTransform.IDENTITY)
            .build(), false
    ).seal();

    public static final PropertyKey<Boolean> WILL_CHANGE = OptionFactory.create(
        SceneNode.class, "will-change", false
    );

    public static final PropertyKey<FlowTransformOrigin> TRANSFORM_ORIGIN = OptionFactory.create(
        SceneNode.class, "transform-origin",
        FlowTransformOrigin.CENTER
    ).seal();

    public static final PropertyKey<Float> BACKDROP_FILTER = OptionFactory.create(
        SceneNode.class, "backdrop-filter", 0f
    );

    public static final PropertyKey<Integer> Z_INDEX = OptionFactory.create(
        SceneNode.class, "z-index", Optional.empty()
    );

    public static final PropertyKey<List<TransitionSpec>> TRANSITION = OptionFactory.create(
        SceneNode.class, "transition", Collections.emptyList()
    );

    public static final PropertyKey<List<KeyframeAnimation>> ANIMATION = OptionFactory.create(
        SceneNode.class, "animation", Collections.emptyList()
    );

    /** Set on overlay layers whose content does not count toward the scene's content bounds. */
    public static final PropertyKey<Boolean> EXCLUDE_FROM_BOUNDS = OptionFactory.create(
        SceneNode.class, "exclude-from-bounds", false
    );

    /** Set on a scroll view's own parts (scrollbars) that stay in place while its content scrolls. */
    public static final PropertyKey<Boolean> PINNED = OptionFactory.create(
        SceneNode.class, "pinned", false
    );

    /**
     * Empty while the node has no parent. Only this node's parent sets it, in the insert and
     * remove methods.
     */
    private final ObservedValue<Optional<SceneNode>> parentRef = ObservedValue.of(Optional.empty());
    private final ChildList<SceneNode> children = new ChildList<>();

    /**
     * Starts true so the first pass paints the node. compareAndSet in markDirtyIfNeeded relies on
     * this being atomic.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(true);
    protected final String debugName;

    /**
     * The scene this node is attached to, or {@code null} if detached.
     */
    @Nullable
    private RenderScene scene;

    /**
     * Ids of the properties recorded by {@link #addChangedProperty(int)}.
     */
    @Nullable
    private IntArraySet changedPropertyIds;

    long lastFrame;

    /**
     * Taken from the scene on attach; children with a higher value are skipped by
     * {@link #onChanged(PropertyKey)}.
     */
    long changeOrder;

    @Nullable
    private AnimationController2 animator;

    /**
     * Computed when requested by {@link #withOpacity}.
     */
    @Nullable
    private Opacity cachedOpacity;

    private final TextLayoutState layoutState = new TextLayoutState();

    @Nullable
    private FlowTransform cachedTransform;
    @Nullable
    private FlowTransformOrigin cachedOrigin;
    private FlowTransform cachedMatrix = FlowTransform.IDENTITY;

    @Nullable
    private List<IGeometryData> geometry;

    @Nullable
    private List<IGeometryData> overlayGeometry;

    /**
     * Whether this node or any of its descendants needs geometry updates.
     */
    private volatile boolean needsUpdate = true;

    /**
     * Whether this node's geometry was reset since the last update.
     */
    private boolean layoutDirty;

    // Cached state for change detection
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;
    private float lastWidth = Float.NaN;
    private float lastHeight = Float.NaN;
    private float lastOpacity = Float.NaN;
    /**
     * Sentinel for "no geometry yet", so the first checkChanged reports a change for any real
     * entry depth.
     */
    private int lastEntryZ = Integer.MIN_VALUE;
    private int nodeZDelta;
    private int subtreeZSpan;
    private int descendantChanges;

    public SceneNode(String debugName) {
        this.debugName = debugName;
    }

    public String getDebugName() {
        return debugName;
    }

    public void draw(DrawContext context) {
        // NOP
    }

    public void draw(GuiContext context, float opacity) {
        // NOP
    }

    public boolean needsOffscreenRender() {
        return false;
    }

    @Nullable
    public Submitter getSubmitter() {
        return this::draw;
    }

    public boolean isClipped() {
        return false;
    }

    public float getPreferredWidth() {
        return Float.NaN;
    }

    public float getBorderWidth() {
        return 0f;
    }

    /**
     * Return the spec for this node's filter, or {@code null} if it does not have one.
     */
    @Nullable
    public Filter getFilter() {
        return null;
    }

    @Nullable
    public CornerRadii getCornerRadii() {
        return null;
    }

    public TextLayoutState getLayoutState() {
        return layoutState;
    }

    public void render(GuiContext ctx, Opacity state) {
        // NOP
    }

    public float getOpacity() {
        return getFloat(OPACITY, 1f);
    }

    /**
     * An alpha of exactly 1 returns the parent instance unchanged. Otherwise the result is the
     * product, e.g. parent 0.5 and alpha 0.4 give 0.2. The last result is cached and reused while
     * the product is exactly equal.
     */
    public Opacity withOpacity(Opacity parentState, float nodeAlpha) {
        if (nodeAlpha == 1f) {
            return parentState;
        }
        final float newOpacity = parentState.getOpacity() * nodeAlpha;
        Opacity state = cachedOpacity;
        if (state == null || state.getOpacity() != newOpacity) {
            cachedOpacity = state = new Opacity(newOpacity);
        }
        return state;
    }

    public void invalidateAll() {
        layoutState.markDirty();
        markDirtyIfNeeded();
        markAncestorsPending();
    }

    /**
     * Flags every node up to the root as pending, then marks the scene dirty if attached.
     */
    public void markAncestorsPending() {
        SceneNode node = this;
        while (node != null) {
            node.layoutState.markPending();
            node = node.parentRef.get().orElse(null);
        }
        if (scene != null) {
            scene.markDirty();
        }
    }

    public void scheduleRepaint(long millis) {
        layoutState.setDeadline(millis);
        if (scene != null) {
            scene.requestRepaintAt(millis);
        }
    }

    public int getDescendantChanges() {
        return descendantChanges;
    }

    private void incrementDescendantChanges() {
        descendantChanges++;
    }

    /**
     * Marks the node dirty first, so even an early return below leaves it flagged for a geometry
     * update.
     */
    @Override
    protected void onPropertyIdChanged(int id) {
        markDirtyIfNeeded();
        // z-index changes and negative ids are reported to the parent.
        if (id == Z_INDEX.getId() || id < 0) {
            final SceneNode parent = parentRef.get().orElse(null);
            if (parent != null) {
                parent.incrementDescendantChanges();
            }
        }
        // With will-change set, a change to a sealed property does not invalidate the node
        // unless its layout state is already flagged.
        if (id >= 0 && isWillChange()) {
            if (!getLayoutState().isFlagged()) {
                final PropertyKey<?> key = PropertyRegistry.getInstance().get(id);
                if(key != null && key.isSealed()) {
                    return;
                }
            }
        }
        invalidateAll();
    }

    public boolean isWillChange() {
        return getOptional(SceneNode.WILL_CHANGE).orElse(false);
    }

    public FlowTransform getTransform() {
        FlowTransform rawTransform = getOptional(TRANSFORM).orElse(FlowTransform.IDENTITY);
        FlowTransformOrigin origin = getOptional(TRANSFORM_ORIGIN)
            .orElse(FlowTransformOrigin.CENTER);
        // Compares by reference, so an equal but distinct transform or origin instance still
        // recomputes the matrix.
        if (rawTransform != cachedTransform || origin != cachedOrigin) {
            cachedTransform = rawTransform;
            cachedOrigin = origin;
            cachedMatrix = rawTransform.withOrigin(
                    origin.getX(),
                    origin.getY()
                );
        }
        return cachedMatrix;
    }

    public float getBackdropFilter() {
        return getFloat(BACKDROP_FILTER, 0f);
    }

    /** Scroll offset of a scroll body's content; NaN for every other node. */
    public float getContentOffsetY() {
        return Float.NaN;
    }

    public float getContentOffsetX() {
        return Float.NaN;
    }

    /** The animator driving a scroll body's offset, or {@code null}. */
    @Nullable
    public ScrollAnimator getScrollAnimator() {
        return null;
    }

    public boolean isAbsolute() {
        return getOptional(POSITION).orElse(org.appliedenergistics.yoga.YogaPositionType.RELATIVE) == org.appliedenergistics.yoga.YogaPositionType.ABSOLUTE;
    }

    @Override
    public void markLayoutDirty() {
        super.markLayoutDirty();
        invalidateAll();
    }

    /**
     * Returns whether this element is dirty.
     *
     * @return {@code true} if the element is dirty
     */
    boolean isDirty() {
        return dirty.get();
    }

    /**
     * Clears the dirty flag of this element.
     */
    void clearDirty() {
        dirty.set(false);
    }

    /**
     * Marks this node as dirty and, if it was clean and is attached to a scene, flags it and
     * its ancestors via {@link #propagateUpdate()}.
     */
    protected void markDirtyIfNeeded() {
        // Only the clean-to-dirty transition walks the ancestors, so repeated marks cost nothing
        // until clearDirty.
        if (dirty.compareAndSet(false, true)) {
            if (scene != null) {
                propagateUpdate();
            }
        }
    }

    @Nullable
    public List<IGeometryData> getGeometry() {
        return geometry;
    }

    void setGeometry(@Nullable List<IGeometryData> geometry) {
        this.geometry = geometry;
    }

    @Nullable
    public List<IGeometryData> getOverlayGeometry() {
        return overlayGeometry;
    }

    void setOverlayGeometry(@Nullable List<IGeometryData> overlayGeometry) {
        this.overlayGeometry = overlayGeometry;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    /**
     * Clears the update flag on this node after it's been processed.
     */
    void clearUpdate() {
        needsUpdate = false;
        layoutDirty = false;
    }

    /**
     * Walk up the tree and flag this node and all its ancestors as needing an update.
     */
    void propagateUpdate() {
        SceneNode node = this;
        while (node != null) {
            // Skips the write when already set, but the walk still continues to the root.
            if (!node.needsUpdate) {
                node.needsUpdate = true;
            }
            node = node.parentRef.get().orElse(null);
        }
    }

    /**
     * Layout properties changed since the last geometry update or not.
     * @param state The opacity for this layer
     * @param entryZ The entry Z depth in the batch
     * @return Whether these states differ from the last geometry
     */
    boolean checkChanged(Opacity state, int entryZ) {
        // Overwrites the stored values even when nothing changed. A second call with the same
        // input returns false, so call it once per geometry pass.
        float x = getLeft();
        float y = getTop();
        float width = getLayoutWidth();
        float height = getLayoutHeight();
        float opacity = state.getOpacity();
        // Float.compare treats NaN as equal to NaN, unlike ==, so a NaN value that stays NaN is
        // not a change. It also treats 0.0 and -0.0 as different.
        boolean changed = Float.compare(x, lastX) != 0
            || Float.compare(y, lastY) != 0
            || Float.compare(width, lastWidth) != 0
            || Float.compare(height, lastHeight) != 0
            || Float.compare(opacity, lastOpacity) != 0
            || entryZ != lastEntryZ;
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
        lastOpacity = opacity;
        lastEntryZ = entryZ;
        return changed;
    }

    int getNodeZDelta() {
        return nodeZDelta;
    }

    void setNodeZDelta(int nodeZDelta) {
        this.nodeZDelta = nodeZDelta;
    }

    int getSubtreeZSpan() {
        return subtreeZSpan;
    }

    void setSubtreeZSpan(int subtreeZSpan) {
        this.subtreeZSpan = subtreeZSpan;
    }

    /**
     * Whether this node should be painted.
     */
    protected boolean isPaintable() {
        return true;
    }

    /**
     * Whether the scene may keep this node's recorded geometry and reuse it while the node stays
     * clean.
     */
    protected boolean isCacheable() {
        return true;
    }

    boolean isLayoutDirty() {
        return layoutDirty;
    }

    /**
     * Clears this node's geometry and all descendants'.
     */
    void clearSubtreeGeometry() {
        resetGeometry();

        int n = children.size();
        for (int i = 0; i < n; i++) {
            SceneNode child = children.get(i);
            child.clearSubtreeGeometry();
        }
    }

    /**
     * Marks this node and all descendants as dirty and clears their geometry.
     */
    void markSubtreeDirty() {
        // Sets the flag directly without propagating to ancestors. resetGeometry flags needsUpdate
        // only on this subtree.
        dirty.set(true);
        resetGeometry();

        int n = children.size();
        for (int i = 0; i < n; i++) {
            SceneNode child = children.get(i);
            child.markSubtreeDirty();
        }
    }

    private void resetGeometry() {
        geometry = null;
        overlayGeometry = null;
        needsUpdate = true;
        layoutDirty = true;
    }

    public Optional<SceneNode> getParentElement() {
        return parentRef.get();
    }

    @Override
    public Optional<? extends Node2> getParent2() {
                return parentRef.get();
    }

    @Override
    public ValueObservable<? extends Optional<? extends Node2>> parentObservable() {
                return parentRef;
    }

    @Override
    public Optional<SceneNode> getParent() {
        return parentRef.get();
    }

    /**
     * Adds the id to the {@link #changedPropertyIds} if it was not already added.
     */
    boolean addChangedProperty(int id) {
        // Allocated on first use. Returns false when the id is already recorded.
        if (changedPropertyIds == null) {
            changedPropertyIds = new IntArraySet(2);
        }
        return changedPropertyIds.add(id);
    }

    void clearChangedProperties() {
        if (changedPropertyIds != null) {
            changedPropertyIds.clear();
        }
    }

    @Override
    protected void refreshValue(PropertyKey<?> key) {
        // Reads the field once, so the null check and the call use the same scene.
        final var scene = this.scene;
        if (scene != null) {
            scene.markPropertyDirty(this, key);
        }
    }

    @Override
    protected void onPropertyUpdated(PropertyKey<?> key) {
        // Only keys declared by this node's class or one of its supertypes invalidate it.
        if (key.getOwnerType().isInstance(this)) {
            invalidateAll();
        }
    }

    /**
     * Notifies the children whose {@link #changeOrder} is not after the scene's active change
     * order about the change of the given key.
     */
    @Override
    protected void onChanged(PropertyKey<?> key) {
        var scene = this.scene;
        // When detached, every child is notified. When attached, children whose changeOrder was
        // taken after the active change order are skipped.
        long changeSeq = scene == null ? Long.MAX_VALUE : scene.getActiveChangeOrder();

        int count = getChildCount();
        for (int ind = 0; ind < count; ind++) {
            var child = getChild(ind);
            if (child.changeOrder <= changeSeq) {
                child.invalidate(key);
            }
        }
    }

    public Collection<SceneNode> getChildCollection() {
        return children;
    }

    @Override
    public Iterable<? extends Node2> getChildren() {
        return children;
    }

    public Iterable<? extends ConfigElement> getReversedChildren() {
        // A reversed view over the live list, not a copy.
        return Lists.reverse(children);
    }

    /**
     * Filters again on every iteration. The cast only sees elements that passed isInstance.
     */
    public <T> Iterable<T> getChildrenOfType(Class<T> type) {
        return () -> Streams.stream(getChildren())
            .filter(type::isInstance)
            .map(node -> (T) node)
            .iterator();
    }

    /**
     * Every descendant of the given type, depth first, each before its own children.
     */
    public <T> List<T> findAll(Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        for (SceneNode child : children) {
            if (type.isInstance(child)) found.add(type.cast(child));
            found.addAll(child.findAll(type));
        }
        return found;
    }

    public <T> Iterable<T> getReversedChildrenOfType(Class<T> type) {
        return () -> Streams.stream(getReversedChildren())
            .filter(type::isInstance)
            .map(node -> (T) node)
            .iterator();
    }

    public int getChildCount() {
        return children.size();
    }

    public SceneNode getChild(int index) {
        return children.get(index);
    }

    public Observable<CollectionChange<SceneNode>> observeChildChanges() {
        return children.getEvents();
    }

    /** Clear all child nodes **/
    public void clearChildren() {
        // Each child is detached before its parent link is cleared, then the list and the layout
        // node are emptied together.
        for (SceneNode child : children) {
            if (child.scene != null) {
                child.detachScene();
            }
            child.parentRef.set(Optional.empty());
        }
        children.clear();
        getLayoutNode().clearChildren();
        incrementDescendantChanges();
        markAncestorsPending();
        propagateUpdate();
    }

    public void addChild(SceneNode child) {
        insertChild(getChildCount(), child);
    }

    /**
     * Does nothing when the scene forbids structural changes. index must be valid for both the
     * child list and the layout node.
     */
    public void insertChild(int index, SceneNode child) {
        if (!canChangeLayout(ChangeKind.STRUCTURE)) {
            return;
        }
        boolean isChildCorrect = canAcceptChild(child);
        if (!isChildCorrect) {
            Assertions.fail("{} can't accept a new child node {}", this, child);
            return;
        }

        // The parent link is set before attaching, so propagateUpdate inside attachScene reaches
        // this node and its ancestors.
        child.parentRef.set(Optional.of(this));
        children.add(index, child);
        getLayoutNode().addChildAt(child.getLayoutNode(), index);
        incrementDescendantChanges();
        if(scene != null) {
            child.attachScene(scene);
        }
        markAncestorsPending();
        propagateUpdate();
    }

    public void moveChild(SceneNode child, int index) {
        if (!canChangeLayout(ChangeKind.STRUCTURE)) {
            return;
        }
        // The target index refers to the list after removal. For example, in a list of 5, moving
        // the item at 1 to 3 leaves it at position 3 of the final list.
        int current = children.indexOf(child);
        if (current < 0 || current == index) {
            return;
        }
        children.remove(current);
        children.add(index, child);
        getLayoutNode().removeChildAndInvalidate(child.getLayoutNode());
        getLayoutNode().addChildAt(child.getLayoutNode(), index);
        incrementDescendantChanges();
        markAncestorsPending();
        propagateUpdate();
    }

    public void removeChild(SceneNode child) {
        if (!canChangeLayout(ChangeKind.STRUCTURE)) {
            return;
        }
        if(child.scene != null) {
            child.detachScene();
        }
        child.parentRef.set(Optional.empty());
        children.remove(child);
        getLayoutNode().removeChildAndInvalidate(child.getLayoutNode());
        incrementDescendantChanges();
        markAncestorsPending();
        propagateUpdate();
    }

    public void removeChildAt(int childIndex) {
        if (!canChangeLayout(ChangeKind.STRUCTURE)) {
            return;
        }
        SceneNode child = children.get(childIndex);
        if (child.scene != null) {
            child.detachScene();
        }
        child.parentRef.set(Optional.empty());
        children.remove(childIndex);
        getLayoutNode().removeChildAt(childIndex);
        incrementDescendantChanges();
        markAncestorsPending();
        propagateUpdate();
    }

    public void removeAllChildren() {
        // Iterates backwards so each removal takes the current last child and the lower indices
        // stay valid.
        for (int ind = children.size() - 1; ind >= 0; ind--) {
            removeChildAt(ind);
        }
    }

    protected boolean canAcceptChild(SceneNode node) {
        return true;
    }

    /**
     * Returns the rendering scene scheduler for the given change kind and timing.
     *
     * @return the rendering scene scheduler or {@link UiSchedulers#DEFAULT}, if the scene is not
     *         attached
     */
    public Scheduler getScheduler(ChangeKind changeKind, SubmitTiming type) {
        RenderScene scene = getRenderScene();
        if (scene == null) {
            return UiSchedulers.DEFAULT;
        }
        return scene.getScheduler(changeKind, type);
    }

    /**
     * Returns whether this node is attached to a rendering scene.
     *
     * @return {@code true} is the node's {@link #getRenderScene() scene} is set
     */
    public boolean isAttached() {
        return scene != null;
    }

    /**
     * Returns the current rendering scene this node belongs to.
     *
     * @return the scene this node is attached to or {@code null} if it's not attached
     */
    @Nullable
    public RenderScene getRenderScene() {
        return scene;
    }

    @Override
    @Nullable
    protected RenderScene getScene() {
        return scene;
    }

    /**
     * Attaches this and all child nodes to the specified rendering scene.
     *
     * @param scene the new value of the scene, also passed to children
     */
    void attachScene(RenderScene scene) {
        // If already attached to the same scene, skip
        if (this.scene == scene) {
            return;
        }

        this.scene = scene;
        changeOrder = scene.nextChangeOrder();
        layoutState.markDirty();
        geometry = null;
        propagateUpdate();
        onAttach();
        initAnimator(scene);
        for (SceneNode child : children) {
            child.attachScene(scene);
        }
    }

    @Override
    protected boolean isPersistent() {
        // Only true while the attached scene is closing.
        return scene != null && scene.isClosing();
    }

    /**
     * Detaches this and all child nodes from their rendering scene.
     */
    void detachScene() {
        if (animator != null) {
            animator.stop();
        }

        for (SceneNode child : children) {
            child.detachScene();
        }

        onDetach();

        if (scene != null) {
            scene.removeNodeFromTarget(this);
        }

        // Mark dirty so that any subsequent reattach pass forces a fresh paint
        dirty.set(true);
        geometry = null;
        overlayGeometry = null;
        scene = null;
    }

    @Nullable
    public AnimationController2 getAnimator() {
        return animator;
    }

    @Override
    protected void onValueUpdating(PropertyKey<?> key) {
        if (animator == null) {
            if (key == TRANSITION || key == ANIMATION) {
                animator = new AnimationController2(this);
                if (scene != null) {
                    animator.start(scene.getFrameClock());
                    return;
                }
            } else {
                return;
            }
        }

        animator.onPropertyChanged(key);
    }

    /**
     * No animator is created when both transition and animation lists are empty.
     */
    private void initAnimator(RenderScene scene) {
        if (animator == null) {
            var transitions = getOptional(TRANSITION).orElse(Collections.emptyList());
            var animations = getOptional(ANIMATION).orElse(Collections.emptyList());
            if (transitions.isEmpty() && animations.isEmpty()) {
                return;
            }
            animator = new AnimationController2(this);
        }
        animator.start(scene.getFrameClock());
    }

    @Override
    protected boolean canChangeLayout(ChangeKind kind) {
        if (scene == null) {
            return true;
        }
        boolean isAllowed = scene.canMutate(kind);
        Assertions.that(isAllowed, "Layout change during {} is prohibited",
                scene.getStage().get());
        return isAllowed;

    }

    /** What toString shows after the class name; text nodes show their content. */
    public String describe() {
        return getDebugName();
    }

    @Override public String toString() {
        return "%s{name=%s}".formatted(getClass().getSimpleName(), describe());
    }
}
