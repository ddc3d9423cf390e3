/*
 * Builds the visible chat window. The text list is wrapped into lines at the window width, and the
 * last windowLines of those lines become ChatLineController rows under a downward
 * SpacedLinearLayout root. Layout and style each live in an immutable state that is replaced
 * through updater objects, which record which aspects changed. applyLayout recreates the rows only
 * when the layout changed. Both apply methods then push hover and config to every row, re-add the
 * row views to the root and pad the backgrounds. These calls mutate the instance and return it for
 * chaining.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.selvotro.feather.ChatLineRenderer.ChatLineRule;

public class ChatLayout {

    /**
     * Built with no rules and identity transforms, so no change is recorded and it has no rows;
     * applyLayout and applyStyle mutate whichever instance they are called on, this shared one
     * included.
     */
    public static final ChatLayout EMPTY = new ChatLayout(
        new ArrayList<>(),
        t -> t,
        s -> s
    );

    private TextLayoutState layout = TextLayoutState.EMPTY;
    private LayoutStyle style = LayoutStyle.EMPTY;
    private final List<ChatLineRule> rules;
    /**
     * Holds the root view and one controller per visible row; both are rebuilt together whenever
     * the layout changes.
     */
    private final LineBuilder tree = new LineBuilder();

    private ChatLayout(
        List<ChatLineRule> rules,
        LayoutTransform transform,
        StyleTransform styleTransform
    ) {
        this.rules = new ArrayList<>(rules);
        // The caller's list is copied before sorting, so it is never reordered. Rules run in
        // ascending trigger count, so rules with 2, 0 and 1 triggers run in the order 0, 1, 2, and
        // List.sort keeps ties in their given order.
        this.rules.sort((a, b) -> a.triggers.size() - b.triggers.size());

        // Layout comes first because rebuildLines resolves the hover index against the rows that
        // the layout step creates.
        applyLayout(transform).applyStyle(styleTransform);
    }



    public SpacedLinearLayout getRoot() {
        return tree.root;
    }


    /**
     * The new instance starts from the empty states and copies this one's states through
     * withLayout and withState, so the differences from empty trigger a full rebuild with the new
     * rules.
     */
    public ChatLayout withRules(List<ChatLineRule> rules) {
        return new ChatLayout(
            rules,
            l -> l.withLayout(layout),
            s -> s.withState(style)
        );
    }

    /**
     * The transform receives an updater wrapping the current layout. If it records no change,
     * nothing is touched. Otherwise every row controller is recreated, so per-row state is lost,
     * and the current style is pushed onto the new rows.
     */
    public ChatLayout applyLayout(LayoutTransform transform) {
        TextLayoutState.TextLayoutUpdater u = transform.transform(new TextLayoutState.TextLayoutUpdater(layout));
        if (u.changes.isEmpty()) return this;
        layout = u.layout;
        LineBuilder.rebuild(tree, layout, rules);
        rebuildLines();
        return this;
    }

    /**
     * Only restyles the existing rows; the set of rows and their text stay as they are.
     */
    public ChatLayout applyStyle(StyleTransform transform) {
        LayoutStyle.LayoutStyleUpdater u = transform.transform(new LayoutStyle.LayoutStyleUpdater(style));
        if (u.changes.isEmpty()) return this;
        style = u.state;
        rebuildLines();
        return this;
    }

    private void rebuildLines() {
        ChatLineController hovered = null;
        // The hover index counts visible rows in tree.lines, not wrapped text lines, and it must
        // be below the row count or get throws.
        if (style.hoverIndex.isPresent()) {
            hovered = tree.lines.get(style.hoverIndex.get());
        }
        ChatLineController finalHovered = hovered;
        for (ChatLineController line : tree.lines) {
            // The hovered row is matched by identity. A row whose config and hovered flag are
            // unchanged records no change and reruns none of its rules.
            line.applyState(s -> s.withConfig(style.config).withHovered(line == finalHovered));
        }

        // Clearing and re-adding in list order leaves the root holding each current row view
        // exactly once, in display order.
        tree.root.removeAllChildren();

        for (ChatLineController line : tree.lines) {
            ChatLineView lineElement = line.getLine();
            tree.root.addChild(lineElement);
        }

        alignLines();
    }

    // pads each line's background so all lines share the same width
    private void alignLines() {
        // Example: a root width of 200 with getSpacing2() of 4, a line width of 150 and a line
        // padding of 6 sets that background's padding to 200-4-150-6 = 40; the int cast truncates
        // fractions.
        float linesWidth = (float) tree.root.getWidth() - tree.root.getSpacing2();
        for (ChatLineController line : tree.lines) {
            line.getLine().background.setPadding((int) (linesWidth - line.getLine().getWidth() - line.getLine().getPadding()));
        }
    }



    public static class LineBuilder {

        /**
         * Rows are stacked downward in the order they are added.
         */
        final SpacedLinearLayout root = new SpacedLinearLayout(
            null,0, FlowDirection.DOWN
        );

        final List<ChatLineController> lines = new ArrayList<>();

        LineBuilder() {}

        public static void rebuild(LineBuilder o, TextLayoutState layout, List<ChatLineRule> rules) {
            o.lines.clear();
            o.root.removeAllChildren();
            for (int i = 0; i < Math.min(layout.windowLines, layout.lineCount); i++) {
                int line = i + layout.firstLine;
                // Each controller starts from the empty line state with its text set, so its
                // constructor runs every rule once on a fresh view.
                ChatLineController elem = new ChatLineController(
                    rules,
                    l -> l.withText(layout.lines.get(line))
                );

                o.lines.add(elem);
                o.root.addChild(elem.getLine());
            }
        }

    }

    public static class TextLayoutState {
        /**
         * Maps each text entry to its wrapped lines at this windowWidth, so entries that are kept
         * are not split again when the text list changes.
         */
        final Map<FormattedText, List<FormattedText>> lineCache;
        public final List<FormattedText> text;
        /**
         * All text entries wrapped and flattened in order; lineCount and firstLine index into this
         * list.
         */
        protected final List<FormattedText> lines;
        public final int lineCount;
        public final int windowLines;
        public final int windowWidth;
        public final int firstLine;
        public final int scroll;

        public static final TextLayoutState EMPTY = new TextLayoutState(
                new ArrayList<>(), Optional.empty(), Optional.empty(),
                0, 0, 0
        );
        TextLayoutState(
                List<FormattedText> text, Optional<List<FormattedText>> lines, Optional<Map<FormattedText, List<FormattedText>>> lineCache,
                int windowLines, int windowWidth, int scroll
        ) {
            this.text = text;
            this.windowWidth = windowWidth;
            this.windowLines = windowLines;
            this.scroll = scroll;
            this.lineCache = lineCache.orElse(new HashMap<>());

            // When wrapped lines are supplied, they are reused as is and nothing is re-split.
            if (!lines.isEmpty()) this.lines = lines.get();
            else {
                this.lines = new ArrayList<>();
                for (FormattedText line : text) {
                    // computeIfAbsent splits an entry only on its first appearance; equal entries
                    // share one cached split.
                    this.lines.addAll(
                        this.lineCache.computeIfAbsent(
                            line,
                            k -> k.splitAt(windowWidth)
                        )
                    );
                }
            }
            this.lineCount = this.lines.size();

            // The window ends at the last wrapped line; when there are fewer lines than
            // windowLines, it starts at 0.
            this.firstLine = Math.max(lineCount - windowLines, 0);
        }


        public enum TextLayoutChange {
            TEXT_VIEW,
            WINDOW_LINES,
            WINDOW_WIDTH,
            SCROLL
        }


        /**
         * Each with-method returns this updater when the value is unchanged; otherwise it returns
         * a new updater with a new state and the earlier changes plus its own, so chained calls
         * accumulate a union.
         */
        public static class TextLayoutUpdater {
            public final TextLayoutState layout;
            public final Set<TextLayoutChange> changes;

            private TextLayoutUpdater(TextLayoutState layout, Set<TextLayoutChange> changes) {
                this.layout = layout;
                this.changes = changes;
            }

            public TextLayoutUpdater(TextLayoutState layout) {
                this.layout = layout;
                this.changes = new HashSet<>();
            }

            public TextLayoutUpdater withText(List<FormattedText> text) {
                // The shortcut applies only to the same list instance whose size equals the
                // wrapped line count. Four entries wrapped into four lines skip; if any entry
                // wraps onto two lines, lineCount is 5 and the list is re-wrapped anyway.
                if (layout.text == text && layout.lineCount == text.size()) return this;
                return copyWith(
                    text, Optional.empty(), Optional.of(layout.lineCache),
                    layout.windowLines, layout.windowWidth, layout.scroll,
                    TextLayoutChange.TEXT_VIEW
                );
            }

            /**
             * Wrapping does not depend on window height, so the lines and cache carry over and
             * only firstLine is recomputed.
             */
            public TextLayoutUpdater withWindowLines(int windowLines) {
                if (layout.windowLines == windowLines) return this;
                return copyWith(
                    layout.text, Optional.of(layout.lines), Optional.of(layout.lineCache),
                    windowLines, layout.windowWidth, layout.scroll,
                    TextLayoutChange.WINDOW_LINES
                );
            }

            /**
             * Wrapping depends on the width, so both the lines and the cache are dropped and all
             * text is split again.
             */
            public TextLayoutUpdater withWindowWidth(int windowWidth) {
                if (layout.windowWidth == windowWidth) return this;
                return copyWith(
                    layout.text, Optional.empty(), Optional.empty(),
                    layout.windowLines, windowWidth, layout.scroll,
                    TextLayoutChange.WINDOW_WIDTH
                );
            }

            /**
             * Keeps the wrapped lines and cache; the new state only stores the scroll value.
             */
            public TextLayoutUpdater withScroll(int scroll) {
                if (layout.scroll == scroll) return this;
                return copyWith(
                    layout.text, Optional.of(layout.lines), Optional.of(layout.lineCache),
                    layout.windowLines, layout.windowWidth, scroll,
                    TextLayoutChange.SCROLL
                );
            }

            /**
             * Adopts the given layout whole, comparing lines by reference. The result carries only
             * the differences found here, not changes accumulated earlier in this chain.
             */
            public TextLayoutUpdater withLayout(TextLayoutState layout) {
                boolean changed = false;
                Set<TextLayoutChange> changes = new HashSet<>();

                if (this.layout.lines != layout.lines || this.layout.lineCount != layout.lineCount) {
                    changed = true;
                    changes.add(TextLayoutChange.TEXT_VIEW);
                }
                if (this.layout.windowLines != layout.windowLines) {
                    changed = true;
                    changes.add(TextLayoutChange.WINDOW_LINES);
                }
                if (this.layout.windowWidth != layout.windowWidth) {
                    changed = true;
                    changes.add(TextLayoutChange.WINDOW_WIDTH);
                }
                if (this.layout.scroll != layout.scroll) {
                    changed = true;
                    changes.add(TextLayoutChange.SCROLL);
                }

                if (changed) return new TextLayoutUpdater(layout, changes);
                return this;
            }

            /**
             * Copies the earlier change set rather than adding to it, so older updaters in a chain
             * keep their own sets.
             */
            private TextLayoutUpdater copyWith(
                List<FormattedText> text, Optional<List<FormattedText>> lines, Optional<Map<FormattedText, List<FormattedText>>> lineCache,
                int windowLines, int windowWidth, int scroll, TextLayoutChange change
            ) {
                TextLayoutState layout = new TextLayoutState(text, lines, lineCache, windowLines, windowWidth, scroll);
                Set<TextLayoutChange> changes = new HashSet<>(this.changes);
                changes.add(change);

                return new TextLayoutUpdater(layout, changes);
            }
        }
    }

    /**
     * Receives an updater around the current layout and returns it after any with-calls; returning
     * the input unchanged means no update.
     */
    public interface LayoutTransform {
        TextLayoutState.TextLayoutUpdater transform(TextLayoutState.TextLayoutUpdater t);
    }







    public static class LayoutStyle {
        public enum StyleChange {
            HOVER,
            CONFIG_SNAPSHOT
        }

        /**
         * Follows the same pattern as TextLayoutUpdater. withHover and withConfig return this
         * updater when given the very same reference they already hold.
         */
        public static class LayoutStyleUpdater {
            public final LayoutStyle state;
            public final Set<StyleChange> changes;

            private LayoutStyleUpdater(LayoutStyle state, Set<StyleChange> changes) {
                this.state = state;
                this.changes = changes;
            }

            public LayoutStyleUpdater(LayoutStyle state) {
                this.state = state;
                this.changes = new HashSet<>();
            }

            public LayoutStyleUpdater withHover(Optional<Integer> hovered) {
                if (state.hoverIndex == hovered) return this;
                return copyWith(hovered, state.config, StyleChange.HOVER);
            }

            public LayoutStyleUpdater withConfig(ChatConfigs config) {
                if (state.config == config) return this;
                return copyWith(state.hoverIndex, config, StyleChange.CONFIG_SNAPSHOT);
            }

            /**
             * Returns a fresh updater whose changes hold only the reference differences from the
             * given state, dropping any changes recorded earlier in this chain.
             */
            public LayoutStyleUpdater withState(LayoutStyle state) {
                boolean changed = false;
                Set<StyleChange> changes = new HashSet<>();

                if (this.state.config != state.config) {
                    changed = true;
                    changes.add(StyleChange.CONFIG_SNAPSHOT);
                }
                if (this.state.hoverIndex != state.hoverIndex) {
                    changed = true;
                    changes.add(StyleChange.HOVER);
                }

                if (changed) return new LayoutStyleUpdater(state, changes);
                return this;
            }

            private LayoutStyleUpdater copyWith(Optional<Integer> hoverIndex, ChatConfigs config, StyleChange change) {
                LayoutStyle state = new LayoutStyle(hoverIndex, config);
                Set<StyleChange> changes = new HashSet<>(this.changes);
                changes.add(change);

                return new LayoutStyleUpdater(state, changes);
            }
        }



        /**
         * Starts with no hovered row and the default config snapshot.
         */
        public static final LayoutStyle EMPTY = new LayoutStyle(
            Optional.empty(), ChatConfigs.DEFAULT
        );


        public final Optional<Integer> hoverIndex;
        public final ChatConfigs config;
        LayoutStyle(
            Optional<Integer> hoverIndex, ChatConfigs config
        ) {
            this.hoverIndex = hoverIndex;
            this.config = config;
        }
    }


    /**
     * Given an updater over the current style; returning it without changes leaves the rows
     * untouched.
     */
    public interface StyleTransform {
        LayoutStyle.LayoutStyleUpdater transform(LayoutStyle.LayoutStyleUpdater t);
    }
}
