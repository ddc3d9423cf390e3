/*
 * Reacts to a change in the configured language by reloading settings, syncing and sending
 * translations and refreshing news visibility. Nothing happens until init has run, and init
 * performs the first check itself.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class LanguageChangeHandler {

    /**
     * Static, so the last applied language is shared by every instance. It starts null, so the
     * first check after init applies the language.
     */
    private static String lastLanguage;

    private final Provider<NavigationController> settingsProvider;
    private final TranslationService localization;
    private final ViewedNewsManager newsManager;

    private boolean initialized = false;

    @Inject
    LanguageChangeHandler(
            Provider<NavigationController> settingsProvider,
            TranslationService localization,
            ViewedNewsManager newsManager
    ) {
        this.settingsProvider = settingsProvider;
        this.localization = localization;
        this.newsManager = newsManager;
    }

    public void checkLanguageChange() {
        if(!initialized) return;

        String language = ConfigUtil.getLanguage();
        // A null setting falls back to en_us, which setLanguage then writes back.
        if(language == null) language = "en_us";
        if(!language.equals(lastLanguage)) {
            lastLanguage = language;
            ConfigUtil.setLanguage(language);
            settingsProvider.get().reloadAll();
            localization.syncTranslations();
            localization.sendLocale(language);
            newsManager.updateNewsVisibility();
        }
    }

    public void init() {
        initialized = true;
        checkLanguageChange();
    }
}
