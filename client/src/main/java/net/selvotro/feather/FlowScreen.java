package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.function.DoubleSupplier;

import net.minecraft.class_11876;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;
import org.jetbrains.annotations.Nullable;

/**
 * Hosts a RoutedScreen scene. The scene is built fresh, taken back from the kept pool under
 * getSceneKey, or built on another thread. While pendingScene is set, scene stays null and close
 * or rebuild requests are only recorded as flags.
 */
@ProfileClass
public abstract class FlowScreen extends FlaggedScreen implements FlowScreenWatch.FlowHost {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("FlowScreen");

    /**
     * How long the pointer needs to rest on an element before its tooltip shows.
     */
    public static final long TOOLTIP_DELAY_MS = 500L;

    public static final String STYLESHEET = "dawn:ui/theme/modern.css";
    /**
     * Fade length passed to the theme runtime before a scene builds.
     */
    private static final long FADE_MILLIS = 250L;

    /**
     * Number of frames restoreFocusPath keeps trying to resolve a captured focus path before it
     * drops it.
     */
    private static final int MAX_LAYOUT_ATTEMPTS = 10;

    private @Nullable RoutedScreen scene;
    private @Nullable ScreenStack router;
    private @Nullable TooltipWidget tooltip;
    private @Nullable NotificationLayer notifications;
    /**
     * The screen whose onSceneReleased and getKeepAliveMillis apply. For a reused kept scene this
     * is the instance that first built it, not this one.
     */
    private @Nullable FlowScreen owner;
    private @Nullable RoutedScreen pendingScene;
    private @Nullable SceneShell shell;
    /**
     * Set when the screen is removed during an off-thread build; finishBackgroundBuild then
     * discards the result.
     */
    private boolean closeRequested;
    /**
     * Set by rebuildScene during an off-thread build; the finished build is discarded and opened
     * again.
     */
    private boolean refreshQueued;
    private @Nullable SceneNode backdrop;
    private @Nullable FocusPath focusPath;
    private int layoutAttempts;

    /** Closes the current screen, hopping to the render thread first when called from elsewhere. */
    public static void closeCurrentScreen() {
        // Off the render thread the call queues itself through execute and returns at once.
        if (!RenderTask.isRenderThread()) {
            class_310.method_1551().execute(FlowScreen::closeCurrentScreen);
            return;
        }
        class_437 screen = MinecraftHelper.getCurrentScreen();
        if (screen != null) {
            screen.method_25419();
        }
    }

    public static int getHostCount() {
        return FlowScreenWatch.getHostCount();
    }

    public static int getIgnoredInitCount() {
        return FlowScreenWatch.getIgnoredInitCount();
    }

    /**
     * The screen epoch recorded when this screen was removed; an init in the same epoch is ignored.
     */
    private int openFrame = -1;
    /** Hover tracking for tooltip display. */
    private @Nullable SceneNode hoverSource;
    private long hoverStartMillis;
    private float hoverLeft;
    private float hoverTop;

    /** The accumulated motion offset when the hover began, for content that moves under the pointer. */
    private float hoverOffsetX;
    private float hoverOffsetY;

    protected FlowScreen(final class_2561 title) {
        super(title);
    }

    protected FlowScreen(final class_2561 title, final int backgroundFlag) {
        super(title, backgroundFlag);
    }

    protected abstract void configureRouter(ScreenStack router);

    /** Called once the scene this screen built has been released. */
    protected void onSceneReleased() {}

    /**
     * When true, a fresh scene is requested to build ahead and opening first tries to build it off
     * the render thread.
     */
    protected boolean hasBackdrop() {
        return false;
    }

    /**
     * Identity the scene is kept under when the screen closes, so the next open skips
     * {@link #configureRouter}. {@code null} (the default) opts out: the screen is rebuilt fresh every time.
     */
    protected @Nullable Object getSceneKey() {
        return null;
    }

    /**
     * How long this screen's kept scene may stay parked before it is freed. Ignored when
     * {@link #getSceneKey()} opts out.
     */
    protected long getKeepAliveMillis() {
        return 2_000L;
    }

    /**
     * Called right after the scene has been parked for a later reopen.
     */
    protected void onSceneSuspended() {}

    /**
     * Drops the router's navigation: every modal first, then every page.
     */
    protected void flushRouter(final ScreenStack router) {
        while (router.popModal()) {}
        router.popAllPages();
    }

    /**
     * The router of the open scene, or of the scene being built when called from the build thread.
     */
    public ScreenStack getRouter() {
        if (router != null) {
            return router;
        }

        final SceneShell shell = this.shell;
        if (shell != null && FlowBuildThread.isBuildThread()) {
            return shell.router;
        }
        throw new IllegalStateException("FlowScreen is not open");
    }

    public @Nullable RoutedScreen getSceneOrNull() {
        return scene;
    }

    public RoutedScreen getScene() {
        if (scene != null) {
            return scene;
        }

        final RoutedScreen pending = pendingScene;
        if (pending != null && FlowBuildThread.isBuildThread()) {
            return pending;
        }
        throw new IllegalStateException("FlowScreen is not open");
    }

    @Override
    protected void method_25426() {
        FlowScreenWatch.install();

        // An init in the same epoch the screen was removed in is ignored.
        if (openFrame != -1 && openFrame == FlowScreenWatch.getScreenEpoch()) {
            FlowScreenWatch.warnIgnoredInit(this);
            return;
        }
        super.method_25426();
        ensureSceneOpen();
    }

    /**
     * Opens a scene when there is none, reusing a kept one if possible, then sizes it.
     */
    private void ensureSceneOpen() {
        // Still building off-thread: a pending close request is dropped.
        if (pendingScene != null) {
            closeRequested = false;
            return;
        }

        // Only a screen without a scene opens one; an existing scene is just resized.
        final boolean opening = scene == null;
        final long start = System.nanoTime();
        final boolean reused = opening && tryReuseKeptScene();
        if (opening && !reused) {
            if (hasBackdrop() && tryOpenOffThread()) {
                return; // the scene is installed when the build completes
            }
            createAndShowScene();
        }
        // The scene is non-null here: it already existed, was reused, or createAndShowScene
        // installed it.
        scene.resize(this.field_22789, this.field_22790);
        updateBackdropDisplay();

        // Only the first open of a keyed screen is timed, labelled kept or new.
        if (opening && getSceneKey() != null && GuiceServices.isReady()) {
            GuiceServices.getInstance(FrameTimingTrace.class)
                    .start(getClass().getSimpleName() + (reused ? " (kept)" : " (new)"), System.nanoTime() - start);
        }
    }

    /**
     * The scale factor supplied to the scene, taken from {@link UiScale#getGuiScaleFactor()}.
     */
    protected double getFrameDelta() {
        return UiScale.getGuiScaleFactor();
    }

    /** Builds a fresh scene, installs it and hands its router to {@link #configureRouter}. */
    private void createAndShowScene() {
        final RoutedScreen newScene = createScene();
        installScene(newScene, buildShell(newScene, createBackdrop()));
        // Runs after installScene so the router field is set and getRouter works on the render
        // thread.
        configureRouter(router);
    }

    /**
     * Closes every kept {@link FlowScreen} scene, flushes {@link HudNotifications} and rebuilds the
     * current screen when it is a {@link FlowScreen}.
     */
    public static void reloadFlowScreen(final String reason) {
        if (!GuiceServices.isReady()) {
            return;
        }

        GuiceServices.getInstance(RetainedFlowSceneManager.class).closeAll(reason);
        GuiceServices.getInstance(HudNotifications.class).flush();
        if (MinecraftHelper.getCurrentScreen() instanceof FlowScreen) {
            ((FlowScreen) MinecraftHelper.getCurrentScreen()).rebuildScene();
        }
    }

    /**
     * Drops the open scene and rebuilds it in place, restoring the focused element afterwards.
     */
    public void rebuildScene() {
        // A scene is mid-build: rebuild once it lands.
        if (pendingScene != null) {
            refreshQueued = true;
            return;
        }

        if (scene == null) {
            return;
        }

        scene.awaitFlowFrame();
        // Focus is captured before the scene is released. updateTooltip restores it in the new
        // scene over up to MAX_LAYOUT_ATTEMPTS frames.
        focusPath = FocusPath.capture(scene.getRoot(), scene.getInputTree().getFocusedElement());
        layoutAttempts = 0;

        if (notifications != null && GuiceServices.isReady()) {
            GuiceServices.getInstance(FlowNotifications.class).clearHost(notifications);
        }

        ScreenHoldTracker.release(scene);
        // Read the owner before releaseScene2 clears it.
        getOwner().onSceneReleased();
        releaseScene2();

        ensureSceneOpen();
    }

    /**
     * The backdrop a fresh scene draws under its UI, or {@code null} when services are not ready.
     */
    private static @Nullable SceneNode createBackdrop() {
        if (!GuiceServices.isReady()) {
            return null;
        }

        startFade();
        return GuiceServices.getInstance(ThemeService2.class).getCurrentTheme();
    }

    /**
     * Launches the theme fade before the scene builds.
     */
    private static void startFade() {
        if (GuiceServices.isReady()) {
            GuiceServices.getInstance(ThemeRuntime.class).awaitLaunchTheme(FADE_MILLIS);
        }
    }

    /**
     * Shows the backdrop only while the screen's flags allow it.
     */
    private void updateBackdropDisplay() {
        if (backdrop != null) {
            backdrop.setDisplay(isFlexEnabled() ? YogaDisplay.FLEX : YogaDisplay.NONE);
        }
    }

    /** A new scene wired to this screen's frame delta. */
    private RoutedScreen createScene() {
        RoutedScreen newScene = new RoutedScreen();
        // Frame delta is read through a supplier so a kept scene can be pointed at a later
        // instance.
        newScene.setScale((DoubleSupplier) this::getFrameDelta);

        if (hasBackdrop()) {
            newScene.requestBuild();
        }

        if (GuiceServices.isReady()) {
            GuiceServices.getInstance(MenuBackdropFeature.class);
        }
        return newScene;
    }

    /**
     * Everything installScene registers: the styles, the stylesheet, the backdrop, the router, the
     * tooltip and the notifications.
     */
    private SceneShell buildShell(final RoutedScreen newScene, final @Nullable SceneNode newBackdrop) {
        ComponentStyles.install(newScene.getRoot());
        applyStylesheet(newScene, "wish:ui/theme/modern.css");

        // The backdrop goes in before the router, so the UI draws on top of it.
        if (newBackdrop != null) {
            newScene.attachNode(newBackdrop);
        }

        final ScreenStack newRouter = new ScreenStack(newScene);

        TooltipWidget newTooltip = new TooltipWidget();
        newRouter.getTooltipLayer().addChild(newTooltip);

        NotificationLayer newNotifications = new NotificationLayer();
        newRouter.getTooltipLayer().addChild(newNotifications);

        // The before-frame hook drives both tooltip updates and focus restoration.
        newScene.setBeforeFrame(this::updateTooltip);

        newScene.setRouter(newRouter);

        return new SceneShell(newRouter, newTooltip, newNotifications, newBackdrop);
    }

    private void installScene(final RoutedScreen newScene, final SceneShell shell) {
        if (GuiceServices.isReady()) {
            GuiceServices.getInstance(FlowNotifications.class).setHost(shell.notifications);
        }

        notifications = shell.notifications;
        scene = newScene;
        router = shell.router;
        tooltip = shell.tooltip;
        backdrop = shell.backdrop;
        hoverSource = null;
        owner = this;
        FlowScreenWatch.register(this);
    }

    /**
     * Builds the scene on another thread and installs it once it is ready.
     *
     * @return {@code false} when the scene could not be handed off at all, and the caller builds here.
     */
    private boolean tryOpenOffThread() {
        startFade();

        RoutedScreen newScene = createScene();
        // Without a render target the scene can't be handed off, so it is closed and the caller
        // builds on this thread.
        if (newScene.getOrCreateRenderTarget() == null) {
            newScene.close();
            return false;
        }

        // Stays suspended until finishBackgroundBuild resumes it.
        newScene.suspend();
        pendingScene = newScene;
        // Flags are cleared so only requests made during this build count.
        closeRequested = false;
        refreshQueued = false;
        final long start = System.nanoTime();

        // Created on the calling thread, before the hand-off, because it needs the services and
        // starts the fade.
        final SceneNode newBackdrop = createBackdrop();
        boolean handedOff = newScene.handOff(() -> {
            SceneShell shell = buildShell(newScene, newBackdrop);
            // Published so getRouter works on the build thread and finishBackgroundBuild can pick
            // it up. A null shell means the build body never got this far.
            this.shell = shell;
            configureRouter(shell.router);
            newScene.updateStyles();
            newScene.layoutStage();
            newScene.flushRender();
        }, () -> finishBackgroundBuild(newScene, start));

        if (!handedOff) {
            // Nothing is pending any more, so ensureSceneOpen falls through and builds on this
            // thread.
            pendingScene = null;
            newScene.close();
        }

        return handedOff;
    }

    /**
     * Adopts the finished build on the render thread, or discards it and builds the screen in place
     * when the build failed, a rebuild was queued or the screen closed meanwhile.
     */
    private void finishBackgroundBuild(RoutedScreen built, long startNanos) {
        // Pending state is read and cleared before any early return, so a later open is not
        // blocked by a finished build.
        SceneShell shell = this.shell;
        pendingScene = null;
        this.shell = null;

        Throwable failure = built.getHandOffFailure();
        boolean stale = refreshQueued;
        refreshQueued = false;
        boolean current = MinecraftHelper.getCurrentScreen() == this;
        // Any one of these conditions discards the built scene.
        if (failure != null || shell == null || closeRequested || !current || stale) {
            built.close();
            // onSceneReleased runs only when the build produced a shell, that is, when
            // configureRouter ran.
            if (shell != null) {
                onSceneReleased();
            }

            if (failure != null) {
                LOG.error("Building {} off the render thread failed; building it here", getClass().getSimpleName(), failure);
            }

            // The screen closed or was replaced meanwhile, so nothing is rebuilt.
            if (closeRequested || !current) {
                return;
            }

            // A queued rebuild goes through ensureSceneOpen, which may reuse a kept scene or build
            // off-thread again. After a failure the screen is built directly on this thread.
            if (stale && failure == null) {
                ensureSceneOpen();
            } else {
                createAndShowScene();
                scene.resize(field_22789, field_22790);
                updateBackdropDisplay();
            }
            return;
        }

        installScene(built, shell);
        // Pairs with the suspend done before the hand-off.
        built.resume();
        built.resize(this.field_22789, this.field_22790);
        updateBackdropDisplay();

        if (getSceneKey() != null && GuiceServices.isReady()) {
            GuiceServices.getInstance(FrameTimingTrace.class).start(getClass().getSimpleName() + " (built off-thread)", System.nanoTime() - startNanos);
        }
    }

    /**
     * Whether an off-thread build is still pending or the scene's compositor is not idle.
     */
    boolean isTransitioning() {
        if (pendingScene != null) {
            return true;
        }
        final RoutedScreen current = scene;
        final FlowCompositor compositor = current == null ? null : current.getOrCreateRenderTarget();
        return compositor != null && !compositor.isIdle();
    }

    /** Everything a build produces besides the scene itself. */
    static final class SceneShell {
        final ScreenStack router;
        final TooltipWidget tooltip;
        final NotificationLayer notifications;
        final @Nullable SceneNode backdrop;

        SceneShell(ScreenStack router, TooltipWidget tooltip, NotificationLayer notifications, @Nullable SceneNode backdrop) {
            this.router = router;
            this.tooltip = tooltip;
            this.notifications = notifications;
            this.backdrop = backdrop;
        }
    }

    private FlowScreen getOwner() {
        // owner is null once the scene is released; the screen then falls back to itself.
        return owner != null ? owner : this;
    }

    /**
     * Only drops references. The caller must already have closed, parked or handed off the scene.
     */
    private void releaseScene2() {
        FlowScreenWatch.unregister(this);
        owner = null;
        notifications = null;
        scene = null;
        router = null;
        tooltip = null;
        backdrop = null;
        hoverSource = null;
    }

    /**
     * Reopens the screen from its kept scene, if there is one.
     */
    private boolean tryReuseKeptScene() {
        final Object key = getSceneKey();
        if (key == null || !GuiceServices.isReady()) {
            return false;
        }

        final RetainedFlowSceneManager.RetainedScene taken = GuiceServices.getInstance(RetainedFlowSceneManager.class).take(key);
        if (!(taken instanceof KeptScene kept)) {
            return false;
        }

        // Retarget the kept scene to this instance.
        RoutedScreen keptScene = kept.scene;
        keptScene.setScale((DoubleSupplier) this::getFrameDelta);
        keptScene.setBeforeFrame(this::updateTooltip);
        // Clears any hold placed when the scene was parked during removal.
        ScreenHoldTracker.clearIfHeld(keptScene);
        keptScene.resume();
        if (kept.notifications != null) {
            GuiceServices.getInstance(FlowNotifications.class).setHost(kept.notifications);
        }

        scene = keptScene;
        router = kept.router;
        tooltip = kept.tooltip;
        notifications = kept.notifications;
        backdrop = kept.backdrop;
        // The original owner is kept so its release hook and keep-alive still apply.
        owner = kept.owner;
        hoverSource = null;
        FlowScreenWatch.register(this);

        // Hides any tooltip left over from the previous open.
        tooltip.update((SceneNode) null, (TextSequence) null);
        // Navigation state from the last open must not leak into this one.
        flushRouter(kept.router);
        return true;
    }

    /**
     * Applies a stylesheet to the scene's root. Logs and continues on failure so a malformed sheet
     * doesn't break the screen.
     */
    protected void applyStylesheet(final RoutedScreen target, final String stylesheetId) {
        try {
            UiLoader.loadSheet(stylesheetId).apply(target.getRoot());
        } catch (final RuntimeException exception) {
            LOG.error("Couldn't apply stylesheet {}", stylesheetId, exception);
        }
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Recorded so that method_25426 ignores an init arriving in the same epoch.
        openFrame = FlowScreenWatch.getScreenEpoch();

        // true marks removal; releaseScene passes false.
        suspendScene(true);
    }

    void clearOpenFrame() {
        openFrame = -1;
    }

    @Override
    public void releaseScene() {
        suspendScene(false);
    }

    @Override
    public String describe() {
        final Object key = getSceneKey();
        return getClass().getName() + (key == null ? "" : " (" + key + ")");
    }

    private void suspendScene(final boolean curtain) {
        // Still building off-thread: the build is discarded when it lands.
        if (pendingScene != null) {
            closeRequested = true;
            return;
        }

        if (scene == null) {
            return;
        }

        scene.awaitFlowFrame();

        if (notifications != null && GuiceServices.isReady()) {
            GuiceServices.getInstance(FlowNotifications.class).clearHost(notifications);
        }

        final Object key = getSceneKey();
        // Only a keyed scene is parked; anything else is torn down.
        if (key != null && router != null && tooltip != null && GuiceServices.isReady()) {
            // On removal, ScreenHoldTracker may hold the scene instead; otherwise it is suspended
            // before parking.
            if (!curtain || !ScreenHoldTracker.retain(scene)) {
                scene.suspend();
            }

            tooltip.update((SceneNode) null, (TextSequence) null);

            // The park time lets the manager free the scene after freeDelayMs.
            GuiceServices.getInstance(RetainedFlowSceneManager.class).retain(key, new KeptScene(getOwner(), scene, router, tooltip, notifications, backdrop), Platform2.millis());
            onSceneSuspended();
        } else {
            // On removal the scene goes to ScreenHoldTracker.release instead of being closed here.
            if (curtain) {
                ScreenHoldTracker.release(scene);
            } else {
                scene.close();
            }

            getOwner().onSceneReleased();
        }

        // References are dropped in both branches; the scene now belongs to the manager or has
        // been released.
        releaseScene2();
    }

    /**
     * A {@link RoutedScreen} parked rather than destroyed, reused on the next open of a screen with the
     * same key.
     */
    static final class KeptScene implements RetainedFlowSceneManager.RetainedScene {
        final FlowScreen owner;
        final RoutedScreen scene;
        final ScreenStack router;
        final TooltipWidget tooltip;
        final @Nullable NotificationLayer notifications;
        final @Nullable SceneNode backdrop;

        KeptScene(final FlowScreen owner, final RoutedScreen scene, final ScreenStack router, final TooltipWidget tooltip, final @Nullable NotificationLayer notifications, final @Nullable SceneNode backdrop) {
            this.backdrop = backdrop;
            this.owner = owner;
            this.scene = scene;
            this.router = router;
            this.tooltip = tooltip;
            this.notifications = notifications;
        }

        @Override
        public void releaseGpuResources() {
            FlowCompositor compositor = scene.getOrCreateRenderTarget();
            if (compositor != null) {
                compositor.releaseTargets();
            }
        }

        @Override
        public long gpuMemoryBytes() {
            final FlowCompositor compositor = scene.getOrCreateRenderTarget();
            // A scene without a render target reports 0 bytes.
            return compositor == null ? 0 : compositor.totalMemory();
        }

        @Override
        public int nodeCount() {
            return countNodes(scene.getRoot());
        }

        @Override
        public long freeDelayMs() {
            return owner.getKeepAliveMillis();
        }

        @Override
        public void close() {
            ScreenHoldTracker.clearIfHeld(scene);
            scene.close();
            // The building instance is told when the kept scene is finally freed.
            owner.onSceneReleased();
        }

        /**
         * Counts the node itself plus all descendants: a root with two leaf children gives 3.
         * Recursion depth equals tree depth.
         */
        private static int countNodes(final SceneNode node) {
            int count = 1;
            for (int ind = 0, children = node.getChildCount(); ind < children; ++ind) {
                count += countNodes(node.getChild(ind));
            }
            return count;
        }
    }

    public boolean isFlexEnabled() {
        return (getFlags() & FlaggedScreen.Flags.SKIP_BACKGROUND) != 0;
    }

    @Override
    protected int getFlags() {
        // When field_22787 is set but its field_1687 is null, the flags become SKIP_BACKGROUND
        // alone and super's flags are dropped.
        if (field_22787 != null && field_22787.field_1687 == null) {
            return FlaggedScreen.Flags.SKIP_BACKGROUND;
        }
        return super.getFlags();
    }

    /**
     * Retries once per frame until the path resolves, something else takes focus, or
     * MAX_LAYOUT_ATTEMPTS frames have failed.
     */
    private void restoreFocusPath(final RoutedScreen currentScene) {
        final FocusPath path = focusPath;
        if (path == null || currentScene.getInputTree().getFocusedElement() != null) {
            focusPath = null; // something already has focus, stop trying
            return;
        }

        final @Nullable InputEventNode element = path.resolve(currentScene.getRoot());
        if (element != null) {
            currentScene.getInputTree().setFocus(element, path.isVisible());
            focusPath = null;
        } else {
            // give up after a limited number of frames
            if (++layoutAttempts >= MAX_LAYOUT_ATTEMPTS) {
                focusPath = null;
            }
        }
    }

    /**
     * Runs before each scene frame: shows a tooltip for the element under the pointer once the pointer
     * has rested on it for {@link #TOOLTIP_DELAY_MS}, and hides it when the hovered element changes or moves.
     */
    @ProfileMethod
    private void updateTooltip() {
        final TooltipWidget tooltipNode = tooltip;
        final RoutedScreen currentScene = scene;
        if (tooltipNode == null || currentScene == null) {
            return;
        }

        if (focusPath != null) {
            restoreFocusPath(currentScene);
        }

        // Positions are compared exactly against the ones recorded when the hover began.
        boolean layoutMoved = hoverSource != null && (FlowEventProcessor.getAbsoluteX(hoverSource) != hoverLeft || FlowEventProcessor.getAbsoluteY(hoverSource) != hoverTop);

        // A change in the accumulated motion offset, such as scrolling, also counts as movement.
        boolean moved = layoutMoved || hoverSource != null && (getMotionOffset(hoverSource, true) != hoverOffsetX || getMotionOffset(hoverSource, false) != hoverOffsetY);

        if (layoutMoved) {
            // Only a layout shift refreshes hover; a motion change alone does not.
            currentScene.getInputTree().refreshHover();
        }

        SceneNode source = null;
        TextSequence text = null;
        // Walk up from the hovered element to the first one with a title; nothing while an element is captured.
        InputEventNode hovered = currentScene.getInputTree().getHitElement();
        for (SceneNode current = currentScene.getInputTree().getCapturedElement() == null ? hovered : null; current != null; current = current.getParent().orElse(null)) {
            if (current instanceof TitleProvider tooltipSource && tooltipSource.getTitle() != null) {
                source = current;
                text = tooltipSource.getTitle();
                break;
            }
        }

        final long now = Platform2.millis();
        // Movement is treated like a new element. For example, a hover starting at 1000 ms shows
        // its tooltip at 1500 ms or later.
        if (source == hoverSource && !moved) {
            // Same element: show once the delay has elapsed.
            if (source != null && now - hoverStartMillis >= TOOLTIP_DELAY_MS) {
                tooltipNode.update(source, text);
            }
            return;
        }

        // New element: restart the timer and hide the tooltip.
        hoverSource = source;
        // With no source, zeros are stored; movement checks are skipped while hoverSource is null.
        hoverLeft = source == null ? 0 : FlowEventProcessor.getAbsoluteX(source);
        hoverTop = source == null ? 0 : FlowEventProcessor.getAbsoluteY(source);
        hoverOffsetX = source == null ? 0 : getMotionOffset(source, true);
        hoverOffsetY = source == null ? 0 : getMotionOffset(source, false);
        hoverStartMillis = now;
        tooltipNode.update((SceneNode) null, (TextSequence) null);
    }

    /**
     * Accumulates the motion offset along the ancestor chain of {@code source}, used to detect when
     * content under the pointer has moved without the pointer moving.
     */
    private static float getMotionOffset(SceneNode source, boolean horizontal) {
        float offset = 0;
        for (SceneNode current = source; current != null; current = current.getParent().orElse(null)) {
            ScrollAnimator motion = current.getScrollAnimator();
            if (motion != null) {
                // Each ancestor's offset is rounded, so sub-pixel motion is ignored: offsets of
                // 0.4 and 0.4 add up to 0.
                offset += (float) Math.round(horizontal ? motion.getOffsetX() : motion.getOffsetY());
            }
        }
        return offset;
    }

    @Override
    public void method_25394(final class_332 ctx, final int mouseX, final int mouseY, final float gameTimeDeltaTicks) {
        super.method_25394(ctx, mouseX, mouseY, gameTimeDeltaTicks);

        // Show the text cursor while the pointer is over a text input of the scene.
        if (scene != null && scene.getInputTree().isOverTextInput()) {
            ctx.method_74037(class_11876.field_62453);
        }
    }

    /**
     * Forwards the release to the scene; a consumed release is not passed on to the default handling.
     */
    @Override
    public boolean method_25406(final class_11909 event) {
        final int glfwButton = event.method_74245();
        // Only releases reach the scene here, and only for buttons MouseButton maps.
        if (scene != null && onMouseButton(glfwButton)) {
            return true;
        }
        return super.method_25406(event);
    }

    /**
     * Maps a GLFW button number to a {@link MouseButton} and forwards a release to the scene's click
     * dispatch. Buttons without a mapping are dropped.
     */
    private boolean onMouseButton(int glfwButton) {
        MouseButton button = MouseButton.fromGlfw(glfwButton);
        if (button == null) {
            return false;
        }
        return scene != null && scene.handleClick(new MouseClickInfo(button, KeyAction.RELEASE, 0));
    }

    /**
     * Gives the scene the scroll first; only an unconsumed scroll reaches the default handling.
     */
    @Override
    public boolean method_25401(final double scaledX, final double scaledY, final double deltaX, final double deltaY) {
        if (scene != null && scene.handleScroll((float) deltaX, (float) deltaY)) {
            return true;
        }
        return super.method_25401(scaledX, scaledY, deltaX, deltaY);
    }
}
