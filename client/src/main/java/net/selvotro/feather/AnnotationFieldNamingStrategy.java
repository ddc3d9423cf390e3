/*
 * Gson asks this strategy for each field's JSON name. The annotations are checked in a fixed
 * order, Metric first, then ConfigOption, then SerializedName, so a field carrying several of them
 * uses the earliest match.
 */
package net.selvotro.feather;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

/**
 * Names a field after its {@link Metric}, {@link ConfigEntry} or {@link SerializedName}
 * annotation and falls back to {@link FieldNamingPolicy#IDENTITY}.
 */
public class AnnotationFieldNamingStrategy implements FieldNamingStrategy {

    @Override
    public String translateName(final Field field) {
        final Metric metadata = field.getDeclaredAnnotation(Metric.class);
        if (metadata != null) {
            return metadata.name();
        }
        final ConfigOption configEntry = field.getDeclaredAnnotation(ConfigOption.class);
        if (configEntry != null) {
            // ConfigOption keys get a "nested_" prefix, so key "volume" becomes "nested_volume".
            return "nested_" + configEntry.key();
        }
        final SerializedName name = field.getDeclaredAnnotation(SerializedName.class);
        if (name != null) {
            return name.value();
        }
        // A field with none of these annotations keeps its Java name. An error is logged for it
        // unless ModInfo can be assigned to the field's type.
        if (!field.getType().isAssignableFrom(ModInfo.class)) {
            Loggers.LOGGER.error(field + " translated using FieldNamingPolicy.IDENTITY");
        }
        return FieldNamingPolicy.IDENTITY.translateName(field);
    }
}
