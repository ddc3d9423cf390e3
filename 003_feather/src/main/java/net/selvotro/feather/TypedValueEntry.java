/*
 * Pairs a field handle with a value and the serializer chosen for the field's type, and turns the
 * pair into a string key/value entry. The serializer is resolved once in the constructor, and
 * getEntry reuses it for formatting.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TypedValueEntry<T> {
    @NotNull
    private final FieldHandle key;

    @NotNull
    private final TypedSerializer<T> handler;

    @NotNull
    private final T value;

    /**
     * Looks up the adapter by the field's declared type. When none exists, construction fails with
     * IllegalArgumentException, so getEntry can always rely on a non-null handler.
     */
    public TypedValueEntry(@NotNull FieldHandle fieldHandle, @NotNull T value) {
        this.key = fieldHandle;
        this.handler = TypeAdapters.findAdapter(fieldHandle.getType());

        if (this.handler == null) {
            throw new IllegalArgumentException("Type " + fieldHandle.getType().getName() + " (" + fieldHandle + ") not supported");
        }

        this.value = value;
    }

    /**
     * Takes the key from the field's adapter and the text from the serializer. It then prefixes
     * the key with namespace plus ":" only when a hint exists and its namespace is non-empty. For
     * example, namespace "gui" with key "scale" gives "gui:scale".
     */
    @NotNull
    public Map.Entry<String, String> getEntry() {
        String key = this.key.getAdapter().getKey();
        String smartValue = handler.format(value);
        String prefix = "";

        if (this.key.getHint() != null) {
            prefix = this.key.getHint().getNamespace().isEmpty() ? "" : this.key.getHint().getNamespace() + ":";
        }

        return Maps.immutableEntry(prefix + key, smartValue);
    }
}
