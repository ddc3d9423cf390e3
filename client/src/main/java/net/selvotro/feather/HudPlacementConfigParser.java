/*
 * Builds a HUD element's position config from stored name-value pairs and fills the gaps from the
 * @HudPosition annotation on the bound field. The constructor reads that annotation. parseConfig()
 * lets the superclass build the object, and then applyDefaults() supplies any missing anchor,
 * offsets and scale. A stored position that nearly equals one of the annotation's dependency
 * placements is replaced by the annotation's own placement.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HudPlacementConfigParser<T extends AnchoredPosition> extends SettingOption {
    private static final double positionTolerance = 0.5D;
    @NotNull
    private final HudPosition placementAnnotation;
    @NotNull
    private final PropertyBinding configField;

    HudPlacementConfigParser(@NotNull Class<T> configClass, @Nullable Map<String, String> nameToValue, @NotNull String prefix, @NotNull PropertyBinding field) {
        super(configClass, nameToValue, prefix);
        this.configField = field;
        // This call needs configField to be set already, so it must stay after that assignment. A
        // field without @HudPosition makes the constructor throw.
        this.placementAnnotation = this.readAnnotation();
    }

    @Override
    protected List<PropertyBinding> parseFields() {
        // Field bindings come from FieldReader, using the bound field's shared style.
        FieldReader<T> reader = new FieldReader<>(this.configClass);
        return reader.readFields(this.configField.getSharedStyle());
    }

    @NotNull
    public T parseConfig() {
        // This calls super.createObject() directly because this class overrides createObject() to
        // call parseConfig(). Calling the override here would recurse.
        T object = (T)super.createObject();
        this.applyDefaults(object);
        return object;
    }

    @Override
    @Nullable
    protected Object resolveValue(@NotNull String name, @Nullable String value) {
        // Only a missing value for the prefixed hudEnabled1 key falls back to the annotation's
        // visible(). Every other name, and every stored value, goes to the superclass.
        if (value == null && name.equals(this.prefix + "hudEnabled1")) {
            return this.placementAnnotation.visible();
        } else {
            return super.resolveValue(name, value);
        }
    }

    private void applyDefaults(@NotNull T parsed) {
        // A null map counts as nothing stored, so every default applies.
        boolean hasAnchor = this.nameToValue != null && this.nameToValue.containsKey(this.prefix + "hudAnchor");
        boolean hasRelX = this.nameToValue != null && this.nameToValue.containsKey(this.prefix + "hudRelativeX");
        boolean hasRelY = this.nameToValue != null && this.nameToValue.containsKey(this.prefix + "hudRelativeY");
        boolean hasScale = this.nameToValue != null && this.nameToValue.containsKey(this.prefix + "hudScale");
        // If the anchor and both offsets are stored and they match a listed placement, setAnchor()
        // replaces all three with the annotation's placement. Otherwise only absent keys are
        // filled, so a partly stored position keeps its stored parts.
        if (hasAnchor && hasRelX && hasRelY && this.matchesAnyPlacement(parsed)) {
            parsed.setAnchor(this.placementAnnotation.anchor(), this.placementAnnotation.offsetX(), this.placementAnnotation.offsetY());
        } else {
            if (!hasAnchor) {
                parsed.anchor = this.placementAnnotation.anchor();
            }

            if (!hasRelX) {
                parsed.relativeX = this.placementAnnotation.offsetX();
            }

            if (!hasRelY) {
                parsed.relativeY = this.placementAnnotation.offsetY();
            }
        }

        if (!hasScale) {
            parsed.scale = this.placementAnnotation.scale();
        }

    }

    private boolean matchesAnyPlacement(@NotNull T parsed) {
        Positioned[] position_arr = this.placementAnnotation.dependencies();

        for (Positioned placement : position_arr) {
            if (placement.anchor() == parsed.anchor && HudPlacementConfigParser.nearlyEqual(placement.offsetX(), parsed.relativeX) && HudPlacementConfigParser.nearlyEqual(placement.offsetY(), parsed.relativeY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The tolerance is strict: a declared 10 matches a stored 10.4 but not 10.5.
     */
    private static boolean nearlyEqual(double declared, double stored) {
        return Math.abs(declared - stored) < 0.5D;
    }

    @NotNull
    private HudPosition readAnnotation() {
        HudPosition annotation = this.configField.getField().getAnnotation(HudPosition.class);
        if (annotation == null) {
            throw new MissingAnnotationException(this.configField.getField(), HudPosition.class);
        } else {
            return annotation;
        }
    }

    @Override
    @NotNull
    public Object createObject() {
        return this.parseConfig();
    }
}
