/*
 * A selector step that narrows a previous descriptor by a list of class names, optionally negated.
 * resolve gives NEVER when the previous step cannot match; otherwise it intersects that result
 * with a changing match built from the element's style set. combine rebuilds the chain only when
 * the inner descriptor changes, and size weighs each class name heavily.
 */
package net.selvotro.feather;

import java.util.List;

public class ClassNameSelector extends TypeDescriptor {
    private final TypeDescriptor previous;
    private final List<String> classNames;
    private final boolean inversed;

    public ClassNameSelector(TypeDescriptor previous, List<String> classNames, boolean inversed) {
        this.previous = previous;
        this.classNames = classNames;
        this.inversed = inversed;
    }

    public ClassNameSelector(TypeDescriptor previous, String className, boolean inversed) {
        this(previous, List.of(className), inversed);
    }

    public ClassNameSelector(TypeDescriptor previous, List<String> classNames) {
        this(previous, classNames, false);
    }

    public ClassNameSelector(TypeDescriptor previous, String className) {
        this(previous, className, false);
    }

    @Override
    public ActivationResult resolve(ConfigElement element) {
        ActivationResult previousMatch = this.previous.resolve(element);
        if(!previousMatch.isAllowed()) {
            // Returning early here means no ClassMatchHook is built for elements the previous step
            // already rules out.
            return ActivationResult.NEVER;
        }

        // The match depends on the element's style set through the hook, so it is wrapped as a
        // "sometimes" result rather than a fixed answer.
        ObservableBoolean activator = new ClassMatchHook(element.getStyleSet(), this.classNames);
        ActivationResult match = ActivationResult.sometimes(activator);
        // Negation covers the whole list at once, matching the single :not(...) group that
        // toString prints.
        if(this.inversed) match = match.inverted();

        return previousMatch.intersect(match);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.previous.toString());
        if(this.inversed) {
            sb.append(":not(");
        }
        for(String name : this.classNames) {
            // A previous part "div" with names ["a", ":hover"], inversed, prints
            // "div:not(.a:hover)": names starting with ':' are kept as they are, and the others
            // get a '.'.
            if(name.startsWith(":")) {
                sb.append(name);
            } else {
                sb.append('.').append(name);
            }
        }
        if(this.inversed) {
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public int size() {
        // A previous size of 1 with two class names gives 1 + 2 * 1000 = 2001.
        return this.previous.size() + this.classNames.size() * 1000;
    }

    @Override
    public TypeDescriptor combine(TypeDescriptor parent) {
        TypeDescriptor resolvedInner = this.previous.combine(parent);

        // The identity check returns this unchanged when the inner part did not change, so no new
        // selector is made.
        if(resolvedInner == this.previous) {
            return this;
        } else {
            return new ClassNameSelector(resolvedInner, classNames, inversed);
        }
    }

    public TypeDescriptor getPrevious() {
        return previous;
    }

    public List<String> getClassNames() {
        return classNames;
    }

    public boolean isInversed() {
        return inversed;
    }
}
