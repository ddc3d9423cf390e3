/*
 * Applies the system language once start has been called, falling back to en_us. When that
 * language differs from the last one applied, it is pushed in turn through the language utility,
 * the language service, the overlays, the translation loader and the title screen.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class LanguageSwitcher {
    /**
     * Static, so the last applied language is shared by all instances, and a repeat call with the
     * same language does nothing.
     */
    private static String currentLanguage;

    private final Provider<ScreenStateHandler> frontendHandlerProvider;
    private final net.selvotro.feather.TranslationLoader translationDispatcher;
    private final net.selvotro.feather.TitleScreenHandler titleScreenHandler;
    private final net.selvotro.feather.LanguageService flowTranslations;

    private boolean started = false;

    @Inject
    LanguageSwitcher(Provider<ScreenStateHandler> frontendHandlerProvider, net.selvotro.feather.TranslationLoader translationDispatcher, net.selvotro.feather.TitleScreenHandler titleScreenHandler, net.selvotro.feather.LanguageService flowTranslations) {
        this.frontendHandlerProvider = frontendHandlerProvider;
        this.translationDispatcher = translationDispatcher;
        this.titleScreenHandler = titleScreenHandler;
        this.flowTranslations = flowTranslations;
    }

    public void applyLanguage() {
        // Calls made before start are ignored; start sets the flag and then applies at once.
        if (!started) {
            return;
        }
        String newLang = LanguageUtil.getSystemLanguage();
        if (newLang == null) newLang = "en_us";
        if (!newLang.equals(currentLanguage)) {
            currentLanguage = newLang;
            LanguageUtil.setLanguage(newLang);
            this.flowTranslations.setLanguage(newLang);
            // The handler is fetched from the provider at this point, not at construction.
            this.frontendHandlerProvider.get().setupOverlays();
            this.translationDispatcher.loadTranslations();
            this.translationDispatcher.setLanguage(newLang);
            this.titleScreenHandler.syncFrontendState();
        }
    }

    public void start() {
        started = true;
        applyLanguage();
    }
}
