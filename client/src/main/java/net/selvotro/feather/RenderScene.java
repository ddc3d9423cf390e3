package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import io.reactivex.rxjava3.core.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * A node tree with its input handling, style scheduling and rendering,
 * either drawn in the vanilla pass or through a frame pipeline whose frames
 * can be built on a separate build thread.
 */
@ProfileClass
public class RenderScene implements AutoCloseable {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("YScene");

    /**
     * Weakly held, so a scene that is garbage-collected without close drops out of the set; close
     * removes it explicitly.
     */
    private static final Set<RenderScene> liveScenes = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** Whether frame builds are currently paused: see {@code setPausedSupplier}. */
    private static BooleanSupplier pausedSupplier = () -> false;

    /**
     * Every scene that is still alive.
     */
    public static List<RenderScene> snapshotScenes() {
        // Iterating a synchronized set requires holding its lock, so the copy is made under it;
        // callers get a snapshot that later adds and removes do not touch.
        synchronized (liveScenes) {
            return new ArrayList<>(liveScenes);
        }
    }

    /**
     * Sets the supplier that reports whether frame builds are paused.
     */
    public static void setPausedSupplier(BooleanSupplier paused) {
        pausedSupplier = paused;
    }

    private final SceneNode root;
    private final FlowEventProcessor inputTree;
    private final SceneScheduler styleEngine;

    private int width, height;
    private final ObservedValue<UiStage> stage = new ObservedValue<>(UiStage.NONE);
    /** The frame pipeline, or {@code null} while the scene renders into the vanilla pass. */
    private @Nullable FlowCompositor renderTarget;
    /** Whether the one-shot render target request has run. */
    private boolean renderTargetCreated;
    private @Nullable FlowImageCache cache;

    private final List<FrameCallback> frameCallbacks = new ArrayList<>();
    /** Set when a frame callback asked for another frame. */
    private boolean moreFramesRequested;
    private @Nullable AnimationScheduler frameClock;

    /**
     * How many consecutive gui frames may be drawn before {@code shouldDrawGui} declines.
     */
    private static final int GUI_SKIP_LIMIT = 3;

    private int guiSkipCount;
    private boolean suspended, wasSuspended, resumeRequested;

    private boolean closing;

    /** Incremented for every change that requires a new frame. */
    private long revision;
    /** The revision the last frame rendered at: the frame is current when the two are equal. */
    private long renderedRevision = -1;
    /** The absolute millis at which another frame is requested, {@code Long.MAX_VALUE} when none is. */
    private long repaintDeadline = Long.MAX_VALUE;
    /** Incremented whenever layout changed the tree. */
    private long layoutRevision;

    /**
     * Property changes requested since the last frame, as pairs of node and property.
     */
    private final List<SceneNode> dirtyNodes = new ArrayList<>();
    /**
     * Parallel to dirtyNodes: the property at an index belongs to the node at the same index.
     */
    private final List<PropertyKey<?>> dirtyProperties = new ArrayList<>();

    /** A sequence number handed to every requested property change, in request order. */
    private long changeSequence;

    /** The order of the change being applied, {@code Long.MAX_VALUE} when none is. */
    private long activeChangeOrder = Long.MAX_VALUE;

    /** The geometry collected while walking the tree in a capture pass. */
    private final List<IGeometryData> geometry = new ArrayList<>();

    private final TransformCache transformCache = new TransformCache();

    private @Nullable DecomposingSceneCollector captureCache;

    private @Nullable FontGenerationTracker generation;

    private int renderedNodeCount, cachedNodeCount;

    private boolean buildRequested;

    /** The thread that owns the scene during a hand-off, {@code null} while the render thread owns it. */
    private volatile @Nullable Thread handOffThread;
    /** Whether the handed-off work has returned. */
    private volatile boolean handOffDone;
    private volatile @Nullable Throwable handOffFailure;
    /** Run by the render thread once the work has been taken back. */
    private @Nullable Runnable handOffCallback;
    /** Set when {@code close} was asked for during a hand-off; the close then runs once the scene is taken back. */
    private boolean closeWhenDone;

    /** Whether a frame built by {@code buildFrame} has not yet been taken back. */
    private boolean flowInProgress;

    /** The input events that arrived while the scene was handed off, in order. */
    private final List<QueuedInput> queuedInputs = new ArrayList<>();

    /** The element under the pointer at the start of the hand-off. */
    private @Nullable Object pointerElement;

    /**
     * A view backed by this scene whose render surface is advanced every frame.
     */
    public interface SceneView {
        ScrollAnimator getRenderSurface();

        void beforeRender();

        void afterRender();
    }

    private final List<SceneView> views = new CopyOnWriteArrayList<>();

    /** Whether the frame parameters below were captured for the current hand-off. */
    private boolean hasSnapshot;
    private float guiScale, framebufferScale, translationX, translationY;
    private int framebufferWidth, framebufferHeight;

    /**
     * Creates the style engine, root, focus style and input tree, then registers the scene so it
     * shows up in snapshotScenes.
     */
    public RenderScene() {
        this.styleEngine = new SceneScheduler(this);
        this.root = new SceneNode("Scene Root");
        FocusStyles.applyFocusStyle(this.root);
        this.root.attachScene(this);
        this.inputTree = new FlowEventProcessor(this.root);
        liveScenes.add(this);
    }

    /**
     * Suspends the scene, dropping queued input, focus and input state.
     */
    public void suspend() {
        // Any in-flight frame is taken back first, which dispatches its queued input; only then is
        // input state dropped.
        awaitFlowFrame();
        this.queuedInputs.clear();
        this.inputTree.clearFocus();
        this.inputTree.reset();
        this.suspended = true;
    }

    public void resume() {
        // Records whether this call actually ended a suspension; a second resume before
        // consumeWasSuspended overwrites it with false.
        this.wasSuspended = this.suspended;
        this.suspended = false;
        this.resumeRequested = false;
        this.guiSkipCount = 0;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /** Returns whether the scene was suspended before the last resume, and clears that flag. */
    public boolean consumeWasSuspended() {
        boolean was = this.wasSuspended;
        this.wasSuspended = false;
        return was;
    }

    /**
     * Requests a resume; only has an effect while the scene is suspended.
     */
    public void requestResume() {
        if (this.suspended) this.resumeRequested = true;
    }

    public void cancelResume() {
        this.resumeRequested = false;
    }

    public boolean isResumeRequested() {
        return this.resumeRequested;
    }

    /**
     * Reports whether the caller owns the scene: the hand-off thread while one is running, else the render thread.
     */
    public boolean isOnRenderThread() {
        Thread current = this.handOffThread;
        // While a hand-off runs, the render thread itself is not the owner, so canMutate refuses
        // it too.
        return current == null ? RenderTask.isRenderThread() : Thread.currentThread() == current;
    }

    /**
     * Hands the work of a suspended scene to the build thread and returns
     * immediately.
     *
     * @param work        runs on the build thread
     * @param onTakenBack runs on the render thread once the work has
     *                    been completed and the scene is owned again
     * @return whether the hand-off was accepted
     */
    public boolean handOff(Runnable work, Runnable onTakenBack) {
        if (!this.suspended) {
            Assertions.fail("Only a suspended scene owned by the render thread can be handed off");
            return false;
        }
        return beginHandOff(work, onTakenBack);
    }

    /**
     * Hands the scene to the build thread without requiring it to be suspended.
     */
    boolean beginHandOff(Runnable work, Runnable onTakenBack) {
        // Only one hand-off at a time, and it must be started from the render thread.
        if (!RenderTask.isRenderThread() || this.handOffThread != null) {
            Assertions.fail("Only a scene owned by the render thread can be handed off");
            return false;
        }
        // Frame parameters and the pointer element are read here on the render thread, so the
        // build thread never reads them itself.
        captureFrameState();
        this.pointerElement = this.inputTree.peekElement();
        this.handOffCallback = onTakenBack;
        this.handOffDone = false;
        this.handOffFailure = null;
        // Set before the work is submitted, so the work already counts as owner when it starts.
        this.handOffThread = FlowBuildThread.getBuildThread();
        // The scene's observed properties pass between the same two threads.
        SingleThreadSubject.setThreads(Thread.currentThread(), this.handOffThread);
        FlowBuildThread.submit(() -> {
            try {
                work.run();
            } catch (Throwable throwable) {
                // A throw is stored rather than propagated; it stays readable until the next
                // hand-off resets it.
                this.handOffFailure = throwable;
            } finally {
                // Set in finally, so pollHandOff completes even when the work threw.
                this.handOffDone = true;
            }
        });
        return true;
    }

    public boolean isHandOffInProgress() {
        return this.handOffThread != null;
    }

    /**
     * Takes the scene back once the work has returned, run by the render
     * thread.
     *
     * @return {@code true} once the scene is owned again
     */
    public boolean pollHandOff() {
        if (this.handOffThread == null) {
            return true;
        }
        if (!this.handOffDone) {
            return false;
        }
        // Cleared before the callback runs, so the callback executes with the render thread as
        // owner.
        this.handOffThread = null;
        Runnable callback = this.handOffCallback;
        this.handOffCallback = null;
        if (callback != null) {
            callback.run();
        }
        // A close requested during the hand-off runs only after the callback.
        if (this.closeWhenDone) {
            this.closeWhenDone = false;
            close();
        }
        return true;
    }

    public void requestBuild() {
        this.buildRequested = true;
    }

    /**
     * Blocks until the handed-off work has been taken back.
     */
    public void awaitHandOff() {
        // Spins with yield on the calling thread until the build thread finishes; nothing here
        // bounds the wait.
        while (!pollHandOff()) {
            Thread.yield();
        }
    }

    /**
     * The exception thrown by the last handed-off work, if any.
     */
    public @Nullable Throwable getHandOffFailure() {
        return this.handOffFailure;
    }

    /**
     * Whether a frame can be handed to the build thread now.
     */
    public boolean canBuildFrame() {
        FlowCompositor target = this.renderTarget;
        // A build is allowed only when requested, not suspended, no hand-off running, the target
        // idle with no pending frame, the build thread idle and builds not paused.
        return this.buildRequested && !this.suspended && this.handOffThread == null && target != null && !target.isBusy() && !target.hasPendingFrame() && FlowBuildThread.isIdle() && !pausedSupplier.getAsBoolean();
    }

    /**
     * Builds the next frame on the build thread and prepares the render target to draw.
     *
     * @return the render target's answer to the draw preparation
     */
    public boolean buildFrame(ResourceLoader resourcePool) {
        FlowCompositor target = this.renderTarget;
        if (target == null) return false;
        // Runs on the render thread before ownership moves to the build thread.
        onFrameStart();
        // Set before the hand-off so awaitFlowFrame waits for it; reset below if the hand-off is
        // refused.
        this.flowInProgress = true;
        boolean handedOff = beginHandOff(() -> {
            try {
                // Mirrors resetStage, which is skipped while a hand-off runs.
                this.stage.set(UiStage.NONE);
                if (this.styleEngine.drainPostLayout()) markDirty();
                runPreLayout();
                runLayout();
                renderFrame();
            } finally {
                // The finally restores the input stage even when a step throws.
                this.stage.set(UiStage.INPUT_HANDLING);
            }
        }, this::onFlowFrameFinished);
        if (!handedOff) {
            this.flowInProgress = false;
        }
        // Called whether or not the hand-off was accepted.
        return target.prepareDraw(resourcePool);
    }

    /**
     * Runs on the render thread once a frame built on the build thread has been taken back.
     */
    private void onFlowFrameFinished() {
        // The frame is swapped even after a failure, and queued input is dispatched only now that
        // the scene is owned again.
        this.flowInProgress = false;
        Throwable failure = this.handOffFailure;
        if (failure != null) LOG.error("A flow frame failed on the build thread", failure);
        FlowCompositor target = this.renderTarget;
        if (target != null) target.swapFrame();
        flushQueuedInputs();
    }

    public boolean isFlowInProgress() {
        return this.flowInProgress;
    }

    /**
     * Blocks until the frame built for this scene has been taken back.
     */
    public void awaitFlowFrame() {
        // No-op unless a buildFrame frame is outstanding; other hand-offs are not waited for here.
        if (this.flowInProgress) awaitHandOff();
    }

    /**
     * A pointer event received during a hand-off, kept until the scene is
     * owned by the render thread again.
     */
    protected static final class QueuedInput {
        public static final int MOVE = 0;
        public static final int CLICK = 1;
        public static final int SCROLL = 2;

        final int kind;
        float x, y;
        final @Nullable Object payload;
        /** The element under the pointer when the click was queued. */
        @Nullable Object element;
        /**
         * Separates "no element captured" from a captured null element.
         */
        boolean hasElement;

        QueuedInput(int kind, float x, float y, @Nullable Object payload) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.payload = payload;
        }

        void setElement(@Nullable Object element) {
            this.element = element;
            this.hasElement = true;
        }
    }

    protected boolean hasHandOffThread() {
        return this.handOffThread != null;
    }

    /**
     * Queues an input event while the scene is handed off.
     *
     * @return {@code true} when the event was queued
     */
    protected boolean queueInput(int kind, float x, float y, @Nullable Object payload) {
        // Returns false when nothing is handed off, telling the caller to dispatch directly.
        if (this.handOffThread == null) return false;
        // Consecutive moves collapse into the latest position.
        if (kind == QueuedInput.MOVE && !this.queuedInputs.isEmpty()) {
            QueuedInput last = this.queuedInputs.get(this.queuedInputs.size() - 1);
            if (last.kind == QueuedInput.MOVE) {
                // Only a move directly at the end is merged: move, click, move keeps three
                // entries.
                last.x = x;
                last.y = y;
                return true;
            }
        }
        QueuedInput queued = new QueuedInput(kind, x, y, payload);
        // The element captured at hand-off only describes the pointer if it has not moved since.
        if (kind == QueuedInput.CLICK && !hasQueuedMove()) queued.setElement(this.pointerElement);
        this.queuedInputs.add(queued);
        return true;
    }

    private boolean hasQueuedMove() {
        for (int index = 0; index < this.queuedInputs.size(); index++) {
            if (this.queuedInputs.get(index).kind == QueuedInput.MOVE) return true;
        }
        return false;
    }

    /**
     * Dispatches the queued input events in the order they arrived.
     */
    void flushQueuedInputs() {
        if (this.queuedInputs.isEmpty()) return;
        // Copied first so that events produced while dispatching are not dispatched here.
        QueuedInput[] queued = this.queuedInputs.toArray(new QueuedInput[0]);
        this.queuedInputs.clear();
        for (QueuedInput input : queued) {
            try {
                dispatchInput(input);
            } catch (RuntimeException exception) {
                // One failing event is reported and the rest still run.
                Assertions.fail("Queued flow input failed: {}", exception);
            }
        }
    }

    private void dispatchClick(QueuedInput input) {
        MouseClickInfo clickInfo = (MouseClickInfo) input.payload;
        // Only presses are dropped when the element under the pointer changed; releases are always
        // delivered.
        if (input.hasElement && clickInfo.getAction() == KeyAction.PRESS && this.inputTree.peekElement() != input.element) {
            LOG.info("Dropped a click queued during a frame build: the element under the pointer changed");
            return;
        }
        this.inputTree.click(clickInfo);
    }

    protected void dispatchInput(QueuedInput input) {
        switch (input.kind) {
            case QueuedInput.MOVE -> this.inputTree.move(input.x, input.y);
            case QueuedInput.CLICK -> dispatchClick(input);
            // The payload of a scroll is the shift flag from handleScroll.
            case QueuedInput.SCROLL -> this.inputTree.dispatchScroll(input.x, input.y, Boolean.TRUE.equals(input.payload));
        }
    }

    public void addView(SceneView view) {
        this.views.add(view);
    }

    public void removeView(SceneView view) {
        this.views.remove(view);
    }

    public boolean isRenderTargetAttached() {
        return this.renderTarget != null;
    }

    /**
     * Advances every view's render surface; the before and after hooks only run while the render thread owns the scene.
     */
    public void updateViews(long nowMillis) {
        // Ownership is read once, so every view in this pass gets the same treatment.
        boolean owned = this.handOffThread == null;
        for (SceneView view : this.views) {
            if (owned) {
                view.beforeRender();
            }
            view.getRenderSurface().advance(nowMillis);
            if (owned) {
                view.afterRender();
            }
        }
    }

    public boolean updateStyles() {
        UiStage stage = this.stage.get();
        // Styles drain under PRE_LAYOUT and the previous stage is restored even if draining
        // throws.
        this.stage.set(UiStage.PRE_LAYOUT);
        try {
            return this.styleEngine.drainBeforeSubmit();
        } finally {
            this.stage.set(stage);
        }
    }

    public void flushRender() {
        renderFrame();
    }

    /**
     * Captures the frame parameters a hand-off renders with, so the build thread does not read them itself.
     */
    private void captureFrameState() {
        // Without a render target nothing is captured, and renderFrame falls back to
        // applyOpenFrame.
        if (this.renderTarget == null) {
            this.hasSnapshot = false;
            return;
        }
        this.guiScale = getGuiScale();
        // Window gui scale times the scene scale: a window scale of 2 and scene scale of 1 give 2.
        this.framebufferScale = (float) WindowInfo.getGuiScale() * this.guiScale;
        this.translationX = getTranslationX();
        this.translationY = getTranslationY();
        this.framebufferWidth = WindowInfo.getWidth();
        this.framebufferHeight = WindowInfo.getHeight();
        this.hasSnapshot = true;
    }

    /**
     * Renders the tree into the render target with the captured frame parameters.
     */
    private void renderFrame() {
        FlowCompositor target = this.renderTarget;
        if (target == null) return;
        if (!this.hasSnapshot) {
            target.applyOpenFrame(this.root);
            return;
        }
        UiStage stage = this.stage.get();
        try {
            this.stage.set(UiStage.RENDERING);
            target.setLayout(this.guiScale, this.translationX, this.translationY);
            // Read before clearDirty, which would otherwise make it false.
            boolean dirty = isDirty();
            clearDirty();
            target.renderTree(this.root, dirty, this.framebufferWidth, this.framebufferHeight, this.framebufferScale);
        } finally {
            this.stage.set(stage);
        }
    }

    /**
     * Runs layout, then restores the previous stage.
     */
    public void layoutStage() {
        UiStage stage = this.stage.get();
        try {
            // runLayout leaves the stage at LAYOUT; the finally puts the caller's stage back.
            runLayout();
        } finally {
            this.stage.set(stage);
        }
    }

    public boolean isClosing() {
        return this.closing;
    }

    @Override
    public void close() {
        // Deferred until the handed-off work has been taken back.
        if (this.handOffThread != null) {
            // Returns without closing; pollHandOff calls close again once the scene is taken back.
            this.closeWhenDone = true;
            return;
        }
        liveScenes.remove(this);
        this.queuedInputs.clear();
        this.inputTree.clearFocus();
        this.inputTree.reset();
        if (this.renderTarget != null) {
            FlowRenderFeature feature = FlowRenderFeature.getInstance();
            if (feature != null) feature.removeScene(this);
            // The feature lets go of the scene before the target is closed.
            this.renderTarget.close();
            // renderTargetCreated stays true, so a closed scene never creates a new target.
            this.renderTarget = null;
        }
        // Kept true only while the tree is destroyed, so nodes can see isClosing during destroy;
        // reset even on throw.
        this.closing = true;
        try {
            this.root.detachScene();
        } finally {
            this.closing = false;
        }
        // The image cache outlives the tree's destruction and is closed last.
        if (this.cache != null) {
            this.cache.close();
            this.cache = null;
        }
    }

    public FlowImageCache getOrCreateCache() {
        FlowImageCache cache = this.cache;
        if (cache == null) {
            // Cache completions are delivered through the property scheduler that runs before
            // submit.
            Scheduler completion = this.styleEngine.getScheduler(ChangeKind.PROPERTY, SubmitTiming.BEFORE_SUBMIT);
            cache = new FlowImageCache(GuiceServices.getInstance(FlowImageStore.class), completion::scheduleDirect);
            this.cache = cache;
        }
        return cache;
    }

    public SceneNode getRoot() {
        return this.root;
    }

    @Nullable
    public FlowCompositor getRenderTarget() {
        return this.renderTarget;
    }

    /**
     * Adds a node as a child of the root unless it already is one.
     */
    public void attachNode(SceneNode node) {
        // Adding twice is ignored; the check is linear in the child count.
        if (this.root.getChildCollection().contains(node)) return;
        this.root.addChild(node);
    }

    public void detachNode(SceneNode node) {
        this.root.removeChild(node);
    }

    public void addStyle(StyleNode style) {
        this.root.addStyle(style);
    }

    public void removeStyle(StyleNode style) {
        this.root.removeStyle(style);
    }

    public Scheduler getScheduler(ChangeKind changeKind, SubmitTiming type) {
        return this.styleEngine.getScheduler(changeKind, type);
    }

    /**
     * Whether a change of the given kind may be made to the tree now: only by the owner, properties outside layout,
     * structure only before layout.
     */
    public boolean canMutate(ChangeKind kind) {
        if (!isOnRenderThread()) return false;
        return switch (kind) {
            // Properties may change in any stage but layout; structure only before layout starts.
            case PROPERTY -> this.stage.get() != UiStage.LAYOUT;
            case STRUCTURE -> this.stage.get() == UiStage.NONE || this.stage.get() == UiStage.PRE_LAYOUT;
            // Kinds other than property and structure throw.
            default -> throw new NotImplementedException();
        };
    }

    protected void submit(GuiContext drawContext) {
        // Scenes with a render target are drawn through the frame pipeline instead.
        if (getOrCreateRenderTarget() != null) {
            // The skip count is reset every time the pipeline path is taken.
            resetGuiSkipCount();
            return;
        }
        runPreLayout();
        try {
            runLayout();
            // Rendering stage is entered only after layout succeeds; the finally always ends in
            // input handling.
            this.stage.set(UiStage.RENDERING);
            clearDirty();

            if (RenderStats.isEnabled() && class_310.method_1551() != null) {
                submitCapture(drawContext);
            } else {
                // Cached geometry from an earlier capture pass is dropped once when rendering
                // directly.
                clearRenderCache();
                NodeRenderer.render(drawContext, this.root, Opacity.OPAQUE);
            }
        } catch (Throwable t) {
            // Exceptions are reported and swallowed so the frame continues.
            Assertions.fail("Caught an exception during YScene::submit: {}", t);
        } finally {
            this.stage.set(UiStage.INPUT_HANDLING);
        }
    }

    /**
     * Renders through the capture, invalidating cached geometry when the frame parameters changed.
     */
    private void submitCapture(GuiContext drawContext) {
        // Any change of pose, size, gui scale, font generation or item scale marks the root
        // changed, forcing the whole tree to re-render instead of reusing cache.
        boolean changed = this.transformCache.update(drawContext.createTransform(), this.width, this.height, WindowInfo.getGuiScale(), getGeneration().getCount(), Fonts.getScale());
        if (changed) this.root.markSubtreeDirty();
        renderCapture(drawContext, getCaptureContext());
    }

    private FontGenerationTracker getGeneration() {
        FontGenerationTracker generation = this.generation;
        if (generation == null) {
            generation = GuiceServices.getInstance(FontGenerationTracker.class);
            this.generation = generation;
        }
        return generation;
    }

    private DecomposingSceneCollector getCaptureContext() {
        DecomposingSceneCollector capture = this.captureCache;
        if (capture == null) {
            capture = new DecomposingSceneCollector(GuiceServices.getInstance(GuiBatchRenderer.class));
            this.captureCache = capture;
        }
        return capture;
    }

    /**
     * Runs styles and layout and leaves the scene in the rendering stage.
     */
    public void layoutOnly() {
        try {
            runPreLayout();
            runLayout();
        } finally {
            // The stage is RENDERING even after a throw, but dirty state is cleared only on
            // success.
            this.stage.set(UiStage.RENDERING);
        }
        clearDirty();
    }

    /**
     * Renders one subtree relative to its own origin and returns its cached geometry.
     */
    public @Nullable List<IGeometryData> renderSegment(GuiContext drawContext, SceneNode subtree, boolean poseChanged) {
        // Must run in the rendering stage, as left by layoutOnly.
        Assertions.that(this.stage.get() == UiStage.RENDERING, "renderSegment outside beginSegments/endSegments");
        if (poseChanged) subtree.markSubtreeDirty();
        ZLayerMatrixStack matrixStack = drawContext.getMatrixStack();
        matrixStack.pushMatrix();
        try {
            // Shifts the subtree to its own origin: a subtree at (40, 10) is drawn at (0, 0).
            matrixStack.translate(-subtree.getLeft(), -subtree.getTop());
            renderCaptureTree(drawContext, getCaptureContext(), subtree);
        } finally {
            matrixStack.popMatrix();
        }
        // Null when the subtree could not be cached.
        return subtree.getGeometry();
    }

    public void drawGeometry(List<IGeometryData> geometry, ISceneCollector target) {
        getCaptureContext().replayTo(geometry, target);
    }

    public void reset() {
        resetStage();
    }

    /** The nodes rendered in the last capture pass. */
    public int getRenderedNodeCount() {
        return this.renderedNodeCount;
    }

    /** The subtrees replayed from cache in the last capture pass. */
    public int getCachedNodeCount() {
        return this.cachedNodeCount;
    }

    /**
     * Drops the cached geometry once after a capture pass, when rendering without the capture.
     */
    private void clearRenderCache() {
        // True only once after a capture pass, so the cache is dropped at most once per switch
        // away from capture.
        if (!this.transformCache.consumeValid()) return;
        this.root.clearSubtreeGeometry();
        // Recreated lazily by getCaptureContext.
        this.captureCache = null;
    }

    void renderCapture(GuiContext drawContext, DecomposingSceneCollector capture) {
        renderCaptureTree(drawContext, capture, this.root);
        RenderStats.record(this.renderedNodeCount, this.cachedNodeCount);
    }

    private void renderCaptureTree(GuiContext drawContext, DecomposingSceneCollector capture, SceneNode node) {
        GuiContext captureContext = new GuiContext(drawContext.getVanillaContext(), drawContext.getMatrixStack(), capture);
        // Counters describe only the latest tree walk, including a renderSegment call.
        this.renderedNodeCount = 0;
        this.cachedNodeCount = 0;
        try {
            try {
                renderNode(captureContext, capture, node, Opacity.OPAQUE, false);
            } finally {
                // Replays in finally so geometry gathered before a throw is still drawn; the lists
                // are cleared afterwards.
                capture.replayTo(this.geometry, drawContext.getSceneCollector());
            }
        } finally {
            this.geometry.clear();
            capture.clear();
        }
    }

    /**
     * Walks a subtree, reusing cached geometry for unchanged subtrees, and returns whether its geometry could be cached.
     */
    private boolean renderNode(GuiContext captureContext, DecomposingSceneCollector capture, SceneNode node, Opacity state, boolean parentChanged) {
        Float opacity = NodeRenderer.resolveOpacity(node);
        // A node without opacity draws nothing and counts as cacheable, so it does not block its
        // parent's cache.
        if (opacity == null) {
            if (node.isLayoutDirty()) node.markSubtreeDirty();
            node.clearDirty();
            return true;
        }
        ZLayerMatrixStack matrixStack = captureContext.getMatrixStack();
        int entryZ = matrixStack.getZLayer();
        Opacity nodeState = node.withOpacity(state, opacity.floatValue());
        // A changed parent forces every descendant down the re-render path.
        boolean changed = node.checkChanged(nodeState, entryZ) || parentChanged;
        List<IGeometryData> subtreeCache = node.getGeometry();
        // Reused geometry advances the z layer by the recorded span, so later siblings land on the
        // same layers as when it was recorded.
        if (!changed && !node.isNeedsUpdate() && subtreeCache != null) {
            this.geometry.addAll(subtreeCache);
            matrixStack.setZLayer(entryZ + node.getSubtreeZSpan());
            this.cachedNodeCount++;
            return true;
        }
        node.clearUpdate();
        node.setGeometry(null);
        // Start of this subtree's slice in the shared geometry list.
        int start = this.geometry.size();
        matrixStack.pushMatrix();
        NodeRenderer.applyZIndex(matrixStack, node);
        matrixStack.translate(node.getLeft(), node.getTop());
        boolean cacheable = submitNode(captureContext, capture, node, nodeState, changed);
        int n = node.getChildCount();
        for (int i = 0; i < n; i++) {
            // The non-short-circuit and still renders every child after one turns out uncacheable.
            cacheable &= renderNode(captureContext, capture, node.getChild(i), nodeState, changed);
        }
        matrixStack.popMatrix();
        // Stored so a later cache hit can skip the same number of z layers.
        node.setSubtreeZSpan(matrixStack.getZLayer() - entryZ);
        if (cacheable) {
            // Copied because the shared geometry list is cleared after every pass.
            node.setGeometry(new ArrayList<>(this.geometry.subList(start, this.geometry.size())));
        }
        return cacheable;
    }

    /**
     * Renders the node itself, reusing its own cached geometry when possible, and returns whether that geometry could be cached.
     */
    private boolean submitNode(GuiContext captureContext, DecomposingSceneCollector capture, SceneNode node, Opacity nodeState, boolean changed) {
        ZLayerMatrixStack matrixStack = captureContext.getMatrixStack();
        List<IGeometryData> nodeCache = node.getOverlayGeometry();
        if (nodeCache != null && !changed && !node.isDirty()) {
            this.geometry.addAll(nodeCache);
            matrixStack.setZLayer(matrixStack.getZLayer() + node.getNodeZDelta());
            return true;
        }
        int startZ = matrixStack.getZLayer();
        // Cleared so the capture holds only this node's own output.
        capture.clear();
        // Marked clean before rendering, so a dirtying during renderSelf shows up afterwards.
        node.clearDirty();
        node.setOverlayGeometry(null);
        node.render(captureContext, nodeState);
        boolean redirtied = node.isDirty();
        Assertions.that(!redirtied, "{} was dirtied during its own submit", node);
        List<IGeometryData> geometry = capture.getGeometry();
        this.geometry.addAll(geometry);
        node.setNodeZDelta(matrixStack.getZLayer() - startZ);
        this.renderedNodeCount++;
        // Caching needs a clean node, a capture that supports the output and a node that allows
        // it.
        boolean cacheable = !redirtied && capture.isSupported() && node.isCacheable();
        node.setOverlayGeometry(cacheable ? geometry : null);
        return cacheable;
    }

    /**
     * Whether the gui should be drawn this frame: a suspended scene only when a resume is requested,
     * otherwise at most {@code GUI_SKIP_LIMIT} drawn frames in a row until the count is reset.
     */
    public boolean shouldDrawGui(boolean previousFrameDrewGui) {
        if (this.suspended) return this.resumeRequested;
        // With a limit of 3 and every frame drawn, three calls return true and the fourth false
        // until the count is reset.
        if (this.guiSkipCount >= GUI_SKIP_LIMIT) return false;
        // Only frames following a drawn frame count towards the limit.
        if (previousFrameDrewGui) this.guiSkipCount++;
        return true;
    }

    void resetGuiSkipCount() {
        this.guiSkipCount = 0;
    }

    @ProfileMethod
    public boolean prepareFrame(ResourceLoader resourcePool) {
        // Renders on the calling thread with live scale and translation rather than the hand-off
        // snapshot.
        FlowCompositor target = getOrCreateRenderTarget();
        if (target == null) return false;
        onFrameStart();
        runPreLayout();
        try {
            runLayout();
            this.stage.set(UiStage.RENDERING);
            boolean dirty = isDirty();
            clearDirty();
            return target.render(this.root, dirty, resourcePool, getGuiScale(), getTranslationX(), getTranslationY());
        } catch (Throwable t) {
            Assertions.fail("Caught an exception during YScene::prepareFrame: {}", t);
            return false;
        } finally {
            this.stage.set(UiStage.INPUT_HANDLING);
        }
    }

    /**
     * Runs the frame callbacks, the pending styles and the pending property changes.
     */
    private void runPreLayout() {
        this.stage.set(UiStage.PRE_LAYOUT);
        AnimationScheduler clock = this.frameClock;
        // Uses the frame clock's time when one exists, else System.nanoTime.
        runFrameCallbacks(clock != null ? clock.currentTime() : System.nanoTime());
        if (hasPendingStyles()) markDirty();
        applyPendingChanges();
    }

    /**
     * Records a property change of a node, applied before the next layout.
     */
    void markPropertyDirty(SceneNode node, PropertyKey<?> property) {
        // The order is refreshed even when the property is already pending, so it reflects the
        // latest request.
        node.changeOrder = nextChangeOrder();
        // A property already pending for this node is not added twice.
        if (!node.addChangedProperty(property.getId())) return;
        this.dirtyNodes.add(node);
        this.dirtyProperties.add(property);
        markDirty();
    }

    long nextChangeOrder() {
        // Pre-increment, so the first order is 1; Long.MAX_VALUE is reserved for "none active".
        return ++this.changeSequence;
    }

    long getActiveChangeOrder() {
        return this.activeChangeOrder;
    }

    @ProfileMethod
    private void applyPendingChanges() {
        // Size is re-read each pass, so changes requested while applying are applied in the same
        // loop.
        for (int ind = 0; ind < this.dirtyNodes.size(); ind++) {
            SceneNode node = this.dirtyNodes.get(ind);
            node.clearChangedProperties();
            // Nodes that left this scene in the meantime are skipped.
            if (node.getScene() != this) continue;
            this.activeChangeOrder = node.changeOrder;
            try {
                node.refresh(this.dirtyProperties.get(ind));
            } finally {
                // Reset even when applying throws.
                this.activeChangeOrder = Long.MAX_VALUE;
            }
        }
        this.dirtyNodes.clear();
        this.dirtyProperties.clear();
    }

    @ProfileMethod
    private boolean hasPendingStyles() {
        return this.styleEngine.drainBeforeSubmit();
    }

    @ProfileMethod
    private void runLayout() {
        this.stage.set(UiStage.LAYOUT);
        // Only a layout that changed the tree advances the layout revision and marks the scene
        // dirty.
        if (this.root.layout(this.width, this.height)) {
            this.layoutRevision++;
            markDirty();
        }
    }

    public long getLayoutRevision() {
        return this.layoutRevision;
    }

    @ProfileMethod
    protected void resetStage() {
        // Ignored while the scene is handed off.
        if (this.handOffThread != null) return;
        this.stage.set(UiStage.NONE);
        if (this.styleEngine.drainPostLayout()) markDirty();
    }

    public void addFrameCallback(FrameCallback callback) {
        // A callback registered twice runs once.
        if (!this.frameCallbacks.contains(callback)) this.frameCallbacks.add(callback);
    }

    public void removeFrameCallback(FrameCallback callback) {
        this.frameCallbacks.remove(callback);
    }

    /** Runs every frame callback and records whether any asked for another frame. */
    @ProfileMethod
    public void runFrameCallbacks(long frameTimeNanos) {
        boolean more = false;
        // Callbacks added during the loop run in the same pass; a throwing callback counts as not
        // wanting more frames.
        for (int ind = 0; ind < this.frameCallbacks.size(); ind++) {
            try {
                more |= this.frameCallbacks.get(ind).onFrame(frameTimeNanos);
            } catch (Throwable t) {
                Assertions.fail("Caught an exception in a YScene frame callback: {}", t);
            }
        }
        this.moreFramesRequested = more;
    }

    public AnimationScheduler getFrameClock() {
        if (this.frameClock == null) {
            this.frameClock = new AnimationScheduler();
            // Registered as a callback, so it advances with every pre-layout run whose time it
            // then supplies.
            addFrameCallback(this.frameClock);
        }
        return this.frameClock;
    }

    /** Whether a frame callback asked for another frame in the last run. */
    public boolean hasMoreFrames() {
        return this.moreFramesRequested;
    }

    protected boolean usesRenderTarget() {
        return true;
    }

    /**
     * Creates the render target on the first call, if the render feature is available; later calls return the result.
     */
    public @Nullable FlowCompositor getOrCreateRenderTarget() {
        if (!this.renderTargetCreated) {
            // One attempt only: if the feature is missing or the target not accelerated, later
            // calls keep returning null.
            this.renderTargetCreated = true;
            FlowRenderFeature feature = usesRenderTarget() ? FlowRenderFeature.getInstance() : null;
            if (feature != null) {
                FlowCompositor created = new FlowCompositor();
                if (created.isAccelerated()) {
                    this.renderTarget = created;
                    feature.addScene(this);
                } else {
                    created.close();
                }
            }
        }
        return this.renderTarget;
    }

    public float getTranslationX() {
        return 0;
    }

    public float getTranslationY() {
        return 0;
    }

    public RenderPhase getGuiLayer() {
        return RenderPhase.GUI_END;
    }

    public float getGuiScale() {
        return 1;
    }

    public boolean isRenderReady() {
        return hasRenderTarget();
    }

    public boolean hasRenderTarget() {
        return getOrCreateRenderTarget() != null;
    }

    void removeNodeFromTarget(SceneNode node) {
        if (this.renderTarget != null) {
            this.renderTarget.removeNode(node);
            markDirty();
        }
    }

    /** Whether a new frame is needed: a change since the last frame, or a reached repaint deadline. */
    public boolean isDirty() {
        if (this.revision != this.renderedRevision) return true;
        // With a deadline of 1000 the scene is dirty from millis 1000 onward.
        return this.repaintDeadline != Long.MAX_VALUE && Platform2.millis() >= this.repaintDeadline;
    }

    public long getRevision() {
        return this.revision;
    }

    public void markDirty() {
        this.revision++;
    }

    /** Requests a frame at the given time; the earliest request wins. */
    public void requestRepaintAt(long millis) {
        if (millis < this.repaintDeadline) this.repaintDeadline = millis;
    }

    private void clearDirty() {
        this.renderedRevision = this.revision;
        // A deadline not yet reached survives a frame rendered before it.
        if (this.repaintDeadline != Long.MAX_VALUE && Platform2.millis() >= this.repaintDeadline) this.repaintDeadline = Long.MAX_VALUE;
    }

    public ValueObservable<UiStage> getStage() {
        return this.stage;
    }

    protected boolean handleClick(MouseClickInfo clickInfo) {
        // Clicks carry their own data, so the coordinates are unused.
        if (queueInput(QueuedInput.CLICK, 0, 0, clickInfo)) return true;
        return this.inputTree.click(clickInfo);
    }

    protected boolean handleMove(float mouseX, float mouseY) {
        // A queued move reports not consumed, while a queued click reports consumed.
        if (queueInput(QueuedInput.MOVE, mouseX, mouseY, null)) return false;
        return this.inputTree.move(mouseX, mouseY);
    }

    public boolean handleKey(int mappedKey, FlowEventProcessor.KeyState state) {
        // Keys and characters wait for the frame to be taken back instead of being queued.
        awaitFlowFrame();
        return this.inputTree.dispatchKey(mappedKey, state);
    }

    public boolean handleChar(char character) {
        awaitFlowFrame();
        return this.inputTree.dispatchChar(character);
    }

    public boolean handleScroll(float deltaX, float deltaY) {
        if (this.hasHandOffThread()) {
            // The shift flag is set only for purely vertical scrolls while shift is held.
            boolean shift = deltaX == 0 && deltaY != 0 && KeyStates.isShiftDown();
            return this.queueInput(QueuedInput.SCROLL, deltaX, deltaY, shift);
        }
        return this.inputTree.scroll(deltaX, deltaY);
    }

    public FlowEventProcessor getInputTree() {
        return this.inputTree;
    }

    public void resetInput() {
        this.inputTree.clearFocus();
    }

    public void flushInput() {
        this.inputTree.reset();
    }

    public void syncInput() {
        this.inputTree.resetKeepingHover();
    }

    protected void onFrameStart() {
    }

    protected void resize(int width, int height) {
        // Only an actual size change marks the scene dirty.
        if (this.width != width || this.height != height) markDirty();
        this.width = width;
        this.height = height;
    }

    public SceneScheduler getStyleEngine() {
        return styleEngine;
    }

    protected int getWidth() {
        return this.width;
    }

    protected int getHeight() {
        return this.height;
    }

    @FunctionalInterface
    public interface FrameCallback {
        /** Returns whether another frame is wanted. */
        boolean onFrame(long frameTimeNanos);
    }

    /**
     * Remembers the parameters of the last capture pass to detect when cached geometry no longer matches.
     */
    static final class TransformCache {
        private final Matrix4f lastPose = new Matrix4f();
        private final Matrix4f scratchPose = new Matrix4f();
        private boolean valid;
        private int width;
        private int height;
        private double guiScale;
        private int fontGeneration;
        private float coreCornerRadius;

        /** Stores the given parameters and returns whether any differ from the stored ones. */
        boolean update(Transform transform, int width, int height, double guiScale, int fontGeneration, float coreCornerRadius) {
            // A composite transform is composed into the reused scratch matrix; lastPose keeps its
            // own copy.
            Matrix4f pose = transform.is2D() ? Transform.toMatrix4Into(transform.getMat3x2(), transform.getZLevel(), this.scratchPose) : transform.getMat4();
            boolean changed = !this.valid || !pose.equals(this.lastPose) || width != this.width || height != this.height
                    || Double.compare(guiScale, this.guiScale) != 0 || fontGeneration != this.fontGeneration
                    || Float.compare(coreCornerRadius, this.coreCornerRadius) != 0;
            this.lastPose.set(pose);
            this.width = width;
            this.height = height;
            this.guiScale = guiScale;
            this.fontGeneration = fontGeneration;
            this.coreCornerRadius = coreCornerRadius;
            this.valid = true;
            return changed;
        }

        /** Returns whether the stored parameters were valid, and invalidates them. */
        boolean consumeValid() {
            boolean wasValid = this.valid;
            // After this, the next update reports a change regardless of the stored values.
            this.valid = false;
            return wasValid;
        }
    }
}
