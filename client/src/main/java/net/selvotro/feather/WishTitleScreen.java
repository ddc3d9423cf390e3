/*
 * Title screen built on FlowScreen that gets a FavoriteServerManager from GuiceServices and keeps
 * it in step with the scene lifecycle. configureRouter applies the stylesheet, pushes a TitlePage
 * whose callback opens an AccountSelector modal, and refreshes the manager. flushRouter refreshes
 * again after the base flush. Suspending or releasing the scene stops pinging, and each
 * method_25393 call releases the ping tracker after the base call.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class WishTitleScreen extends FlowScreen {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishTitleScreen");
    static final String TITLE_CSS = "dawn:ui/menu/title.css";

    private final FavoriteServerManager titleController;

    public WishTitleScreen() {
        super(class_2561.method_43471("narrator.screen.title"), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.titleController = GuiceServices.getInstance(FavoriteServerManager.class);
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            applyStylesheet(getScene(), "wish:ui/menu/title.css");
            router.pushPage(new TitlePage(() -> router.pushModal(new AccountSelector())));
            this.titleController.refresh();
        } catch (RuntimeException exception) {
            LOGGER.error("Native title screen failed to build", exception);
            GuiceServices.getInstance(WishScreenRouter.class).markFailed(WishUiDestination.TITLE, exception);
        }
    }

    @Override
    protected @Nullable Object getSceneKey() {
        return "title";
    }

    @Override
    protected void onSceneSuspended() {
        this.titleController.stopPinging();
    }

    @Override
    protected void flushRouter(ScreenStack router) {
        super.flushRouter(router);
        this.titleController.refresh();
    }

    @Override
    protected void onSceneReleased() {
        this.titleController.stopPinging();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.titleController.releasePingTracker();
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
