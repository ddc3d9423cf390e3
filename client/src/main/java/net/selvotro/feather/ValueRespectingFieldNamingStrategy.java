package net.selvotro.feather;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import org.apache.logging.log4j.Logger;

/**
 * Gson naming: a SettingInfo key wins, then a ConfigOption key with a "nested_" prefix, then
 * SerializedName, else the Java field name.
 */
public class ValueRespectingFieldNamingStrategy implements FieldNamingStrategy {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ValueRespectingFieldNamingStrategy");

    @Override
    public String translateName(Field f) {
        final SettingInfo value = f.getDeclaredAnnotation(SettingInfo.class);

        if (value != null) {
            return value.key();
        }

        final ConfigOption nested = f.getDeclaredAnnotation(ConfigOption.class);
        if (nested != null) {
            // Example: ConfigOption key "hud" is written as "nested_hud"; without a key the field
            // name stands in.
            return "nested_" + (nested.key().isEmpty() ? f.getName() : nested.key());
        }

        final SerializedName serializedName = f.getDeclaredAnnotation(SerializedName.class);
        if (serializedName != null) {
            return serializedName.value();
        } else if (f.getType().isAssignableFrom(ModDescriptor.class)) {
        }

        return FieldNamingPolicy.IDENTITY.translateName(f);
    }

}
