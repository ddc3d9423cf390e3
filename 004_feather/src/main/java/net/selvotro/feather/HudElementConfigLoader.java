package net.selvotro.feather;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ConfigLoader but specialized for HUDElements
 * It will set the HUD element position.
 * It will match the hudEnabled field on the HUD element subconfig.
 * It will only scan the fields in the correct groups.
 */
class HudElementConfigLoader<T extends HudElement> extends ConfigLoader<T> {
    private final @NotNull HudElementAnnotation hudAnnotation;
    private final @NotNull FieldInfo hudField;

    /**
     * Create a new HUDElement config loader.
     *
     * @param hudClass The HUDElement class that is the target of these settings.
     * @param values   A map containing all the config settings of the whole config file.
     *                 {@code null} if no saved settings exist for the target {@link #configClass}.
     * @param prefix   The prefix to ensure unique property names that the implementing mod defines.
     * @param hudField Field on the config file that defines this HUD element.
     */
    HudElementConfigLoader(@NotNull Class<T> hudClass, @Nullable Map<String, String> values, @NotNull String prefix, @NotNull FieldInfo hudField) {
        super(hudClass, values, prefix);
        this.hudField = hudField;
        // The annotation is read eagerly, so a field without it fails when the loader is built,
        // not when it loads.
        hudAnnotation = getHudAnnotation();
    }

    @Override
    protected List<FieldInfo> getProperties() {
        // Only the fields in the HUD field's group are scanned.
        return new ReflectiveFieldScanner<>(configClass).scanGroup(hudField.getGroup());
    }

    @Override
    public @NotNull T load() {
        T obj = super.load();
        // The position is applied after all fields are set, so the annotation bounds replace
        // whatever loading produced, but only when no position is saved.
        applyHudPosition(obj);
        return obj;
    }

    @Override
    protected @Nullable Object resolveFallback(@NotNull String key, @Nullable String value) {
        // The comparison includes the prefix, e.g. with prefix "hud:" the key is
        // "hud:hudEnabled1". When unsaved, it falls back to the annotation's enabled flag.
        if (value == null && key.equals(prefix + "hudEnabled1")) {
            return hudAnnotation.getEnabled();
        }
        return super.resolveFallback(key, value);
    }

    private void applyHudPosition(@NotNull T obj) {
        // The presence of the hudRelativeX key alone counts as a saved position. Its value is not
        // read here.
        if (values == null || !values.containsKey(prefix + "hudRelativeX")) {
            obj.setBounds(hudAnnotation.getX(), hudAnnotation.getY(), hudAnnotation.getWidth(), hudAnnotation.getHeight());
        }
    }

    private @NotNull HudElementAnnotation getHudAnnotation() {
        HudElementAnnotation ann = hudField.getField().getAnnotation(HudElementAnnotation.class);
        if (ann == null) {
            throw new MissingAnnotationException(hudField.getField(), HudElementAnnotation.class);
        }
        return ann;
    }
}
