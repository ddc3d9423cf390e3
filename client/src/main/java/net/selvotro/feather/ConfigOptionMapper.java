package net.selvotro.feather;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the settings forms shown by the menus from a config object: one entry per field marked
 * with {@link SettingInfo} (a String one with {@link FieldMarker2} and {@link Options} a dropdown of
 * what the static method of its key lists), a title per {@link ModDescriptor} field, a button per
 * {@link CrosshairOption} field, and the fields of each
 * {@link ConfigOption} nested config under its key, all sorted by {@link Order}. Names, titles and
 * choices are shown by their translation keys' text (TextUtils.translate, as the key bindings' list
 * names a setting).
 */
public final class ConfigOptionMapper {

    private ConfigOptionMapper() {
    }

    @NotNull
    public static List<ConfigOption3> toOptions(@NotNull Object config) {
        List<ConfigOption3> options = new ArrayList<>();
        collect(config, "", options);
        return options;
    }

    private static void collect(@NotNull Object config, @NotNull String prefix, @NotNull List<ConfigOption3> options) {
        List<Field> fields = new ArrayList<>();
        // Superclass fields first, so the common ModuleConfig settings keep their place on ties.
        for (Class<?> type = config.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            fields.addAll(0, Arrays.asList(type.getDeclaredFields()));
        }
        fields.sort(Comparator.comparingInt(ConfigOptionMapper::orderOf));

        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            SettingInfo info = field.getAnnotation(SettingInfo.class);
            ConfigOption nested = field.getAnnotation(ConfigOption.class);
            if (info != null) {
                options.add(toOption(field, info, prefix));
            } else if (nested != null) {
                Object value = read(field, config);
                if (value != null) {
                    collect(value, nested.key().isEmpty() ? prefix : prefix + nested.key() + ":", options);
                }
            } else if (field.getType() == ModDescriptor.class) {
                ModDescriptor title = (ModDescriptor) read(field, config);
                if (title != null) {
                    options.add(new ConfigOption3(ConfigOption3.OptionType.TITLE, TextUtils.translate(title.getName()), null, null,
                            title.getParent() == null ? null : new FieldValueFilter(prefix + title.getParent(), null), null, null, null));
                }
            } else if (field.getType() == CrosshairOption.class) {
                // A button row: pressing it hands its slug to the module's onSlugChanged.
                CrosshairOption button = (CrosshairOption) read(field, config);
                Dependency dependency = field.getAnnotation(Dependency.class);
                if (button != null) {
                    options.add(new ConfigOption3(ConfigOption3.OptionType.BUTTON, TextUtils.translate(button.getName()), null, button.getSlug(),
                            dependency == null ? null : new FieldValueFilter(prefix + dependency.key(), List.of(dependency.value())), null, null, null));
                }
            }
        }
    }

    @NotNull
    private static ConfigOption3 toOption(@NotNull Field field, @NotNull SettingInfo info, @NotNull String prefix) {
        Class<?> type = PropertyBinding.resolveValueType(field);
        ConfigOption3.OptionType optionType;
        ServerInfoMarker value = null;
        Boolean chroma = null;
        Boolean alpha = null;
        Range range = field.getAnnotation(Range.class);

        if (type == boolean.class || type == Boolean.class) {
            optionType = field.isAnnotationPresent(FieldIndex.class) ? ConfigOption3.OptionType.CHECKBOX : ConfigOption3.OptionType.BOOLEAN;
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            optionType = range != null ? ConfigOption3.OptionType.SLIDER : ConfigOption3.OptionType.TEXT;
            if (range != null) {
                value = new IntRangeSetting((int) range.min(), (int) Math.min(range.max(), Integer.MAX_VALUE), range.step() > 0 ? (int) range.step() : null);
            }
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            optionType = range != null ? ConfigOption3.OptionType.SLIDER : ConfigOption3.OptionType.TEXT;
            if (range != null) {
                value = new DecimalRange(range.min(), range.max(), range.step() > 0 ? range.step() : null);
            }
        } else if (type == ColorSetting.class || type == java.awt.Color.class) {
            optionType = ConfigOption3.OptionType.COLOR_PICKER;
            chroma = type == ColorSetting.class;
            alpha = true;
        } else if (type == KeyCombo.class) {
            optionType = ConfigOption3.OptionType.KEY_PICKER;
            value = new ConflictSettings(field.isAnnotationPresent(FieldMarker.class));
        } else if (type.isEnum()) {
            optionType = field.isAnnotationPresent(FieldMarker2.class) ? ConfigOption3.OptionType.DROPDOWN : ConfigOption3.OptionType.RADIO;
            value = new ChoiceList(choicesOf(type));
        } else if (type == String.class && field.isAnnotationPresent(FieldMarker2.class) && field.isAnnotationPresent(Options.class)) {
            // The names the config class's static method of the same Options key lists.
            optionType = ConfigOption3.OptionType.DROPDOWN;
            value = new ChoiceList(listedBy(field.getDeclaringClass(), field.getAnnotation(Options.class).key()));
        } else if (type == String.class) {
            optionType = ConfigOption3.OptionType.TEXT;
        } else {
            optionType = ConfigOption3.OptionType.CUSTOM_FORM;
        }

        // Only the first dependency is carried; a dependency without values matches "true".
        FieldValueFilter parent = null;
        if (info.dependsOn().length > 0) {
            Dependency dependency = info.dependsOn()[0];
            List<String> values = new ArrayList<>(Arrays.asList(dependency.values()));
            if (!dependency.value().isEmpty()) values.add(0, dependency.value());
            parent = new FieldValueFilter(prefix + dependency.key(), values.isEmpty() ? List.of("true") : values);
        }

        return new ConfigOption3(optionType, TextUtils.translate(info.translationKey()), info.description().isEmpty() ? null : TextUtils.translate(info.description()),
                prefix + info.key(), parent, value, chroma, alpha);
    }

    @NotNull
    private static List<SlugName2> choicesOf(@NotNull Class<?> enumType) {
        List<SlugName2> choices = new ArrayList<>();
        for (Object constant : enumType.getEnumConstants()) {
            String name = ((Enum<?>) constant).name();
            EnumOption option;
            try {
                option = enumType.getField(name).getAnnotation(EnumOption.class);
            } catch (NoSuchFieldException e) {
                option = null;
            }
            choices.add(option == null
                    ? new SlugName2(name.toLowerCase(), name)
                    : new SlugName2(option.key(), option.translationKey().isEmpty() ? option.key() : TextUtils.translate(option.translationKey())));
        }
        return choices;
    }

    @NotNull
    private static List<SlugName2> listedBy(@NotNull Class<?> owner, @NotNull String key) {
        List<SlugName2> choices = new ArrayList<>();
        for (Method method : owner.getDeclaredMethods()) {
            Options options = method.getAnnotation(Options.class);
            if (options != null && options.key().equals(key) && Modifier.isStatic(method.getModifiers())) {
                try {
                    method.setAccessible(true);
                    for (Object name : (List<?>) method.invoke(null)) {
                        choices.add(new SlugName2(String.valueOf(name), String.valueOf(name)));
                    }
                } catch (ReflectiveOperationException e) {
                    return choices;
                }
            }
        }
        return choices;
    }

    private static int orderOf(@NotNull Field field) {
        SettingInfo info = field.getAnnotation(SettingInfo.class);
        if (info != null) return info.order().value();
        ConfigOption nested = field.getAnnotation(ConfigOption.class);
        if (nested != null) return nested.order().value();
        Order order = field.getAnnotation(Order.class);
        return order != null ? order.value() : 0;
    }

    @Nullable
    private static Object read(@NotNull Field field, @NotNull Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException | RuntimeException e) {
            return null;
        }
    }
}
