package net.selvotro.feather;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads {@link HudLayout} values from the config, using the annotation location as the base
 * if there is no defined location.
 */
class AnnotatedSettingsLoader<T extends HudLayout> extends ConfigLoader<T> {

    /**
     * Reference to the field being loaded, provides access to the annotation.
     */
    @NotNull
    private final FieldHandle fieldRef;

    /**
     * Annotation information used to apply the defaults when they are missing from the config.
     */
    @NotNull
    private final HudElement annotationInfo;

    AnnotatedSettingsLoader(@NotNull Class<T> optionsSource, @Nullable Map<String, String> properties, @NotNull String prefix, @NotNull FieldHandle fieldRef) {
        super(optionsSource, properties, prefix);
        this.fieldRef = fieldRef;
        // Fails construction with MissingAnnotationException when the field has no @HudElement.
        annotationInfo = this.findAnnotation();
    }

    @Override
    protected List<FieldHandle> getOptions() {
        return new OptionCollector<>(configClass).collect(fieldRef.getProvider());
    }

    /**
     * Loads the default informational value, if one is not present in the file the
     * annotation instead serves as the default.
     */
    @NotNull
    @Override
    public T load() {
        T settings = super.load();
        // Runs after the values are loaded, so the annotation location replaces them unless the
        // config holds a saved hudRelativeX.
        this.applyDefaultBounds(settings);
        return settings;
    }

    /**
     * For the initial "enabled" settings we should have the annotation serve as the default value
     * instead of the normal settings.
     */
    @Nullable
    @Override
    protected Object getDefaultValue(@NotNull String key, @Nullable String savedDefaultValue) {
        // Applies only to the exact key prefix + "hudEnabled1" when no saved default exists.
        if (savedDefaultValue == null && key.equals(keyPrefix + "hudEnabled1")) {
            return annotationInfo.enabled();
        }

        return super.getDefaultValue(key, savedDefaultValue);
    }

    /**
     * The annotation provides default location and scale information for when one of the
     * options is missing from the config.
     */
    private void applyDefaultBounds(@NotNull T settings) {
        // If there are no keys at all, then we'll still want to apply the defaults below
        if (translations != null && translations.containsKey(keyPrefix + "hudRelativeX")) {
            // Only hudRelativeX is checked; a config with saved Y or scale but no X still gets all
            // annotation bounds.
            return;
        }

        // Anchor, x, y and scale are all replaced together.
        settings.setAnchorAndScale(annotationInfo.anchor(), annotationInfo.x(), annotationInfo.y(),
                annotationInfo.scale());
    }

    /**
     * Gets the annotation for the provided field handle.
     */
    @NotNull
    private HudElement findAnnotation() {
        HudElement data = fieldRef.getField().getAnnotation(HudElement.class);
        if (data == null) {
            throw new MissingAnnotationException(fieldRef.getField(), HudElement.class);
        }
        return data;
    }

}
