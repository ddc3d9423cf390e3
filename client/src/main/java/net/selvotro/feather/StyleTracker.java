/*
 * Builds and keeps the style bindings applied to one ConfigElement from its own and its ancestors'
 * style indexes. applyAll rebuilds everything and turns on collecting. After that, class names
 * added to the element's style set trigger restyleClass, which binds newly matching styles.
 * registerStyle and removeStyle add or drop style trees one at a time. Every binding carries an
 * order number. Index styles use their running position across the ancestor chain. Registered
 * styles use numbers from INITIAL_ORDER upward. Changes to the element's value store are wrapped
 * in begin/endBatch.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public class StyleTracker {

    /**
     * 1L << 40 is 1099511627776. It places orders from registerStyle above the index-based orders,
     * as long as the ancestor indexes together hold fewer styles than that.
     */
    private static final long INITIAL_ORDER = 1L << 40;

    private final ConfigElement element;
    private final List<ActivatableBinding> frames = new ArrayList<>();
    /**
     * True from applyAll until the next clearAll or destroy. While false, restyleClass ignores
     * class changes.
     */
    private boolean collecting;
    private int updateCount;
    private long nextOrder = INITIAL_ORDER;

    /**
     * Registered styles whose key is not yet among the element's class names, keyed by identity
     * and mapped to the order reserved for them. Created lazily and dropped on reset.
     */
    @Nullable
    private Map<StyleNode, Long> pendingStyles;

    public StyleTracker(ConfigElement element) {
        this.element = element;
        this.element.getStyleSet().setListener(this::restyleClass);
    }

    @ProfileMethod
    public void applyAll() {
        this.updateCount++;
        this.element.getValueStore().beginBatch();
        try {
            // clearAll resets collecting to false, so collecting is switched on only after the
            // clear.
            this.clearAll();

            this.collecting = true;

            // The offset that makes positions unique across the chain. If the element's index has
            // 3 styles and its parent's has 5, the parent's position 1 gets order 3 + 1 = 4.
            long base = 0L;

            ConfigElement owner = this.element;
            while (owner != null) {
                SelectorIndex index = owner.getStyleIndex();

                int[] unkeyed = index.getFreePositions();
                for (int position : unkeyed) {
                    this.createFrame(index.get(position), base + position);
                }

                // Ancestor indexes are also looked up with the element's own class names, so an
                // ancestor's keyed style applies here only if this element has that class.
                for (String className : this.element.getStyleSet().getNames()) {
                    for (int position : index.getPositions(className)) {
                        this.createFrame(index.get(position), base + position);
                    }
                }

                base += index.size();
                owner = (ConfigElement) owner.getParent2().orElse(null);
            }
        } finally {
            this.element.getValueStore().endBatch();
        }
    }

    private void restyleClass(String className) {
        if (!this.collecting) {
            return;
        }

        // The batch is opened only when a binding is about to be created, and the finally block
        // closes it only if it was opened.
        boolean styling = false;
        try {
            long base = 0L;

            ConfigElement owner = this.element;
            while (owner != null) {
                SelectorIndex index = owner.getStyleIndex();

                for (int position : index.getPositions(className)) {
                    StyleNode style = index.get(position);
                    // Skips styles that already have a binding, so adding a class twice creates no
                    // duplicates.
                    if (this.containsStyle(style)) {
                        continue;
                    }

                    if (!styling) {
                        this.element.getValueStore().beginBatch();
                        styling = true;
                    }

                    // A style that registerStyle parked keeps the order it reserved then, rather
                    // than its index position.
                    Long pos = this.pendingStyles == null ? null : this.pendingStyles.remove(style);
                    this.createFrame(style, pos != null ? pos : (base + position));
                }

                base += index.size();
                owner = (ConfigElement) owner.getParent2().orElse(null);
            }
        } finally {
            if (styling) {
                this.element.getValueStore().endBatch();
            }
        }
    }

    /**
     * Compares by identity and scans linearly, once per candidate style.
     */
    private boolean containsStyle(StyleNode style) {
        for (int i = 0; i < this.frames.size(); i++) {
            ActivatableBinding binding = this.frames.get(i);
            if (binding.getSource() == style) {
                return true;
            }
        }
        return false;
    }

    public void registerStyle(StyleNode style) {
        // The order is used up even when the style is parked. It is taken before the children
        // recurse, so a parent always gets a lower number than its descendants.
        long order = this.nextOrder++;
        String key = style.getKey();
        // A style with no key, or whose key is already one of the element's class names, is bound
        // now. Others wait for restyleClass.
        if (key == null || this.element.getStyleSet().containsName(key)) {
            this.createFrame(style, order);
        } else {
            if (this.pendingStyles == null) {
                this.pendingStyles = new IdentityHashMap<>();
            }
            this.pendingStyles.put(style, order);
        }
        for (StyleNode child : style.getChildren()) {
            this.registerStyle(child);
        }
    }

    /**
     * Binds a style only if its selector resolves as allowed for this element. The binding is
     * applied to the element and recorded before reevaluate runs.
     */
    private void createFrame(StyleNode style, long order) {
        ActivationResult match = style.getSelector().resolve(this.element);
        if (!match.isAllowed()) {
            return;
        }

        ObservableBoolean activator = match.getActivator();
        // A selector that returns an activator makes the binding conditional, with the
        // STYLE_TRIGGER origin.
        CascadeOrigin priority = activator == null ? CascadeOrigin.STYLE : CascadeOrigin.STYLE_TRIGGER;

        ActivatableBinding frame = new ActivatableBinding(style, priority, activator, order);
        this.element.applyFrame(frame);
        this.frames.add(frame);
        frame.reevaluate();
    }

    public void removeStyle(StyleNode style) {
        // Batches the removals so that a whole style tree is dropped as one update.
        this.element.getValueStore().beginBatch();
        try {
            this.removeStyleRecursive(style);
        } finally {
            this.element.getValueStore().endBatch();
        }
    }

    private void removeStyleRecursive(StyleNode style) {
        // Matches bindings by source identity and detaches each one from the element as it leaves
        // the list.
        this.frames.removeIf(frame -> {
            if (frame.getSource() == style) {
                this.element.removeFrame(frame);
                return true;
            }
            return false;
        });

        if (this.pendingStyles != null) {
            this.pendingStyles.remove(style);
        }

        for (StyleNode child : style.getChildren()) {
            this.removeStyleRecursive(child);
        }
    }

    /**
     * Detaches every binding and resets the order counter, the pending styles and collecting. The
     * style-set listener stays, so applyAll can run again.
     */
    public void clearAll() {
        for (ActivatableBinding binding : this.frames) {
            this.element.removeFrame(binding);
        }
        this.frames.clear();
        this.pendingStyles = null;
        this.collecting = false;
        this.nextOrder = INITIAL_ORDER;
    }

    /**
     * Releases binding subscriptions and clears the value store's frames all at once, instead of
     * detaching them one by one. It also clears the style set's listeners, including the one from
     * the constructor, so restyleClass stops firing afterwards.
     */
    public void destroy() {
        for (int i = 0; i < this.frames.size(); i++) {
            ActivatableBinding binding = this.frames.get(i);
            binding.releaseSubscriptions();
        }
        this.frames.clear();

        this.element.getValueStore().clearFrames();

        this.element.getStyleSet().clearListeners();

        this.pendingStyles = null;
        this.collecting = false;
        this.nextOrder = INITIAL_ORDER;
    }

    /**
     * Counts applyAll calls only.
     */
    public int getUpdateCount() {
        return this.updateCount;
    }

    public int getFrameCount() {
        return this.frames.size();
    }

    /**
     * Gives one entry per current binding. It lists only ValueSetter and ObservableStyleSetter
     * setters, and observable values show as a placeholder.
     */
    public List<StyleDebugInfo> getDebugInfo() {
        List<StyleDebugInfo> result = new ArrayList<>();
        for (ActivatableBinding binding : this.frames) {
            List<String> setterDescs = new ArrayList<>();
            for (Provider2<?> setter : binding.getSource().getSetters()) {
                if (setter instanceof ValueSetter<?> vs) {
                    setterDescs.add(vs.provide().getName() + " = " + vs.getValue().map(Object::toString).orElse("<unset>"));
                } else if (setter instanceof ObservableStyleSetter<?> os) {
                    setterDescs.add(os.provide().getName() + " = <observable>");
                }
            }
            result.add(new StyleDebugInfo(
                binding.getSource().getSelector().toString(),
                binding.getPriority(),
                binding.hasActivator(),
                binding.isActive(),
                List.copyOf(setterDescs)
            ));
        }
        return result;
    }

    /**
     * Immutable snapshot of one binding. The constructor stores the setter list as given, and
     * getDebugInfo passes a List.copyOf copy.
     */
    public static final class StyleDebugInfo {
        private final String selector;
        private final CascadeOrigin priority;
        private final boolean dynamic;
        private final boolean active;
        private final java.util.List<String> setters;

        public StyleDebugInfo(String selector, CascadeOrigin priority, boolean dynamic, boolean active, java.util.List<String> setters) {
            this.selector = selector;
            this.priority = priority;
            this.dynamic = dynamic;
            this.active = active;
            this.setters = setters;
        }

        public String selector() {
            return this.selector;
        }

        public CascadeOrigin priority() {
            return this.priority;
        }

        public boolean dynamic() {
            return this.dynamic;
        }

        public boolean active() {
            return this.active;
        }

        public java.util.List<String> setters() {
            return this.setters;
        }

        /**
         * Value equality over all five fields. Null fields are equal only to null.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof StyleDebugInfo)) return false;
            final StyleDebugInfo other = (StyleDebugInfo) o;
            if (this.dynamic() != other.dynamic()) return false;
            if (this.active() != other.active()) return false;
            final java.lang.Object this$selector = this.selector();
            final java.lang.Object other$selector = other.selector();
            if (this$selector == null ? other$selector != null : !this$selector.equals(other$selector)) return false;
            final java.lang.Object this$priority = this.priority();
            final java.lang.Object other$priority = other.priority();
            if (this$priority == null ? other$priority != null : !this$priority.equals(other$priority)) return false;
            final java.lang.Object this$setters = this.setters();
            final java.lang.Object other$setters = other.setters();
            if (this$setters == null ? other$setters != null : !this$setters.equals(other$setters)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Booleans add 79 or 97 and null fields add 43, each folded in with the prime 59, so
            // equal objects hash the same.
            result = result * PRIME + (this.dynamic() ? 79 : 97);
            result = result * PRIME + (this.active() ? 79 : 97);
            final java.lang.Object $selector = this.selector();
            result = result * PRIME + ($selector == null ? 43 : $selector.hashCode());
            final java.lang.Object $priority = this.priority();
            result = result * PRIME + ($priority == null ? 43 : $priority.hashCode());
            final java.lang.Object $setters = this.setters();
            result = result * PRIME + ($setters == null ? 43 : $setters.hashCode());
            return result;
        }

        @Override
        public java.lang.String toString() {
            return "StyleEngine.DebugStyleInfo(selector=" + this.selector() + ", priority=" + this.priority() + ", dynamic=" + this.dynamic() + ", active=" + this.active() + ", setters=" + this.setters() + ")";
        }
    }
}
