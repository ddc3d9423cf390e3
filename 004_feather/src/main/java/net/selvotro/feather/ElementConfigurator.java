package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies stored configuration to {@link ToggleableModule} instances and writes their
 * state back to the {@link ConfigurationManager}.
 *
 * @see ToggleableModule
 * @see ModuleConfig
 * @see ConfigurationManager
 */
@Singleton
public class ElementConfigurator {

    /**
     * Used to turn stored JSON values into each field's wrapper type when configuration is loaded.
     */
    private final Gson gson;

    @NotNull private final ConfigurationManager configStore;
    @NotNull private final ElementRegistry elementRegistry;
    @NotNull private final ModuleLoader elementLoader;
    @NotNull private final ElementUpdater elementUpdater;

    private final ModSyncTasks layoutManager;
    private final Overlay hudManager;

    @Inject
    ElementConfigurator(
            @GsonBinding Gson gson,
            @NotNull ConfigurationManager configStore,
            @NotNull ElementRegistry elementRegistry,
            @NotNull ModuleLoader elementLoader,
            @NotNull ElementUpdater elementUpdater,
            ModSyncTasks layoutManager,
            Overlay hudManager
    ) {
        this.gson = gson;
        this.configStore = configStore;
        this.elementRegistry = elementRegistry;
        this.elementLoader = elementLoader;
        this.elementUpdater = elementUpdater;
        this.layoutManager = layoutManager;
        this.hudManager = hudManager;
    }

    /**
     * Flushes the element updater.
     */
    public void flushUpdates() {
        elementUpdater.flush();
    }

    /**
     * Shuts down all registered elements and writes their state to the configuration store.
     */
    public void saveAll() {
        Collection<ToggleableModule<?>> elements = elementRegistry.getAll();

        // Every element is shut down before any section is written, so the stored sections hold
        // the state as it is after shutdown.
        for (ToggleableModule<?> element : elements) {
            element.onShutdown();
        }

        // Write all elements to the configuration store
        configStore.updateSections(elements);
    }

    /**
     * Reloads all module configurations from storage and reapplies them
     * to active elements.
     */
    public void reloadAll() {
        // Load latest config sections from storage
        this.configStore.load();

        // Iterate and apply stored section data into each element
        for (ToggleableModule<?> element : this.elementRegistry.getAll()) {
            // The store is loaded first so that each update reads the fresh sections; loaders,
            // sync tasks and the overlay are refreshed only after every element has been updated.
            this.elementUpdater.update(element);
        }

        elementLoader.refreshAll();

        layoutManager.syncModSettings();

        layoutManager.syncModConfigs();

        // The overlay is disposed last, after all layouts and settings have been synced.
        hudManager.dispose();
    }

    /**
     * Applies raw JSON configuration values to the fields of a single element's context.
     *
     * @param element the module to update
     * @param map     the configuration values by key
     * @param <T>     the type of the module
     */
    public <T extends ModuleConfig> void loadElement(
            @NotNull ToggleableModule<T> element,
            @NotNull Map<String, JsonElement> map
    )
    {
        // Fields come from the runtime class of the context, so fields declared by a subclass are
        // included.
        Class<?> clazz = element.getContext().getClass();

// ========== PHASE 1: DISCOVER FIELDS ==========
        ReflectiveFieldScanner<?> scanner = new ReflectiveFieldScanner<>(clazz);
        List<FieldInfo> settings = scanner.allFields();

// ========== PHASE 2: LOAD FIELDS ==========
        loadFields(settings, element, null, map, "");
    }

    /**
     * The key is the colon-joined prefix path of the enclosing nested groups, and is empty at top
     * level. pc is the enclosing nested field, or null at top level. ConfigPrefix is checked
     * before Localized, so a field carrying both is treated as a nested group. A field with
     * neither aborts the load, and the fields before it keep their new values.
     */
    private <T extends ModuleConfig> void loadFields(
            @NotNull List<FieldInfo> fields,
            @NotNull ToggleableModule<T> element,
            @Nullable FieldInfo pc,
            @NotNull Map<String, JsonElement> map,
            @NotNull String key
    ) {
        for (FieldInfo field : fields) {
            Localized holder = field.getLocalization();
            ConfigPrefix value = field.getConfigPrefix();

            if (value != null) {
                loadAnnotatedField(element, map, key, field, value);
                continue;
            }

            if (holder != null) {
                if (pc != null) {
                    // Inside a nested group the values go into the object of the innermost enclosing
                    // group, reached from the element's context, not into the context itself.
                    applyConfigValue(nestedTarget(element.getContext(), key), map, key, field, holder);
                    continue;
                }

                applyConfigValue(element, map, key, field, holder);
                continue;
            }

            throw new MissingAnnotationException("@Value or @Nested annotation is missing on field \""
                    + field.getField().getName() + "\"");
        }
    }

    private Object nestedTarget(@NotNull Object object, @NotNull String key) {
        // Follows the prefix path from the context down to the innermost group's object.
        for (String prefix : key.split(":")) {
            for (FieldInfo f : new ReflectiveFieldScanner<>(object.getClass()).allFields()) {
                ConfigPrefix cp = f.getConfigPrefix();
                if (cp != null && cp.prefix().equals(prefix)) {
                    object = f.getValue(object);
                    break;
                }
            }
        }
        return object;
    }

    private <T extends ModuleConfig> void loadAnnotatedField(
            @NotNull ToggleableModule<T> element,
            @NotNull Map<String, JsonElement> map,
            @NotNull String key,
            @NotNull FieldInfo field,
            @NotNull ConfigPrefix value
    ) {

        // Nested fields are scanned from the field's wrapper type and filtered by its
        // SettingsGroup annotation, which may be null.
        ReflectiveFieldScanner<?> scanner = new ReflectiveFieldScanner<>(field.getWrapperType());
        SettingsGroup settingsGroup = field.getField().getDeclaredAnnotation(SettingsGroup.class);

        List<FieldInfo> nestedFields = scanner.annotatedFields(settingsGroup);

        // The prefix path grows one level per group: at top level "" with prefix "hud" gives
        // "hud", and a further prefix "bg" gives "hud:bg".
        loadFields(nestedFields, element, field, map,
                key.isEmpty() ? value.prefix()
                : key + ":" + value.prefix()
        );
    }

    private <C> void applyConfigValue(
        @NotNull C object,
        @NotNull Map<String, JsonElement> map,
        @NotNull String key,
        @NotNull FieldInfo field,
        @NotNull Localized holder
    ) {
        String vk = holder.id();
        // The lookup key is the prefix path plus the id. For example, "hud:bg" with id "color"
        // gives "hud:bg:color". A missing key leaves the field at its current value.
        JsonElement je = map.get(key.isEmpty() ? vk : (key + ":" + vk));
        if (je == null) return;

        Object payload = gson.fromJson(je, field.getWrapperType());
        // The validator is only consulted when the bypass does not apply. The bypass applies only
        // when the field has a bypass, a localization and an option, and the localization id
        // equals the option name.
        ConstraintValidator cv = new ConstraintValidator<>(field);

        // The payload is accepted without validation when the bypass applies to this field
        if ((field.getValidationBypass() != null && (
            field.getLocalization() != null
                    && field.getOption() != null
                    && field.getLocalization().id().equals(field.getOption().name()))) ||
            cv.isValid(payload)) {

            // A module passed at top level is unwrapped, so its values land on its context.
            if (object instanceof ToggleableModule)
                field.setValue(((ToggleableModule<?>) object).getContext(), payload);
            else
                field.setValue(object, payload);

            return;
    }

        // A value that fails validation aborts the whole load, and fields already applied keep
        // their new values.
        throw new IllegalArgumentException("Config key \"" + vk + "\" contained a payload which" +
                " couldn't be validated: \"" + je + "\"");
    }

    /**
     * Clears the stored configuration section of a single element and reapplies it,
     * keeping the element's enabled, favorite and position state.
     */
    public <T extends ModuleConfig> void saveElement(@NotNull ToggleableModule<T> element) {
        // Keep backup of original to preserve pending state before update
        T oldContext = element.getContext();

        // Clear element's config section in the config registry
        this.configStore.getConfiguration()
                .sectionMap()
                .put(element.getRegistry(), new HashMap<>());

        // Trigger element update logic
        this.elementUpdater.update(element);

        // Preserve relevant state from old instance into new config
        copyState(oldContext, element.getContext());

        // Finalize section with updated element context
        this.commitElement(element);
    }


    /**
     * Called after the section was cleared and the element updated. If the update replaced the
     * context, the old reference still holds the previous values; if it did not, these copies
     * change nothing.
     */
    private <T extends ModuleConfig> void copyState(@NotNull T o, @NotNull T n) {
        n.enabled = o.enabled;
        n.favorite = o.favorite;
        n.canRenderMod = o.canRenderMod;

        copyDeepState(o, n);
    }

    /**
     * Both objects must be of the same type, and nested group values must be non-null on both
     * sides, because n is cast and o.getClass() is called unguarded.
     */
    private void copyDeepState(@NotNull Object o, @NotNull Object n) {
        if (o instanceof AnchoredPosition) {
            ((AnchoredPosition)n).anchor = ((AnchoredPosition)o).anchor;

            ((AnchoredPosition)n).relativeX = ((AnchoredPosition)o).relativeX;
            ((AnchoredPosition)n).relativeY = ((AnchoredPosition)o).relativeY;
        }

        Class<?> clazz = o.getClass();
        ReflectiveFieldScanner<?> scanner = new ReflectiveFieldScanner<>(clazz);
        List<FieldInfo> fields = scanner.allFields();

        // Recurses only into nested groups, so anchors and offsets of nested HUD elements are kept
        // at any depth.
        for (FieldInfo field : fields) {
            ConfigPrefix cp = field.getConfigPrefix();
            if (cp != null)
                copyDeepState(field.getValue(o), field.getValue(n));
        }
    }

    /**
     * Applies predefined anchor and spacing values from {@link HudElementAnnotation} annotations
     * to the fields of the provided {@link HudContainer}'s context, then commits the container.
     *
     * <p>This method scans all public fields on the context instance for {@link HudElementAnnotation}
     * annotations. If present, it updates the corresponding field's anchor position, X/Y offset,
     * and padding using the annotation values.</p>
     *
     * @param container the HUD container whose context fields may be annotated
     * @param <T>       the context type extending {@link ModuleConfig}
     */
    public <T extends ModuleConfig> void applyAnnotatedDoubles(@NotNull HudContainer<T> container) {
        // Iterate through all public fields in the container's context instance
        for (Field field : container.getContext().getClass().getFields()) {
            // Check if the field is annotated with HudElementAnnotation
            HudElementAnnotation annotation = field.getAnnotation(HudElementAnnotation.class);

            // If the annotation exists, apply the defined values to the element
            if (annotation != null) {
                // getFields covers public fields only, inherited ones included. Each annotated
                // field must hold a non-null AnchoredPosition, or the cast or the configure call fails.
                AnchorPoint anchorPoint = annotation.anchor();
                double offsetX = annotation.offsetX();
                double offsetY = annotation.offsetY();
                double padding = annotation.padding();

                AnchoredPosition element;
                try {
                    element = (AnchoredPosition) field.get(container.getContext());
                } catch (IllegalAccessException e) {
                    // The reflective access failure is rethrown unchecked, so callers need no
                    // checked handling.
                    throw new IllegalStateException(e);
                }

                // Apply position and anchor points to the HUD element
                element.configure(anchorPoint, offsetX, offsetY, padding);
            }
        }

        // Committed once, after every annotated element has been configured.
        commitElement(container);
    }

    /**
     * Disables a HUD element according to its container's layout and commits the container.
     * <p>
     * A {@link ReloadableElement} is disabled and reloaded instead. Depending on the layout,
     * the whole module may be disabled, for example when none of its other HUD elements is enabled.
     *
     * @param element the HUD element to disable
     */
    public void applyDisplayMode(@NotNull HudElement element) {
        HudContainer<?> container = element.getContainer();

        // Reloadable elements skip the layout rules entirely and never disable their container.
        if (element instanceof ReloadableElement) {
            element.setEnabled(false);
            ((ReloadableElement) element).reload();
            this.commitElement(element.getContainer());
            return;
        }

        // Apply logic based on assigned layout
        switch (container.getLayout()) {
            // Layouts with no case here change nothing, but the container is still committed.
            case ONLY_HUD_ELEMENT:
                element.setEnabled(false);
                break;

            case DISABLE_MODULE_IF_NO_HUD_ELEMENTS:
                element.setEnabled(false);
                // This element is left out of the check, so its own enabled flag cannot keep the
                // container on. With no other modules, noneMatch is true and the container is
                // disabled.
                boolean allDisabled = StreamSupport.stream(container.getModules().spliterator(), false)
                        .noneMatch(m -> m != element && m.isEnabled());
                if (allDisabled) container.setEnabled(false);
                break;

            case DISABLE_MODULE:
                container.setEnabled(false);
                break;
        }

        // Ensure config store reflects the finalized container state
        this.commitElement(container);
    }

    /**
     * Enables the specified element and writes the updated state to the config.
     *
     * @param element the module to enable
     */
    public void enableElement(@NotNull ToggleableModule<?> element) {
        // The flag is set before committing, so the commit sees the new value and loads or unloads
        // the element.
        element.getContext().enabled = true;
        this.commitElement(element);
    }

    /**
     * Disables the specified element and writes the updated state to the config.
     *
     * @param element the module to disable
     */
    public void disableElement(@NotNull ToggleableModule<?> element) {
        element.getContext().enabled = false;
        this.commitElement(element);
    }

    /**
     * Stores the element's context in the config store and loads or unloads the element
     * according to its enabled status.
     *
     * @param element the element being committed
     * @param <T>     the module config type
     */
    public <T extends ModuleConfig> void commitElement(@NotNull ToggleableModule<T> element) {
        // Shutdown runs before the context is persisted, and onTick runs after, before the load
        // state is reconciled.
        element.onShutdown();

        // Persist updated context into the config store
        this.configStore.updateSectionFromSource(element.getRegistry(), element.getContext());

        element.onTick();

        // Handle loading/unloading transitions based on enabled status
        if (element.isLoaded() && !element.getContext().isEnabled()) {
            // Only mismatches act: a loaded, enabled element or an unloaded, disabled one is left
            // as is.
            this.elementLoader.unload(element);  // Unload disabled element
        } else if (!element.isLoaded() && element.getContext().isEnabled()) {
            this.elementLoader.load(element);     // Load previously disabled element
        }

        // getDeclaredAnnotation reads only the context's own class, so an annotation on a
        // superclass is ignored.
        ConfigAnnotation ca = element.getContext().getClass().getDeclaredAnnotation(ConfigAnnotation.class);

        // Elements that declare an overlay also reset the overlay
        if (ca != null && !ca.overlay().name().isEmpty())
            this.hudManager.dispose();
    }

    @NotNull
    public ConfigurationManager getConfigStore() {
        return this.configStore;
    }
}
