package net.selvotro.feather;

import com.google.gson.JsonObject;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.concurrent.Executor;

import net.minecraft.class_1255;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * The themes destination: hosts the theme editor panel. Each time the destination is opened, a
 * new screen is built; its model and preview are closed when the scene is released. Themes the
 * editor applies go to the theme runtime as customizer themes, like an applied preset.
 */
@ProfileClass
public final class WishThemesScreen extends FlowScreen {

    @Nullable
    private ThemesModel model;
    @Nullable
    private ThemePreviewManager preview;
    @Nullable
    private ThemeThumbnails thumbnails;

    private WishThemesScreen() {
        super(class_2561.method_43470(WishUiDestination.THEMES.getId()));
    }

    public static void register(WishScreenRouter screenRouter) {
        screenRouter.register(WishUiDestination.THEMES, argument -> new WishThemesScreen());
    }

    @Override
    protected boolean hasBackdrop() {
        return true;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        GameConnection service = GuiceServices.getInstance(GameConnection.class);
        ThemeService2 assets = GuiceServices.getInstance(ThemeService2.class);
        ThemeRuntime runtime = GuiceServices.getInstance(ThemeRuntime.class);
        Executor renderThread = ((class_1255) (Object) class_310.method_1551())::execute;

        ThemesModel themes = new ThemesModel(service, WishMod.getScheduler().mainThread(), new ThemesModel.ThemeHost() {
            @Override
            public void saveDocument(JsonObject document) {
                runtime.submit(document, ThemeRuntime.ThemeSource.CUSTOMIZER);
            }

            @Override
            public @Nullable String getThemeId() {
                AppliedTheme current = runtime.getCurrentTheme();
                return current == null ? null : current.getThemeId();
            }

            @Override
            public void onThemeChanged() {
                FlowScreen.closeCurrentScreen();
            }
        });
        ThemePreviewManager previewManager = new ThemePreviewManager(assets, renderThread);
        ThemeThumbnails themeThumbnails = new ThemeThumbnails(
                ref -> service.fetchAccount(ref).thenCompose(draft -> service.sendRequest(draft.getDocument())),
                assets,
                renderThread);
        this.model = themes;
        this.preview = previewManager;
        this.thumbnails = themeThumbnails;

        router.pushPage(new ThemeSettingsPanel(themes, previewManager, themeThumbnails));
        themes.start();
    }

    @Override
    protected void onSceneReleased() {
        if (this.model != null) {
            this.model.close();
            this.model = null;
        }
        if (this.preview != null) {
            this.preview.close();
            this.preview = null;
        }
        if (this.thumbnails != null) {
            this.thumbnails.close();
            this.thumbnails = null;
        }
    }
}
