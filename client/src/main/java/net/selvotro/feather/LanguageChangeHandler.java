/*
 * Applies the system language to the client when it differs from the last one applied.
 * checkLanguage does nothing until enable is called, and enable runs a first check at once. A null
 * system language is treated as en_us.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class LanguageChangeHandler {

    /**
     * Static, so every instance shares it. It starts as null, so the first enabled check always
     * counts as a change.
     */
    private static String lastLanguage;

    private final Provider<ScreenStateHandler> refresherProvider;
    private final TranslationLoader resourceManager;
    private final MainMenuHandler mainMenu;

    private boolean enabled = false;

    @Inject
    LanguageChangeHandler(
        Provider<ScreenStateHandler> refresherProvider,
        TranslationLoader resourceManager,
        MainMenuHandler mainMenu
    ) {
        this.refresherProvider = refresherProvider;
        this.resourceManager = resourceManager;
        this.mainMenu = mainMenu;
    }

    public void checkLanguage() {
        if (!this.enabled) return;

        String currentLanguage = LanguageUtil.getSystemLanguage();
        if (currentLanguage == null) {
            currentLanguage = "en_us";
        }
        if (!currentLanguage.equals(lastLanguage)) {
            lastLanguage = currentLanguage;

            LanguageUtil.setLanguage(currentLanguage);
            this.refresherProvider.get().setupOverlays();
            this.resourceManager.loadTranslations();
            this.resourceManager.setLanguage(currentLanguage);
            this.mainMenu.refreshNews();
        }
    }

    public void enable() {
        this.enabled = true;
        this.checkLanguage();
    }

}
