package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Flattened, immutable index of {@link StyleNode}s.
 *
 * <ul>
 *   <li>{@link #size()} / {@link #get(int)} — the flat node array, in
 *       depth-first pre-order of the given roots.</li>
 *   <li>{@link #getFreePositions()} — positions of nodes without a class key.</li>
 *   <li>{@link #getPositions(String)} — positions keyed by exactly
 *       this token; unknown tokens map to {@link #EMPTY_POSITIONS}.</li>
 * </ul>
 */
public final class SelectorIndex
{

    /**
     * Shared by every instance and handed out by the getters, so callers must not write into any
     * returned array.
     */
    private static final int[] EMPTY_POSITIONS = new int[0];

    /** Index over no style nodes. */
    public static final SelectorIndex EMPTY = new SelectorIndex(Collections.emptyList());

    private final StyleNode[] nodes;
    private final int[] freePositions;
    private final Map<String, int[]> positionsByClass;

    public SelectorIndex(List<StyleNode> roots)
    {
        List<StyleNode> flat = new ArrayList<>();
        for (StyleNode root : roots) {
            collectNodes(root, flat);
        }
        this.nodes = flat.toArray(new StyleNode[0]);

        Map<String, List<Integer>> keyed = new HashMap<>();
        List<Integer> free = new ArrayList<>();
        // Positions are visited in ascending order, so every position array is sorted ascending. A
        // node reachable twice gets two positions.
        for (int position = 0; position < this.nodes.length; position++) {
            String key = this.nodes[position].getKey();
            if (key == null) {
                free.add(position);
            } else {
                keyed.computeIfAbsent(key, ignored -> new ArrayList<>())
                        .add(position);
            }
        }

        this.freePositions = toIntArray(free);
        // Sized at twice the key count so the map does not rehash at the default load factor.
        Map<String, int[]> byClass = new HashMap<>(keyed.size() * 2);
        keyed.forEach((key, positions) -> byClass.put(key, toIntArray(positions)));
        this.positionsByClass = byClass;
    }

    /** Depth-first, pre-order traversal. */
    private static void collectNodes(StyleNode style, List<StyleNode> out)
    {
        // A parent is added before its children, so its position is always lower than theirs.
        out.add(style);
        for (StyleNode child : style.getChildren()) {
            collectNodes(child, out);
        }
    }

    private static int[] toIntArray(List<Integer> list)
    {
        if (list.isEmpty()) {
            return EMPTY_POSITIONS;
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /** Number of style nodes. */
    public int size()
    {
        return this.nodes.length;
    }

    /** The style node at {@code position}. */
    public StyleNode get(int position)
    {
        return this.nodes[position];
    }

    /** Positions of nodes without a class key. */
    public int[] getFreePositions()
    {
        return this.freePositions;
    }

    /** Positions of nodes keyed by exactly this class token; empty for unknown tokens. */
    public int[] getPositions(String className)
    {
        int[] positions = this.positionsByClass.get(className);
        return positions == null ? EMPTY_POSITIONS : positions;
    }

    /**
     * The token a selector is keyed by — descends
     * {@link ChildCombinator} / {@link DescendantSelector2} / {@link NamedSelector}
     * to their inner selector; for a class selector returns the first class token
     * not starting with {@code ':'}, else the previous selector's token if it does
     * not start with {@code ':'}, else the first state token, else the previous
     * selector's token.
     *
     * @param selector the selector
     * @return class, state or previous token, or {@code null} when there is none
     */
    @Nullable
    static String extractClassName(TypeDescriptor selector)
    {
        // For a class selector, tokens (":hover", "btn") give "btn". Tokens (":hover") give "card"
        // when the previous selector yields "card", and ":hover" when it yields nothing.
        if (selector instanceof ChildCombinator) {
            return extractClassName(((ChildCombinator) selector).getChild());
        }
        if (selector instanceof DescendantSelector2) {
            return extractClassName(((DescendantSelector2) selector).getDescendant());
        }
        if (selector instanceof NamedSelector) {
            return extractClassName(((NamedSelector) selector).getInner());
        }
        if (selector instanceof ClassNameSelector classes) {
            String state = null;
            // An inversed selector's own tokens are skipped, so only the previous selector counts.
            if (!classes.isInversed()) {
                for (String token : classes.getClassNames()) {
                    if (!token.startsWith(":")) {
                        return token;
                    }
                    if (state == null) {
                        state = token;
                    }
                }
            }
            String previous = extractClassName(classes.getPrevious());
            // A plain token from the previous selector beats this selector's state token, but this
            // selector's state token beats a previous state token.
            if (previous != null && !previous.startsWith(":")) {
                return previous;
            }
            return state != null ? state : previous;
        }
        return null;
    }
}
