/*
 * Turns a target object's collected properties into a flat string map. PropertyCollector lists the
 * fields of the target's runtime class. Fields with a hint have their value wrapped by
 * WrapperFactory, and that nested map is merged in. Other fields become one key/value pair each
 * through TypedValueEntry. Keys go into a HashMap, so a later field with the same key replaces an
 * earlier one, and the result has no fixed order.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigSerializer<T> {

    @NotNull
    protected final T target;

    ConfigSerializer(@NotNull T target) {
        this.target = target;
    }

    @NotNull
    public Map<String, String> toMap() {
        List<FieldHandle> fields = collectProperties();
        return buildMap(fields);
    }

    private List<FieldHandle> collectProperties() {
        // Collection uses the runtime class of the target, so a subclass's fields are serialized
        // rather than only those of the declared type T.
        PropertyCollector<T> collector = new PropertyCollector<>(this.target.getClass());
        return collector.collect();
    }

    @NotNull
    private Map<String, String> buildMap(@NotNull List<FieldHandle> fields) {
        Map<String, String> map = new HashMap<>();
        for (FieldHandle field : fields) {
            if (field.getHint() != null) {
                // A non-empty prefix namespaces every nested key. For example, prefix "pos" and a
                // nested key "x" become "pos:x". With an empty prefix the nested keys are merged
                // unchanged and can collide with top-level keys.
                if (!field.getHint().getPrefix().isEmpty()) {
                    Map<String, String> nestedMap = new HashMap<>();
                    resolveNestedMap(field).forEach((k, v) -> {
                        nestedMap.put(field.getHint().getPrefix() + ":" + k, v);
                    });

                    map.putAll(nestedMap);
                } else {
                    map.putAll(resolveNestedMap(field));
                }
            } else {
                Map.Entry<String, String> entry = resolveEntry(field);
                // entry will be null if the field is ignored.
                if (entry != null) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return map;
    }

    @Nullable
    private Map.Entry<String, String> resolveEntry(@NotNull FieldHandle field) {
        // Fields whose adapter is "hudSelection" are only written when the target class carries a
        // ModuleInfo annotation whose info name is non-empty. Otherwise the field is left out of
        // the map.
        if (field.getAdapter().value().equals("hudSelection")) {
            ModuleInfo annotation = this.target.getClass().getDeclaredAnnotation(ModuleInfo.class);
            if (annotation == null || annotation.info().getName().isEmpty()) {
                return null;
            }
        }

        Object value = field.get(this.target);
        TypedValueEntry<Object> entry = new TypedValueEntry<>(field, value);
        return entry.getEntry();
    }

    private Map<String, String> resolveNestedMap(@NotNull FieldHandle field) {
        Object object = field.get(this.target);

        return WrapperFactory.INSTANCE
                .create(object)
                .toMap();
    }

}
