/*
 * Resolves UI text keys to the current language and keeps strings already on screen in step when
 * the language changes. translate delegates to LanguageService once GuiceServices is ready; before
 * that it looks up the prefixed key in the current and fallback FeatureGate translations.
 * substituteArgs fills "{{name}}" placeholders. bind writes a supplier's value onto a node and
 * records the binding per node. refreshAll re-applies the recorded bindings, drops any whose node
 * was changed by other code, and then bumps a version counter that languageChanges subscribers
 * receive.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public final class FlowTranslator {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowI18n");

    /**
     * Prepended only on the fallback path; the service path receives the bare key.
     */
    private static final String KEY_PREFIX = "wishui.";

    /**
     * Starts at 0 and keeps the latest value, so a new subscriber immediately gets the current
     * version.
     */
    private static final BehaviorSubject<Integer> languageVersion = BehaviorSubject.createDefault(0);

    /**
     * Weak keys let a node and its bindings drop out once nothing else references the node; all
     * access synchronizes on the map itself.
     */
    private static final Map<Object, List<Binding2<?, ?>>> bindingsByNode = new WeakHashMap<>();

    private FlowTranslator() {
    }

    /**
     * Before the service is ready, "menu.play" is looked up as "wishui.menu.play" in the current
     * language, then in the fallback, and if both miss, the bare key "menu.play" is returned.
     */
    public static String translate(String key) {
        if (GuiceServices.isReady()) {
            return GuiceServices.getInstance(LanguageService.class).translate(key);
        }
        String fullKey = KEY_PREFIX + key;
        String value = lookupLanguage(FeatureGate.current(), fullKey);
        if (value == null) {
            value = lookupLanguage(FeatureGate.fallback, fullKey);
        }
        return value != null ? value : key;
    }

    public static TextSequence translateComponent(String key) {
        return TextSequence.of(translate(key));
    }

    public static TextSequence translateWithArgs(String key, String... namesAndValues) {
        return TextSequence.of(substituteArgs(translate(key), namesAndValues));
    }

    /**
     * namesAndValues alternates name and value: "Hi {{ who }}" with ("who", "Bob") gives "Hi Bob",
     * with the spaces inside the braces trimmed; an unknown name keeps its placeholder text, and
     * an unclosed "{{" ends substitution with the rest copied unchanged.
     */
    public static String substituteArgs(String template, String... namesAndValues) {
        if (namesAndValues.length < 2 || template.indexOf("{{") < 0) return template;
        StringBuilder out = new StringBuilder(template.length() + 16);
        int pos = 0;
        while (pos < template.length()) {
            int open = template.indexOf("{{", pos);
            if (open < 0) break;
            int close = template.indexOf("}}", open + 2);
            if (close < 0) break;

            out.append(template, pos, open);
            String name = template.substring(open + 2, close).trim();
            String value = findArgument(name, namesAndValues);
            if (value != null) {
                out.append(value);
            } else {
                out.append(template, open, close + 2);
            }

            pos = close + 2;
        }
        out.append(template, pos, template.length());
        return out.toString();
    }

    @Nullable
    private static String findArgument(String name, String[] namesAndValues) {
        // A trailing element without a partner is skipped by the ind + 1 bound, and the first
        // matching name wins.
        for (int ind = 0; ind + 1 < namesAndValues.length; ind += 2) {
            if (namesAndValues[ind].equals(name)) return namesAndValues[ind + 1];
        }
        return null;
    }

    public static Observable<Integer> languageChanges() {
        return languageVersion;
    }

    /**
     * The value is applied at once, outside the lock, before the binding is recorded; one node may
     * collect several bindings.
     */
    public static <N, T> void bind(N node, Supplier<T> value, Function<? super N, ?> current, BiConsumer<? super N, ? super T> setter) {
        Binding2<N, T> binding = new Binding2<>(value, current, setter);
        binding.apply(node);
        synchronized (bindingsByNode) {
            bindingsByNode.computeIfAbsent(node, ignored -> new ArrayList<>(1)).add(binding);
        }
    }

    public static void refreshAll() {
        List<Map.Entry<Object, List<Binding2<?, ?>>>> snapshot;
        // Copies are taken under the lock so refreshBinding, which takes the same lock to remove
        // bindings, works from a stable list.
        synchronized (bindingsByNode) {
            snapshot = new ArrayList<>(bindingsByNode.size());
            for (Map.Entry<Object, List<Binding2<?, ?>>> entry : bindingsByNode.entrySet()) {
                snapshot.add(new AbstractMap.SimpleEntry<>(entry.getKey(), new ArrayList<>(entry.getValue())));
            }
        }

        int refreshed = 0;
        for (Map.Entry<Object, List<Binding2<?, ?>>> entry : snapshot) {
            for (Binding2<?, ?> binding : entry.getValue()) {
                // The count also includes bindings deferred to a scene scheduler or skipped during
                // a hand-off, not only those re-applied now.
                refreshed += refreshBinding(entry.getKey(), binding) ? 1 : 0;
            }
        }
        LOGGER.info("Language changed: re-resolved {} flow strings", refreshed);
        // The version is bumped after every binding has been processed, even though deferred
        // refreshes may still be pending.
        languageVersion.onNext(languageVersion.getValue() + 1);
    }

    private static boolean refreshBinding(Object node, Binding2<?, ?> binding) {
        // While a flow is in progress, the refresh is rescheduled on the scene's property
        // scheduler before submit; during a hand-off it is skipped but the binding is kept.
        if (node instanceof SceneNode) {
            RenderScene scene = ((SceneNode) node).getScene();
            if (scene != null && scene.isFlowInProgress()) {
                scene.getScheduler(ChangeKind.PROPERTY, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> refreshBinding(node, binding));
                return true;
            }
            if (scene != null && scene.isHandOffInProgress()) {
                return true;
            }
        }

        try {
            if (binding.refresh(node)) {
                return true;
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Can't re-resolve a flow string", exception);
        }
        // Reached when the node no longer holds the last written value or refresh threw; the
        // binding is dropped, and the node's entry goes once its list is empty.
        synchronized (bindingsByNode) {
            List<Binding2<?, ?>> bindings = bindingsByNode.get(node);
            if (bindings != null) {
                bindings.remove(binding);
                if (bindings.isEmpty()) bindingsByNode.remove(node);
            }
        }
        return false;
    }

    @Nullable
    private static String lookupLanguage(@Nullable FeatureGate language, String fullKey) {
        if (language == null) return null;
        return language.getTranslations().get(fullKey);
    }

    /**
     * One node-property link: the supplier produces the text, the getter reads the node's current
     * value, the setter writes it, and lastValue remembers what was last written.
     */
    static final class Binding2<N, T> {

        private final Supplier<T> valueSupplier;
        private final Function<? super N, ?> currentGetter;
        private final BiConsumer<? super N, ? super T> setter;

        @Nullable
        private T lastValue;

        Binding2(Supplier<T> value, Function<? super N, ?> current, BiConsumer<? super N, ? super T> setter) {
            this.valueSupplier = value;
            this.currentGetter = current;
            this.setter = setter;
        }

        void apply(N node) {
            T next = valueSupplier.get();
            setter.accept(node, next);
            lastValue = next;
        }

        // Only re-applies if the node still holds the value this binding last set
        @SuppressWarnings("unchecked")
        boolean refresh(Object node) {
            N typed = (N) node;
            // Values are compared by identity, so an equal but distinct value placed on the node
            // counts as a change and detaches the binding.
            if (currentGetter.apply(typed) != lastValue) {
                return false;
            }
            apply(typed);
            return true;
        }
    }
}
