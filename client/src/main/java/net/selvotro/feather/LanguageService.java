package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class LanguageService implements ValueObservable<TranslationsModel> {

    /**
     * Starts as en_us until setLanguage is called.
     */
    private final ObservedValue<TranslationsModel> currentLanguage = new ObservedValue<>(
            createLanguage("en_us")
    );

    /**
     * Get the current language model.
     *
     * @return the current text translations model
     */
    public TranslationsModel getLanguage() {
        return currentLanguage.get();
    }

    @Override
    public Observable<TranslationsModel> observeValue() {
        return this.currentLanguage.observeValue();
    }

    /**
     * Translate a key with the given format args.
     *
     * @param key  translation key
     * @param args translation format args
     * @return translation result with the current language
     */
    public String translate(String key, Object... args) {
        return this.currentLanguage.get().translate(key, args);
    }

    /**
     * Observe the translation of a key.
     *
     * @param key  translation key
     * @param args translation format args
     * @return observable of the translation of the key
     */
    public Observable<String> observeTranslation(String key, Object... args) {
        // distinctUntilChanged drops re-emissions when a language change yields the same text for
        // this key.
        return this.currentLanguage.observeValue()
                .map(translations -> translations.translate(key, args))
                .distinctUntilChanged();
    }

    /**
     * Translate a key through {@link TextUtils} instead of the current language model.
     *
     * @param key translation key
     * @return translation result
     */
    public String translateRaw(String key) {
        // Not tied to the current model, so the result does not follow setLanguage.
        return TextUtils.translate(key);
    }

    /**
     * Set the new main language. This action will trigger a translations refresh.
     *
     * @param language the new language
     * @return the new language translations model
     */
    public TranslationsModel setLanguage(String language) {
        TranslationsModel lang = createLanguage(language);
        // The new model is stored before refreshing so that refreshAll sees it.
        this.currentLanguage.set(lang);

        // Off the render thread, the refresh is handed to the client executor instead of running
        // immediately.
        if (WishMod.isOnRenderThread()) {
            FlowTranslator.refreshAll();
        } else {
            class_310.method_1551().execute(FlowTranslator::refreshAll);
        }

        return lang;
    }

    private static TranslationsModel createLanguage(String id) {
        // The current feature gate value goes first and the default second.
        return TranslationsModel.create(id, FeatureGate.current().get(), FeatureGate.DEFAULT.get());
    }

    @Override
    public TranslationsModel get() {
        return getLanguage();
    }
}
