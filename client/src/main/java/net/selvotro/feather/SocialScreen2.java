/*
 * Registers a factory that builds a new social screen for the SOCIAL destination. The screen draws
 * a backdrop and pushes one page onto its router. If building that page fails, the failure is
 * handled by thread, and releasing the scene clears the toast controller's conversation id.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import net.minecraft.class_2561;

import org.apache.logging.log4j.Logger;

@ProfileClass
public final class SocialScreen2 extends FlowScreen {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("SocialScreen");

    private SocialScreen2() {
        super(class_2561.method_43470(WishUiDestination.SOCIAL.getId()));
    }

    public static void register() {
        // Each time the destination is opened, a new screen is built.
        GuiceServices.getInstance(WishScreenRouter.class)
            .register(WishUiDestination.SOCIAL, argument -> new SocialScreen2());
    }

    @Override
    protected boolean hasBackdrop() {
        return true;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            router.pushPage(new SocialScreen());
        } catch (RuntimeException exception) {
            // On the build thread the exception is rethrown to its caller. On any other thread it
            // is logged and the destination is marked failed instead of propagating.
            if (FlowBuildThread.isBuildThread()) {
                throw exception;
            }
            LOGGER.error("Native social overlay failed to build", exception);
            GuiceServices.getInstance(WishScreenRouter.class).markFailed(WishUiDestination.SOCIAL, exception);
        }
    }

    @Override
    protected void onSceneReleased() {
        // Clears the toast controller's conversation id when the scene is released.
        GuiceServices.getInstance(SocialToastController.class).setConversationId(null);
    }
}
