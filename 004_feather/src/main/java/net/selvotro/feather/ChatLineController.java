/*
 * Owns one chat line's view and state, and updates the view through rules. The constructor builds
 * a state from the empty one, creates a view and runs every rule on it. applyState later derives a
 * new state through an updater and reruns only the rules whose triggers intersect the recorded
 * changes. When the text changed, the text element is rewritten before any rule runs. Rules run in
 * ascending trigger count, both on creation and on update.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.feather.ChatLineRenderer.ChatLineRule;

public class ChatLineController {
    private LineState state = LineState.EMPTY;
    private ChatLineView line;
    private final List<ChatLineRule> rules;

    public ChatLineController(List<ChatLineRule> rules, LineStateTransform transform) {
        this.rules = new ArrayList<>(rules);
        // Sorted on a private copy, so the order matches ChatLayout's and the caller's list is
        // left as it is.
        this.rules.sort((a, b) -> a.triggers.size() - b.triggers.size());
        // The changes recorded here are not used, because createLine applies every rule regardless
        // of triggers.
        state = transform.transform(new LineState.LineStateUpdater(state)).state;
        line = createLine();
    }

    public ChatLineView getLine() {
        return line;
    }


    /**
     * Every rule is applied in sorted order to a new view built from the current text, whatever
     * its triggers.
     */
    private ChatLineView createLine() {
        ChatLineView newLine = new ChatLineView(
            state.text
        );
        for (ChatLineRule r : rules) {
            r.renderer.transform(newLine, newLine.text, newLine.background, state);
        }

        return newLine;
    }


    /**
     * Starts from the empty state and copies this state through withState, so the new controller
     * shows the same text, hover and config under the new rules.
     */
    public ChatLineController withRules(List<ChatLineRule> rules) {
        return new ChatLineController(
            rules, s -> s.withState(state)
        );
    }


    // re-runs only the rules triggered by one of the given changes
    private ChatLineView updateLine(Set<LineState.LineStateChange> changes) {
        // The text is rewritten first so that rules triggered by the same change read the new text
        // from the view.
        boolean forceTextUpdate = changes.contains(LineState.LineStateChange.TEXT_CONTENT);
        if (forceTextUpdate) {
            line.text.writeText(state.text);
        }
        for (ChatLineRule r : rules) {

            boolean shouldUpdate = false;
            // Example: changes {HOVER} run a rule triggered by {HOVER, CONFIG_SNAPSHOT} and skip
            // one triggered only by {TEXT_CONTENT}; break stops checking after the first match.
            for (LineState.LineStateChange c : changes) {
                if (r.triggers.contains(c)) {
                    shouldUpdate = true;
                    break;
                }
            }
            if (!shouldUpdate) continue;

            r.renderer.transform(line, line.text, line.background, state);
        }

        // The same view instance is returned, so parents that already hold it stay valid.
        return line;
    }



    /**
     * Each controller runs the transform against its own current state, so the changes recorded
     * may differ per line.
     */
    public static void applyToAll(Iterable<ChatLineController> lines, LineStateTransform transform) {
        for (ChatLineController l : lines) {
            l.applyState(transform);
        }
    }

    /**
     * When the transform records nothing, neither the state nor the view is touched.
     */
    public ChatLineController applyState(LineStateTransform transform) {
        LineState.LineStateUpdater update = transform.transform(new LineState.LineStateUpdater(state));
        if (update.changes.isEmpty()) return this;
        state = update.state;
        line = updateLine(update.changes);
        return this;
    }




    public interface LineStateTransform {
        LineState.LineStateUpdater transform(LineState.LineStateUpdater t);
    }

    public static class LineState {
        public enum LineStateChange {
            HOVER,
            TEXT_CONTENT,
            CONFIG_SNAPSHOT
        }
        /**
         * Updaters compare by reference and accumulate change sets just as the layout updaters do;
         * returning this means nothing differed.
         */
        public static class LineStateUpdater {
            public final LineState state;
            public final Set<LineStateChange> changes;

            private LineStateUpdater(LineState state, Set<LineStateChange> changes) {
                this.state = state;
                this.changes = changes;
            }

            public LineStateUpdater(LineState state) {
                this.state = state;
                this.changes = new HashSet<>();
            }

            public LineStateUpdater withHovered(boolean hovered) {
                if (state.hovered == hovered) return this;
                return copyWith(hovered, state.text, state.config, LineStateChange.HOVER);
            }

            public LineStateUpdater withText(FormattedText text) {
                if (state.text == text) return this;
                return copyWith(state.hovered, text, state.config, LineStateChange.TEXT_CONTENT);
            }

            public LineStateUpdater withConfig(ChatConfigs config) {
                if (state.config == config) return this;
                return copyWith(state.hovered, state.text, config, LineStateChange.CONFIG_SNAPSHOT);
            }

            /**
             * Adopts the given state whole and records only the reference differences found here,
             * dropping any earlier changes in the chain.
             */
            public LineStateUpdater withState(LineState state) {
                boolean changed = false;
                Set<LineStateChange> changes = new HashSet<>();

                if (this.state.config != state.config) {
                    changed = true;
                    changes.add(LineStateChange.CONFIG_SNAPSHOT);
                }
                if (this.state.text != state.text) {
                    changed = true;
                    changes.add(LineStateChange.TEXT_CONTENT);
                }
                if (this.state.hovered != state.hovered) {
                    changed = true;
                    changes.add(LineStateChange.HOVER);
                }

                if (changed) return new LineStateUpdater(state, changes);
                return this;
            }

            private LineStateUpdater copyWith(boolean hovered, FormattedText text, ChatConfigs config, LineStateChange change) {
                LineState state = new LineState(hovered, text, config);
                Set<LineStateChange> changes = new HashSet<>(this.changes);
                changes.add(change);

                return new LineStateUpdater(state, changes);
            }
        }






        /**
         * Starts not hovered, with empty text and the default config.
         */
        public static final LineState EMPTY = new LineState(
            false, FormattedText.EMPTY, ChatConfigs.DEFAULT
        );


        public final boolean hovered;
        public final FormattedText text;
        public final ChatConfigs config;

        LineState(
            boolean hovered, FormattedText text, ChatConfigs config
        ) {
            this.hovered = hovered;
            this.text = text;
            this.config = config;
        }
    }
}
