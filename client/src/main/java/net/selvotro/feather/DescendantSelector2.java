/*
 * Resolves a descendant relation by testing the descendant selector on the element itself and the
 * ancestor selector on elements above it, then intersecting the two results. When the ancestor is
 * a chain of non-inversed ClassNameSelector steps over a simple base, the constructor flattens
 * their class names once and resolve passes them to ActivationResult.fromAncestors. Otherwise
 * resolve walks the parents through getParent2.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DescendantSelector2 extends TypeDescriptor {
    private final TypeDescriptor ancestor;
    private final TypeDescriptor descendant;
    @Nullable
    private final List<String> simpleNames;
    @Nullable
    private final TypeDescriptor simpleBase;

    public DescendantSelector2(TypeDescriptor ancestor, TypeDescriptor descendant) {
        this.ancestor = ancestor;
        this.descendant = descendant;

        // Walks back through previous selectors while each is a non-inversed ClassNameSelector and
        // prepends its names, so the names end up in chain order. For example, B with previous A
        // yields A's names followed by B's.
        List<String> names = new ArrayList<>();
        TypeDescriptor base = ancestor;
        while (base instanceof ClassNameSelector cls && !cls.isInversed()) {
            names.addAll(0, cls.getClassNames());
            base = cls.getPrevious();
        }
        // The fast path is used only when at least one name was collected and the remaining base
        // passes isSimpleSelector; otherwise both fields stay null.
        boolean simple = !names.isEmpty() && isSimpleSelector(base);
        this.simpleNames = simple ? List.copyOf(names) : null;
        this.simpleBase = simple ? base : null;
    }

    private static boolean isSimpleSelector(TypeDescriptor s) {
        // A base is simple if it is the default selector or a ClassTypeMatcher, or if it is
        // NamedSelector wrappers, at any depth, around one of those; getInner is checked
        // recursively.
        if (s == TypeDescriptor.getDefault() || s instanceof ClassTypeMatcher) return true;
        return s instanceof NamedSelector named && isSimpleSelector(named.getInner());
    }

    @Override
    public ActivationResult resolve(ConfigElement element) {
        ActivationResult descendantMatch = this.descendant.resolve(element);
        // A descendant that is not allowed ends the match before any ancestor is examined.
        if (!descendantMatch.isAllowed()) {
            return ActivationResult.NEVER;
        }

        if (simpleNames != null) {
            // Fast path: the ancestor is a chain of non-inversed class selectors over a simple base,
            // matched against the precomputed class names
            ActivationResult ancestorMatch = ActivationResult.fromAncestors(element, simpleBase, simpleNames);
            return ancestorMatch.isAllowed() ? descendantMatch.intersect(ancestorMatch) : ActivationResult.NEVER;
        }

        // Slow path: general selector
        List<ActivationResult> candidates = null;
        var current = element.getParent2();
        // Each parent is resolved in turn until getParent2 is empty. An ALWAYS result returns at
        // once, and any other allowed result is kept as a candidate.
        while (current.isPresent()) {
            ActivationResult ancestorMatch = this.ancestor.resolve(current.get());
            if (ancestorMatch.getResult() == ActivationResult.Outcome.ALWAYS) {
                return descendantMatch.intersect(ancestorMatch); // Short-circuit
            }
            if (ancestorMatch.isAllowed()) {
                if (candidates == null) {
                    candidates = new ArrayList<>(4);
                }
                candidates.add(ancestorMatch);
            }
            current = current.get().getParent2();
        }

        // With no allowed ancestor the result is NEVER, even though the descendant matched.
        if (candidates == null) {
            return ActivationResult.NEVER;
        }

        ActivationResult ancestorResult = candidates.size() == 1
                ? candidates.get(0)
                : ActivationResult.anyOf(candidates);

        return descendantMatch.intersect(ancestorResult);
    }

    @Override
    public String toString() {
        return this.ancestor.toString() + " " + this.descendant.toString();
    }

    @Override
    public int size() {
        return this.ancestor.size() + this.descendant.size();
    }

    @Override
    public TypeDescriptor combine(TypeDescriptor targetName) {
        TypeDescriptor ancestor = this.ancestor.combine(targetName);
        TypeDescriptor descendant = this.descendant.combine(targetName);
        // If both combined parts are the same references, this is returned, which avoids a new
        // object and a repeat of the name flattening.
        if (ancestor == this.ancestor && descendant == this.descendant) {
            return this;
        }

        return new DescendantSelector2(ancestor, descendant);
    }

    public TypeDescriptor getAncestor() {
        return ancestor;
    }

    public TypeDescriptor getDescendant() {
        return descendant;
    }
}
