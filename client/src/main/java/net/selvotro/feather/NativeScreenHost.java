/*
 * Screen that hosts one routed UI page for a destination, built by the page factory when the
 * router is configured. A build failure on the build thread is rethrown; elsewhere it is logged
 * and reported to the screen router instead of propagating. Closing reopens the parent screen, and
 * releasing the scene runs the optional destroy callback.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class NativeScreenHost extends FlowScreen {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("EditorScreen");

    private final WishUiDestination<?> destination;
    private final Supplier<RoutedPanel> pageFactory;
    private final @Nullable class_437 parentScreen;
    private @Nullable Runnable destroyCallback;
    private @Nullable Object key;

    public NativeScreenHost(
        WishUiDestination<?> destination,
        Supplier<RoutedPanel> pageFactory,
        @Nullable class_437 parent
    ) {
        // The title is built from the destination id.
        super(class_2561.method_43470(destination.getId()));
        this.destination = destination;
        this.pageFactory = pageFactory;
        this.parentScreen = parent;
    }

    /**
     * Returns this so the call can be chained after construction; setKey does the same.
     */
    public NativeScreenHost setOnDestroy(@Nullable Runnable onDestroy) {
        this.destroyCallback = onDestroy;
        return this;
    }

    @Override
    protected boolean hasBackdrop() {
        // Only the partner servers destination gets a backdrop.
        return this.destination == WishUiDestination.PARTNER_SERVERS;
    }

    @Override
    protected @Nullable Object getSceneKey() {
        return this.key;
    }

    public NativeScreenHost setKey(Object key) {
        this.key = key;
        return this;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            router.pushPage(pageFactory.get());
        } catch (RuntimeException e) {
            if (net.selvotro.feather.FlowBuildThread.isBuildThread()) {
                throw e;
            }
            // Log + fail soft and remember the failure.
            logger.error("Native {} screen failed to build", destination.getId(), e);
            GuiceServices.getInstance(WishScreenRouter.class).markFailed(destination, e);
        }
    }

    @Override
    protected void flushRouter(ScreenStack router) {
        super.flushRouter(router);
        // A partner servers root page has its mode reset after every flush.
        if (router.rootPage() instanceof PartnerServersPage) {
            ((PartnerServersPage) router.rootPage()).resetMode();
        }
    }

    @Override
    protected void onSceneReleased() {
        if (destroyCallback != null) destroyCallback.run();
    }

    @Override
    public void method_25419() {
        // Reopens the screen this one was opened from; parentScreen may be null.
        MinecraftHelper.openScreen(parentScreen);
    }
}
