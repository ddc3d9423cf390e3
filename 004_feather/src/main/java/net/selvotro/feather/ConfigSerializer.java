package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts annotation config structures into key / value pairs.
 * The target of these serialization options is defined in {@link #target}.
 */
public class ConfigSerializer<T> {

    /**
     * The object target of the serialization.
     */
    protected final @NotNull T target;

    /**
     * Create a new ConfigSerializer.
     *
     * @param target The object of the serialization.
     */
    ConfigSerializer(@NotNull T target) {
        this.target = target;
    }

    /**
     * Read the annotations {@link #target}, parse them and load them into a map.
     *
     * @return The key / value pairs of the config object.
     */
    public @NotNull Map<String, String> serialize() {
        // Keys come from field localization keys, with group names joined by ':'. Entries with the
        // same key overwrite each other in map order.
        return serializeProperties(getProperties());
    }

    /**
     * Get a list of properties that need to be serialized.
     */
    private List<FieldInfo> getProperties() {
        return new ReflectiveFieldScanner<>(target.getClass()).scan();
    }

    private @NotNull Map<String, String> serializeProperties(@NotNull List<FieldInfo> fields) {
        Map<String, String> result = new HashMap<>();
        for (FieldInfo field : fields) {
            if (field.getSubconfig() != null) {
                // A non-empty group prefixes every nested key, e.g. group "a" and key "x" give
                // "a:x". Deeper levels stack, e.g. "a:b:x". An empty group merges nested keys
                // without a prefix.
                if (!field.getSubconfig().getGroupName().isEmpty()) {
                    Map<String, String> subResult = new HashMap<>();
                    serializeSubconfig(field).forEach((key, val) -> subResult.put(field.getSubconfig().getGroupName() + ":" + key, val));
                    result.putAll(subResult);
                } else {
                    result.putAll(serializeSubconfig(field));
                }
            } else {
                Map.Entry<String, String> parsed = serializeProperty(field);
                if (parsed != null) {
                    result.put(parsed.getKey(), parsed.getValue());
                }
            }
        }
        return result;
    }

    private @Nullable Map.Entry<String, String> serializeProperty(@NotNull FieldInfo field) {
        // The hudSelection property is left out when the class has no ConfigAnnotation or its
        // selection name is empty.
        if (field.getLocalization().getKey().equals("hudSelection")) {
            ConfigAnnotation ann = target.getClass().getDeclaredAnnotation(ConfigAnnotation.class);
            if (ann == null || ann.getSelection().getName().isEmpty()) { // Remove HudSelection property when HUD selection has not been configured
                return null;
            }
        }
        Object value = field.getValue(target);
        return new PropertyEntryWriter<>(field, value).toEntry();
    }

    private Map<String, String> serializeSubconfig(@NotNull FieldInfo field) {
        Object value = field.getValue(target);
        // The nested serializer scans the runtime class of the field value, not the field's
        // declared type.
        return ConfigSerializerFactory.INSTANCE.create(value).serialize();
    }
}
