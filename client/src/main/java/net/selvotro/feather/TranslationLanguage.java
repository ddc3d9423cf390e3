package net.selvotro.feather;

/**
 * Target language of chat translation, with the language code the translator is asked for.
 */
public enum TranslationLanguage {
    @EnumOption(key = "english", translationKey = "wish.module.config.type.TranslationLanguage.english") ENGLISH("en"),
    @EnumOption(key = "spanish", translationKey = "wish.module.config.type.TranslationLanguage.spanish") SPANISH("es"),
    @EnumOption(key = "french", translationKey = "wish.module.config.type.TranslationLanguage.french") FRENCH("fr"),
    @EnumOption(key = "german", translationKey = "wish.module.config.type.TranslationLanguage.german") GERMAN("de"),
    @EnumOption(key = "portuguese", translationKey = "wish.module.config.type.TranslationLanguage.portuguese") PORTUGUESE("pt"),
    @EnumOption(key = "russian", translationKey = "wish.module.config.type.TranslationLanguage.russian") RUSSIAN("ru"),
    @EnumOption(key = "chinese", translationKey = "wish.module.config.type.TranslationLanguage.chinese") CHINESE("zh-CN"),
    @EnumOption(key = "japanese", translationKey = "wish.module.config.type.TranslationLanguage.japanese") JAPANESE("ja");

    private final String code;

    TranslationLanguage(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
