/*
 * Builds a Wish settings screen whose router starts on the mods page, opening the given module
 * there when one is passed, and shows a backdrop. If building throws on the build thread, the
 * exception is rethrown. Elsewhere it is logged, and the screen router is marked failed for the
 * mod settings destination or the mods list destination. flushRouter opens the initial module
 * again whenever the current page is the mods page.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.mods.WishModsHelper;

@ProfileClass
public class WishSettingsScreen2 extends FlowScreen {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishSettingsScreen");

    static final Object screenId = "settings-window";
    private final @Nullable ModuleType initialMod;

    public WishSettingsScreen2(@Nullable ModuleType initialMod) {
        super(TextUtils.literal("Wish"));
        this.initialMod = initialMod;
    }

    @Override
    protected @Nullable Object getSceneKey() {
        return screenId;
    }

    @Override
    protected void flushRouter(ScreenStack router) {
        super.flushRouter(router);
        if (router.currentPage() instanceof ModsRedesignPage modsPage) {
            WishModsHelper.openMod(modsPage, this.initialMod);
        }
    }

    @Override
    protected boolean hasBackdrop() {
        return true;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        try {
            applyStylesheet(getScene(), "wish:ui/modmenu/settings.css");

            ModsRedesignPage modsPage = new ModsRedesignPage();
            WishModsHelper.openMod(modsPage, this.initialMod);
            router.pushPage(modsPage);
        } catch (RuntimeException exception) {
            if (FlowBuildThread.isBuildThread()) {
                throw exception;
            }
            logger.error("Native settings window failed to build", exception);
            GuiceServices.getInstance(WishScreenRouter.class).markFailed(this.initialMod != null ? WishUiDestination.MOD_SETTINGS : WishUiDestination.MODS, exception);
        }
    }
}
