/*
 * Matches an element only when the child descriptor matches it and the parent descriptor matches
 * its direct logical parent, returning the intersection of both results. It also gives a "parent >
 * child" text form and the summed size of both sides. combine rebinds both sides and builds a new
 * combinator only when either side changes.
 */
package net.selvotro.feather;

import java.util.Optional;

public class ChildCombinator extends TypeDescriptor {
    private final TypeDescriptor parent;
    private final TypeDescriptor child;

    public ChildCombinator(TypeDescriptor parent, TypeDescriptor child) {
        this.parent = parent;
        this.child = child;
    }

    /**
     * The child is checked first, so a failing child needs no parent lookup. An element with no
     * parent never matches, and a failing parent also gives NEVER.
     */
    @Override
    public ActivationResult resolve(ConfigElement element) {
        ActivationResult childMatch = child.resolve(element);
        if (!childMatch.isAllowed()) return ActivationResult.NEVER;
        Optional<? extends Node2> logicalParent = element.getParent2();
        if (logicalParent.isEmpty()) return ActivationResult.NEVER;
        ActivationResult parentMatch = parent.resolve(logicalParent.get());
        if (parentMatch.isAllowed()) {
            return childMatch.intersect(parentMatch);
        }
        return ActivationResult.NEVER;
    }

    @Override
    public String toString() {
        return parent.toString() + " > " + child.toString();
    }

    @Override
    public int size() {
        return parent.size() + child.size();
    }

    @Override
    public TypeDescriptor combine(TypeDescriptor parent) {
        TypeDescriptor resolvedParent = this.parent.combine(parent);
        TypeDescriptor resolvedChild = child.combine(parent);
        // Returning this when neither side changed keeps identity intact, because this method
        // itself uses reference equality to detect changes in its parts.
        if (resolvedParent == this.parent && resolvedChild == child) {
            return this;
        }
        return new ChildCombinator(resolvedParent, resolvedChild);
    }

    public TypeDescriptor getParent() {
        return parent;
    }

    public TypeDescriptor getChild() {
        return child;
    }

}
