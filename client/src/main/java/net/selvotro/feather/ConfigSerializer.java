package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that takes a config and uses reflection to serialize all the fields with annotations into
 * {@link SerializedField}, uses {@link WrapperFactory} to serialize nested classes.
 */
public class ConfigSerializer<T> {

  /**
   * The object whose annotated fields are read; it is never replaced after construction.
   */
  @NotNull protected final T config;

  ConfigSerializer(@NotNull T config) {
    this.config = config;
  }

  /**
   * Returns a new flat key/value map each call; nested configs are merged into it.
   */
  @NotNull
  public Map<String, String> serialize() {
    List<PropertyBinding> fields = findFields();
    return collectValues(fields);
  }

  private List<PropertyBinding> findFields() {
    FieldReader<T> reader = new FieldReader<>(config.getClass());
    return reader.findFields();
  }

  @NotNull
  private Map<String, String> collectValues(@NotNull List<PropertyBinding> fields) {
    // A HashMap, so a key produced twice keeps whichever value was put last.
    Map<String, String> values = new HashMap<>();
    for (PropertyBinding field : fields) {
      if (field.getNested() != null) {
        // A non-empty prefix is joined with ':' to every nested key, e.g. prefix "hud" and key
        // "scale" give "hud:scale". An empty prefix merges nested keys unchanged.
        if (!field.getNested().key().isEmpty()) {
          Map<String, String> nestedMap = new HashMap<>();

          serializeNested(field).forEach((k, v) -> nestedMap.put(field.getNested().key() + ":" + k, v));

          values.putAll(nestedMap);
        } else {
          values.putAll(serializeNested(field));
        }
      } else {
        Map.Entry<String, String> serialized = serializeField(field);
        // A null entry means the field is left out of the output.
        if (serialized != null) {
          values.put(serialized.getKey(), serialized.getValue());
        }
      }
    }
    return values;
  }

  @Nullable
  private Map.Entry<String, String> serializeField(@NotNull PropertyBinding field) {
    // A field named "hudSelection" is left out unless the config class carries ComponentStyle with
    // a non-empty selection.
    if (field.getValue().key().equals("hudSelection")) {
      ComponentStyle configAnnotation = config.getClass().getDeclaredAnnotation(ComponentStyle.class);
      if (configAnnotation == null || configAnnotation.style().key().isEmpty()) {
        return null;
      }
    }
    Object object = field.read(config);
    // A setting with no value (no stored one and no declared default) is left out, as the loader leaves it unset.
    if (object == null) {
      return null;
    }
    SerializedField<?> serializer = new SerializedField<>(field, object);
    return serializer.toEntry();
  }

  private Map<String, String> serializeNested(@NotNull PropertyBinding field) {
    Object nestedObject = field.read(config);
    return WrapperFactory.INSTANCE.create(nestedObject).serialize();
  }
}
