package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.Nullable;

/**
 * Fluent builder for a {@link StyleNode}: a rule plus its nested (compound-selector) rules.
 *
 * @see StyleNode
 */
public class PropertyBuilder {

    /**
     * Every selector method wraps the current value, so the calls compose in the order they are
     * made.
     */
    private TypeDescriptor selector;

    private final List<Provider2<?>> setters = new ArrayList<>();
    private final List<PropertyBuilder> nested = new ArrayList<>();

    @Nullable
    private StyleOrigin origin;

    PropertyBuilder(TypeDescriptor selector) {
        this.selector = selector;
    }

    public PropertyBuilder origin(@Nullable StyleOrigin origin) {
        this.origin = origin;
        return this;
    }

    /**
     * Optional.of rejects null, so use withOptional for an absent value.
     */
    public <T> PropertyBuilder withValue(PropertyKey<T> property, T value) {
        this.setters.add(new ValueSetter<>(property, Optional.of(value)));
        return this;
    }

    public <T> PropertyBuilder withOptional(PropertyKey<T> property, Optional<T> value) {
        this.setters.add(new ValueSetter<>(property, value));
        return this;
    }

    public <T> PropertyBuilder withObservable(PropertyKey<T> property, Observable<T> source) {
        this.setters.add(new ObservableStyleSetter<>(property, source));
        return this;
    }

    public PropertyBuilder pseudoClass(String name) {
        // Example: "hover" becomes ":hover", while ":hover" is left as is.
        if (!name.startsWith(":")) {
            name = ":" + name;
        }
        this.selector = new ClassNameSelector(this.selector, name);
        return this;
    }

    /**
     * Adds a pseudo class selector that uses exact matching.
     *
     * @param name The name of the pseudo class; a leading {@code :} is added if missing.
     * @return This builder for chaining.
     */
    public PropertyBuilder pseudoClassExact(String name) {
        if (!name.startsWith(":")) {
            name = ":" + name;
        }
        this.selector = new ClassNameSelector(this.selector, name, true);
        return this;
    }

    public PropertyBuilder className(String name) {
        this.selector = new ClassNameSelector(this.selector, name);
        return this;
    }

    public PropertyBuilder classNames(String... names) {
        this.selector = new ClassNameSelector(this.selector, List.of(names));
        return this;
    }

    public PropertyBuilder named(String name) {
        this.selector = new NamedSelector(this.selector, name);
        return this;
    }

    public PropertyBuilder child(TypeDescriptor childSelector) {
        this.selector = new ChildCombinator(this.selector, childSelector);
        return this;
    }

    public PropertyBuilder child(Class<?> type) {
        return this.child(TypeDescriptor.of(type));
    }

    public PropertyBuilder descendant(TypeDescriptor descendantSelector) {
        this.selector = new DescendantSelector2(this.selector, descendantSelector);
        return this;
    }

    public PropertyBuilder descendant(Class<?> type) {
        return this.descendant(TypeDescriptor.of(type));
    }

    /**
     * Adds a nested rule configured by the given operator. When built, the nested rule's
     * selector is combined with this rule's selector.
     *
     * @param configurator the configurator used to configure the nested rule.
     *
     * @return This builder for chaining.
     */
    public PropertyBuilder nested(UnaryOperator<PropertyBuilder> configurator) {
        // The nested builder starts from an empty AndExpression selector. What the configurator
        // returns is what gets stored.
        this.nested.add(configurator.apply(new PropertyBuilder(new AndExpression())));
        return this;
    }

    public StyleNode build() {
        // The origin is captured only when none was set. A set origin takes precedence in the
        // private build, so passing null there loses nothing.
        return this.build(null, this.origin == null ? StyleOrigin.captureOrigin() : null);
    }

    private StyleNode build(@Nullable TypeDescriptor parentSelector, @Nullable StyleOrigin parentOrigin) {
        // Nested rules combine with the parent's already-resolved selector, so the combination
        // carries through every level.
        var resolvedSelector = parentSelector != null ? this.selector.combine(parentSelector) : this.selector;
        // A child without its own origin inherits the nearest ancestor's.
        var resolvedOrigin = this.origin != null ? this.origin : parentOrigin;
        var children = new ArrayList<StyleNode>(this.nested.size());
        for (var child : this.nested) {
            children.add(child.build(resolvedSelector, resolvedOrigin));
        }
        return new StyleNode(resolvedSelector, this.setters, children, resolvedOrigin);
    }
}
