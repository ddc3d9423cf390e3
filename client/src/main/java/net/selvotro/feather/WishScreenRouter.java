/*
 * Decides, for each UI destination, whether to show a registered native screen, open the web UI or
 * hand off to the system browser, and tracks the native screens it opened. The set of native
 * destinations is fixed at class load; register adds screen factories and runs actions queued by
 * whenNative once a destination turns active. route and open check the destination, re-post
 * themselves to the client thread if needed and build the screen through createScreenInternal,
 * which falls back to vanilla for TITLE and PAUSE on GPU trouble and disables a destination after
 * a failure. The weak routedScreens map lets closeRouted, markFailed and screen-change events
 * recognise routed screens.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
@ProfileClass
public class WishScreenRouter {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("WishScreenRouter");

    public static final String NATIVE_UI_VARIABLE = "WISH_NATIVE_UI";

    /**
     * Only these two destinations go through the GPU and compositing checks in
     * createScreenInternal and can end up on vanilla screens.
     */
    private static final Set<WishUiDestination<?>> vanillaFallback = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(WishUiDestination.TITLE, WishUiDestination.PAUSE))
    );

    /**
     * Outside IDE builds any destination in nativeDestinations counts as active even without a
     * factory, so creating it reaches the null-factory branch and marks it failed.
     */
    private static final boolean notInIde = BuildInfo.buildType != LaunchEnvironment.LaunchType.IDE;

    /**
     * Built once during class initialization, after log above, since parseNativeDestinations logs
     * through it.
     */
    private static final Set<WishUiDestination<?>> nativeDestinations = Collections.unmodifiableSet(parseNativeDestinations());

    private final Map<WishUiDestination<?>, ScreenFactory<?>> factories = new HashMap<>();
    private final Map<WishUiDestination<?>, List<Runnable>> pendingActions = new HashMap<>();
    private final Set<WishUiDestination<?>> disabledDestinations = new HashSet<>();
    /**
     * Weak keys let a screen that is no longer referenced elsewhere drop out of the map; entries
     * are added only for screens a factory actually returned.
     */
    private final Map<class_437, Routed> routedScreens = new WeakHashMap<>();
    /**
     * True while the last page update sent was a non-empty hierarchy, so leaving a routed screen
     * sends exactly one empty update.
     */
    private boolean hierarchyPushed;

    @Inject
    public WishScreenRouter() {
        log.info("Native UI destinations: {}", nativeDestinations);
        ScreenEvents2.CHANGE_SCREEN_EVENT.subscribe(this::updateHierarchy);
    }

    public static boolean isNative(WishUiDestination<?> destination) {
        return nativeDestinations.contains(destination);
    }

    /**
     * Records the factory and, if this call turns the destination from inactive to active, copies
     * its queued whenNative actions under the lock and runs them after releasing it, so they may
     * call back into the router. In an IDE build with the destination listed and not an overlay,
     * the first register is that transition; otherwise the destination was already active and
     * nothing runs here.
     */
    public <A> void register(WishUiDestination<A> destination, ScreenFactory<A> factory) {
        List<Runnable> activated;
        synchronized (this) {
            boolean wasNative = isNativeActive(destination);
            factories.put(destination, factory);
            log.info("Registered native screen for {} (active={})", destination.getId(), isNativeActive(destination));
            activated = !wasNative && isNativeActive(destination)
                    ? new ArrayList<>(pendingActions.getOrDefault(destination, Collections.emptyList()))
                    : Collections.emptyList();
        }
        activated.forEach(Runnable::run);
    }

    /**
     * In IDE builds a listed non-overlay destination becomes inactive again; elsewhere
     * isNativeActive stays true.
     */
    public synchronized void unregister(WishUiDestination<?> destination) {
        factories.remove(destination);
    }

    /**
     * Runs the action at once if the destination is already active, otherwise queues it for
     * register; the immediate run happens outside the lock.
     */
    public void whenNative(WishUiDestination<?> destination, Runnable action) {
        synchronized (this) {
            if (!isNativeActive(destination)) {
                pendingActions.computeIfAbsent(destination, k -> new ArrayList<>()).add(action);
                return;
            }
        }
        action.run();
    }

    /**
     * Active means listed as native and also either an overlay, a non-IDE build, or one with a
     * registered factory.
     */
    public synchronized boolean isNativeActive(WishUiDestination<?> destination) {
        return nativeDestinations.contains(destination)
                && (destination.isOverlay() || notInIde || factories.containsKey(destination));
    }

    /**
     * True when the destination is neither a system-browser surface nor an active native screen,
     * which leaves only the web UI.
     */
    public synchronized boolean isWebOnly(WishUiDestination<?> destination) {
        return destination.getSurface() != WishUiDestination.Surface2.BROWSER && !isNativeActive(destination);
    }

    @ProfileMethod
    public @Nullable class_437 createScreen(WishUiDestination<Void> destination) {
        return createScreenInternal(destination, null);
    }

    @ProfileMethod
    public <A> @Nullable class_437 createScreen(WishUiDestination<A> destination, @Nullable A argument) {
        return createScreenInternal(destination, argument);
    }

    /**
     * Returns null when the destination is inactive, disabled or factory-less (which also disables
     * it), on GPU fallback, on a failed composite recovery, or when the factory throws or
     * declines; only a non-null screen is recorded.
     */
    private @Nullable class_437 createScreenInternal(WishUiDestination<?> destination, @Nullable Object argument) {
        ScreenFactory<Object> factory;
        synchronized (this) {
            if (!isNativeActive(destination) || disabledDestinations.contains(destination)) {
                return null;
            }
            // The unchecked cast lines up because register pairs each destination with a factory
            // of its own argument type.
            factory = (ScreenFactory<Object>) factories.get(destination);
        }
        if (factory == null) {
            markFailed(destination, new IllegalStateException("No native screen registered for " + destination.getId()));
            return null;
        }
        // The startup check runs before isFailed is read, so the first TITLE or PAUSE request
        // already sees its result.
        if (vanillaFallback.contains(destination)) {
            FlowGpuCheck.runStartupCheck();
        }
        // Missing Skia or a failed GPU check disables the destination for the session, while the
        // composite check below only declines this one request and is tried again on the next one.
        if (vanillaFallback.contains(destination)
                && (!SkiaBackend.isAvailable() || FlowGpuCheck.isFailed())) {
            synchronized (this) {
                disabledDestinations.add(destination);
            }
            log.warn("Routing {} -> vanilla ({})", destination.getId(),
                    FlowGpuCheck.isFailed() ? "flow GPU check failed" : "Skia natives unavailable");
            return null;
        }
        if (vanillaFallback.contains(destination) && !FlowCompositeFallback.tryRecover()) {
            log.warn("Routing {} -> vanilla (flow screen not composited)", destination.getId());
            return null;
        }
        class_437 screen;
        try {
            screen = factory.create(argument);
        } catch (RuntimeException | LinkageError exception) {
            markFailed(destination, exception);
            return null;
        }
        // A declining factory is not treated as a failure; the destination stays enabled.
        if (screen == null) {
            log.info("Routing {} -> nothing (factory declined)", destination.getId());
            return null;
        }
        routedScreens.put(screen, new Routed(destination, argument));
        log.info("Routing {} -> native", destination.getId());
        return screen;
    }

    @ProfileMethod
    public <A> boolean route(WishUiDestination<A> destination, @Nullable A argument, Runnable openWeb) {
        return routeInternal(destination, argument, openWeb);
    }

    @ProfileMethod
    public boolean route(WishUiDestination<Void> destination, Runnable openWeb) {
        return routeInternal(destination, null, openWeb);
    }

    private boolean routeInternal(WishUiDestination<?> destination, @Nullable Object argument, Runnable openWeb) {
        // Browser destinations always open the store through UiActionsService and count as
        // handled, whatever the argument.
        if (destination.getSurface() == WishUiDestination.Surface2.BROWSER) {
            log.info("Routing {} -> system browser", destination.getId());
            GuiceServices.getInstance(UiActionsService.class).openStore();
            return true;
        }
        // false is returned only here, telling the caller that the web fallback ran.
        if (!isNativeActive(destination)) {
            log.info("Routing {} -> web", destination.getId());
            openWeb.run();
            return false;
        }
        if (!WishMod.isOnRenderThread()) {
            // Deferred calls repeat every check, so this keeps deferring while isOnRenderThread stays
            // false.
            class_310.method_1551().execute(() -> routeInternal(destination, argument, openWeb));
            return true;
        }
        class_437 screen = createScreenInternal(destination, argument);
        if (screen != null) {
            MinecraftHelper.openScreen(screen);
        } else if (destination == WishUiDestination.TITLE && !(MinecraftHelper.getCurrentScreen() instanceof class_442)) {
            MinecraftHelper.openScreen(new class_442());
        }
        return true;
    }

    public <A> boolean open(WishUiDestination<A> destination, @Nullable A argument) {
        return openOrFail(destination, argument);
    }

    public boolean open(WishUiDestination<Void> destination) {
        return openOrFail(destination, null);
    }

    /**
     * Uses a logging fallback in place of a web opener, so an inactive destination opens nothing
     * and returns false.
     */
    private boolean openOrFail(WishUiDestination<?> destination, @Nullable Object argument) {
        return routeInternal(destination, argument,
                () -> log.error("{} has no native screen registered; nothing opened", destination.getId()));
    }

    /**
     * Disables first so later createScreen calls stop using the destination, then logs and
     * reports, and finally closes its screen on the client thread, posting there if called from
     * elsewhere.
     */
    public void markFailed(WishUiDestination<?> destination, Throwable failure) {
        synchronized (this) {
            disabledDestinations.add(destination);
        }
        log.error("Native screen for {} failed; disabled for this session", destination.getId(), failure);
        SentryReporter.captureTagged(failure, "native screen " + destination.getId());
        if (!WishMod.isOnRenderThread()) {
            class_310.method_1551().execute(() -> closeDestination(destination));
            return;
        }
        closeDestination(destination);
    }

    /**
     * Closes the current screen only if the router opened it.
     */
    public void closeRouted() {
        class_437 current = MinecraftHelper.getCurrentScreen();
        Routed routed = current == null ? null : routedScreens.get(current);
        if (routed != null) {
            closeDestination(routed.destination());
        }
    }

    /**
     * Acts only when the current screen was routed for this same destination, so a stale or late
     * call does nothing. TITLE is replaced by the vanilla title screen, PAUSE returns to the
     * screen passed as its argument if there is one, and everything else closes to no screen.
     */
    private void closeDestination(WishUiDestination<?> destination) {
        class_437 current = MinecraftHelper.getCurrentScreen();
        Routed routed = current == null ? null : routedScreens.get(current);
        if (routed == null || routed.destination() != destination) {
            return;
        }
        if (destination == WishUiDestination.TITLE) {
            MinecraftHelper.openScreen(new class_442());
        } else if (destination == WishUiDestination.PAUSE && routed.argument() instanceof class_437) {
            MinecraftHelper.openScreen((class_437) routed.argument());
        } else {
            MinecraftHelper.openScreen((class_437) null);
        }
    }

    /**
     * A routed screen publishes a one-entry page hierarchy of its page type; any other screen
     * clears it, but only once after a push.
     */
    private void updateHierarchy(@Nullable class_437 screen) {
        Routed routed = screen == null ? null : routedScreens.get(screen);
        if (routed != null) {
            hierarchyPushed = true;
            List<HubPage> hierarchy = new ArrayList<>();
            hierarchy.add(routed.destination().getPageType());
            PageListener.LISTENERS.getListener().onPageUpdate(hierarchy);
            return;
        }
        if (hierarchyPushed) {
            hierarchyPushed = false;
            PageListener.LISTENERS.getListener().onPageUpdate(new ArrayList<>());
        }
    }

    /**
     * Only IDE builds read the WISH_NATIVE_UI variable; elsewhere a set value only triggers a
     * warning, and unknown tokens are logged rather than rejected.
     */
    private static Set<WishUiDestination<?>> parseNativeDestinations() {
        String flag = "";
        if (isIdeBuild()) {
            flag = DebugConfig.getString(NATIVE_UI_VARIABLE, "");
        } else if (!DebugConfig.getString(NATIVE_UI_VARIABLE, "").isEmpty()) {
            log.warn("{} is ignored outside the IDE; this build's surfaces are fixed", NATIVE_UI_VARIABLE);
        }
        return WishUiDestination.parseEnabled(flag, token -> log.warn("Unknown {} entry '{}'", NATIVE_UI_VARIABLE, token));
    }

    /**
     * Needs both the IDE build type and the runtime check, whereas notInIde tests only the build
     * type.
     */
    static boolean isIdeBuild() {
        return BuildInfo.buildType == LaunchEnvironment.LaunchType.IDE && WishFlags.isIdeRuntime();
    }

    /**
     * Lombok makes the fields private and final and generates a constructor taking both, fluent
     * destination() and argument() accessors, and value equality.
     */
    @Data
    @Accessors(fluent = true)
    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    static final class Routed {
        WishUiDestination<?> destination;
        @Nullable Object argument;
    }
}
