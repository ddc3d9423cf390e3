/*
 * Models a three-level verdict on whether something applies: never, always, or sometimes, where
 * the sometimes case carries an observable boolean that decides it. The intersect method combines
 * two verdicts as an AND, keeping the weaker outcome and joining both activators in a
 * CompositeCondition. The anyOf method combines a list as an OR, stopping at the first ALWAYS and
 * gathering conditional activators into a CombinedBooleanSubscription. The fromAncestors method
 * builds a conditional verdict from the style sets of matching parent elements.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public final class ActivationResult {
    /**
     * Declaration order matters, because isAllowed and intersect compare ordinals and rely on
     * NEVER < SOMETIMES < ALWAYS.
     */
    public enum Outcome {
        NEVER,
        SOMETIMES,
        ALWAYS
    }

    public static final ActivationResult NEVER = new ActivationResult(Outcome.NEVER, null);
    public static final ActivationResult ALWAYS = new ActivationResult(Outcome.ALWAYS, null);

    private final Outcome result;
    @Nullable
    private final ObservableBoolean activator;

    private ActivationResult(Outcome result, @Nullable ObservableBoolean activator) {
        this.result = result;
        this.activator = activator;
    }

    static ActivationResult sometimes(ObservableBoolean activator) {
        return new ActivationResult(Outcome.SOMETIMES, activator);
    }

    /**
     * Returns true for SOMETIMES as well as ALWAYS, even when the activator is currently false.
     */
    public boolean isAllowed() {
        return this.result.ordinal() >= Outcome.SOMETIMES.ordinal();
    }

    public Outcome getResult() {
        return this.result;
    }

    @Nullable
    ObservableBoolean getActivator() {
        return this.activator;
    }

    public ActivationResult intersect(ActivationResult other) {
        // Keeps the lower outcome, so ALWAYS with SOMETIMES gives SOMETIMES and anything with
        // NEVER gives NEVER.
        Outcome combined = this.result.ordinal() <= other.result.ordinal() ? this.result : other.result;
        if (combined == Outcome.SOMETIMES) {
            // When one side has no activator, the other side's result is reused as it is, and no
            // composite is built.
            if (this.activator == null) {
                return other.activator == null ? new ActivationResult(Outcome.SOMETIMES, null) : other;
            }
            if (other.activator == null) {
                return this;
            }

            CompositeCondition and = new CompositeCondition();
            and.addCondition(this.activator);
            and.addCondition(other.activator);
            return ActivationResult.sometimes(and);
        }

        return new ActivationResult(combined, null);
    }

    public static ActivationResult fromAncestors(ConfigElement element, TypeDescriptor base, List<String> classNames) {
        List<ObservableNameSet> found = new ArrayList<>(16);

        Optional<? extends ConfigElement> current = element.getParent2();
        while (current.isPresent()) {
            ConfigElement ancestor = current.get();
            // The default descriptor accepts every ancestor; any other descriptor keeps only
            // ancestors it resolves to ALWAYS.
            if (base == TypeDescriptor.getDefault() || base.resolve(ancestor).getResult() == Outcome.ALWAYS) {
                found.add(ancestor.getStyleSet());
            }

            current = ancestor.getParent2();
        }

        // No qualifying ancestor means the rule can never match.
        if (found.isEmpty()) {
            return NEVER;
        }

        return ActivationResult.sometimes(new ConditionalRule(found.toArray(new ObservableNameSet[0]), classNames));
    }

    public static ActivationResult anyOf(List<ActivationResult> matches) {
        CombinedBooleanSubscription or = null;
        for (ActivationResult match : matches) {
            if (match.result == Outcome.ALWAYS) {
                return ActivationResult.ALWAYS;
            }
            if (match.result == Outcome.SOMETIMES) {
                if (or == null) {
                    or = new CombinedBooleanSubscription();
                }

                // NEVER entries add nothing, so a list of only NEVER results falls through to
                // NEVER.
                or.addSource(match.activator);
            }
        }

        return or == null ? NEVER : ActivationResult.sometimes(or);
    }

    ActivationResult inverted() {
        // Keeps the outcome and inverts only the activator, so it expects a result that carries
        // one.
        return new ActivationResult(this.result, this.activator.inverted());
    }
}
