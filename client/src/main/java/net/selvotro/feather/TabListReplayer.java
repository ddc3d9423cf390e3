package net.selvotro.feather;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1007;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_11246;
import net.minecraft.class_11247;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_8030;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * Captures the tab list's GUI render state and the text it draws, then replays it while
 * its inputs are unchanged.
 */
public final class TabListReplayer {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("TabListReplay");

    /** Longest time since the last capture or replay for which a replay is allowed. */
    private static final long replayWindowNanos = 500_000_000L;
    /** Longest gap between two calls for which a replay is allowed. */
    private static final long maxGapNanos = 100_000_000L;

    /** {@code -1 unknown, 1 enabled, 0 disabled}. */
    private static int mixinCheckResult = -1;
    @Nullable
    private static TabListReplayer pendingReplayer;
    @Nullable
    private static ReplayConsumer activeConsumer;

    // Captured elements and texts, one list per node of the captured chain. The lists are
    // reused between captures.
    private final List<List<class_11244>> nodeElements = new ArrayList<>();
    private final List<List<class_11247>> nodeTexts = new ArrayList<>();
    private int nodeCount;
    /** Index of the node that was current when the capture ended. */
    private int endNode;
    @Nullable
    private class_8030 replayBounds;
    private final List<Object> members = new ArrayList<>();
    /** Texts among {@link #members} with a styled run; their prepared state is dropped on replay. */
    private final List<class_11247> styledTexts = new ArrayList<>();
    private int fontGeneration;
    final Map<class_11247, CachedElements> textCaches = new IdentityHashMap<>();
    private final ReplayConsumer replayConsumer = new ReplayConsumer();
    @Nullable
    private class_8030 capturedBounds;
    /** Union of the bounds of all captured members. */
    @Nullable
    private class_8030 unionBounds;
    // Elements that are not GUI compatible and that no later member overlaps.
    private final List<class_11244> cleanElements = new ArrayList<>();
    /** False when a later member overlaps an element that is not GUI compatible. */
    private boolean replayable;
    private int version;

    private boolean armed;
    private long lastKey;
    private long currentKey;
    // Change counter values at arm time and at the latest check.
    private int lastHash;
    private int currentHash;
    private long lastTime;
    private long lastNow;

    private boolean captured;
    @Nullable
    private class_11246.class_11276 capturedRoot;
    private int capturedSize;

    /**
     * Replays the tab list's captured GUI elements if nothing changed, returning whether
     * the regular paint may be skipped.
     */
    public boolean renderWithReplay(class_332 graphics, int screenWidth, @Nullable class_266 objective,
                                    @Nullable class_2561 header, @Nullable class_2561 footer, long now) {
        // The gap is measured before any early return, so every call updates lastNow and the next
        // gap is always the time since the previous call.
        long gap = now - lastNow;
        lastNow = now;

        // A scoreboard objective or a disabled replay also disarms, so the next replay needs a
        // fresh capture and commit.
        if (objective != null || !isEnabled()) {
            armed = false;
            return false;
        }

        // The current values are stored before the window check because commit copies them into
        // lastKey and lastHash when a capture made after this call succeeds.
        currentHash = ChangeCounter.get();
        currentKey = computeHash(graphics, screenWidth, header, footer);

        // Replays don't move lastTime, so a capture serves at most 500 ms. For example, with calls
        // every 50 ms after a capture at 0, a call at 450 ms replays but one at 550 ms does not.
        if (!isWithinWindow(gap, now)) return false;

        class_11246 state = graphics.field_59826;
        if (!isSingleNodeRoot(state)) return false;
        // The capture must have started under the same bounds.
        if (!Objects.equals(state.field_60455, capturedBounds)) return false;

        // A replay would submit captured elements again, so any closed texture view among them
        // forces a regular paint.
        if (!allTexturesOpen()) return false;

        // makeActive runs after apply, so the next wrapConsumer call routes this frame's texts
        // through the caches.
        apply(state);
        makeActive();
        onReplayReady(state);
        return true;
    }

    /// Whether the last capture may still be replayed now
    boolean isWithinWindow(long gap, long now) {
        // All five conditions must hold. A key or counter change, a stalled caller or an old
        // capture each turn replay off.
        return armed && currentKey == lastKey && currentHash == lastHash
                && gap <= maxGapNanos && now - lastTime <= replayWindowNanos;
    }

    /**
     * Setting both the last and current values makes isWithinWindow pass right after arming until
     * something changes.
     */
    void arm(long key, long now) {
        this.lastKey = key;
        this.currentKey = key;
        this.lastHash = ChangeCounter.get();
        this.currentHash = lastHash;
        this.lastTime = now;
        this.armed = true;
    }

    private void onReplayReady(class_11246 renderPass) {

    }

    /**
     * Only the current values move; any difference from the armed values blocks replay until the
     * next arm or commit.
     */
    void touch(long key) {
        this.currentHash = ChangeCounter.get();
        this.currentKey = key;
    }


    // Pushes nodes until the pass is as deep as the captured end node, then restores the
    // captured bounds.
    void restore(class_11246 renderPass) {
        // The last entry of field_60043 is the root. If the current node isn't in the chain,
        // nesting becomes the chain length.
        class_11246.class_11276 root = renderPass.field_60043.get(renderPass.field_60043.size() - 1);
        int nesting = 0;
        for (var node = root; node != null && node != renderPass.field_60044; node = node.field_60048) {
            nesting++;
        }
        // Nodes are only pushed, never popped, so a pass already deeper than endNode is left as
        // is.
        for (; nesting < endNode; nesting++) {
            renderPass.method_71067();
        }
        renderPass.field_60455 = replayBounds;
    }

    /** Every element this replayer pastes, including the cached elements of texts. */
    private void collectElements(Set<class_11244> out) {
        for (int i = 0, n = members.size(); i < n; i++) {
            Object m = members.get(i);
            if (m instanceof class_11244 le) out.add(le);
        }
        for (CachedElements c : textCaches.values()) out.addAll(c.elements);
    }

    /**
     * Starts a capture of the tab list's paint. False when replay is off or the pass is
     * not in a state that can be captured.
     */
    public boolean replayIfIdle(class_332 graphics, @Nullable class_266 objective, long now) {
        // Disarming first means a failed or abandoned capture never leaves an older capture
        // replayable.
        armed = false;
        if (objective !=null || !isEnabled()) return false;
        if (!captureRoot(graphics.field_59826)) return false;
        lastTime = now;
        return true;
    }

    /**
     * Completes the capture and makes this instance the current frame's replay.
     */
    public void commit(class_332 graphics) {
        if (!collectMembers(graphics.field_59826)) return;
        lastKey = currentKey;
        lastHash = currentHash;
        armed = true;
        makeActive();
        onReplayReady(graphics.field_59826);
    }

    /** Drops a pending capture. */
    public void reset() {
        captured = false;
        capturedRoot = null;
    }

    /**
     * Records the root node and bounds before the tab list paints.
     *
     * @see #collectMembers(class_11246)
     */
    boolean captureRoot(class_11246 renderPass) {
        captured = false;
        if (!isSingleNodeRoot(renderPass)) return false;
        capturedBounds = renderPass.field_60455;
        // The root and stack size are kept so collectMembers can discard the capture if the stack
        // changed during the paint.
        capturedRoot = renderPass.field_60043.get(renderPass.field_60043.size() - 1);
        capturedSize = renderPass.field_60043.size();
        captured = true;
        return true;
    }

    /**
     * Completes {@link #captureRoot(class_11246)} with the painted members. False discards
     * the capture.
     *
     * @see #captureRoot(class_11246)
     */
    boolean collectMembers(class_11246 renderPass) {
        if (!captured) return false;
        // The flag is cleared up front, so each captureRoot is completed at most once, even when
        // collection fails.
        captured = false;
        var root = capturedRoot;
        capturedRoot = null;
        nodeCount = 0;
        members.clear();
        // A different stack size or last entry means the paint ran on another root, so the capture
        // is discarded.
        if (root == null || renderPass.field_60043.size() != capturedSize
                || renderPass.field_60043.get(capturedSize - 1) != root) return false;

        int i = 0;
        int end = -1;
        for (var node = root; node != null; node = node.field_60048, i++) {
            // Only elements and texts can be captured; anything else discards the capture.
            if (!isEmptyOrNull(node.field_60051)
                    || !isEmptyOrNull(node.field_60053)
                    || !isEmptyOrNull(node.field_60873)) {
                members.clear();
                return false;
            }
            if (node == renderPass.field_60044) end = i;
            // The per-node lists are created lazily and reused. size == i guarantees the new pair
            // lands at index i.
            if (nodeElements.size() == i) { nodeElements.add(new ArrayList<>()); nodeTexts.add(new ArrayList<>()); }
            copyInto(node.field_60050, nodeElements.get(i));
            copyInto(node.field_60052, nodeTexts.get(i));
            members.addAll(nodeElements.get(i));
            members.addAll(nodeTexts.get(i));
        }
        // Lists beyond the used nodes are emptied so they keep no members of an older, longer
        // capture.
        for (int j = i; j < nodeElements.size(); j++) { nodeElements.get(j).clear(); nodeTexts.get(j).clear(); }
        // If the current node isn't on the chain from the root, apply couldn't restore it, so the
        // capture is discarded.
        if (end < 0) {
            members.clear();
            return false;
        }
        nodeCount = i;
        endNode = end;
        replayBounds = renderPass.field_60455;
        styledTexts.clear();
        for (int j = 0, n = members.size(); j < n; j++)
            if (members.get(j) instanceof class_11247 t && hasStyledRuns(t)) styledTexts.add(t);
        fontGeneration = TextWidthCache.getGeneration();
        version++;
        unionBounds = unionBounds();
        replayable = checkOverlaps();
        // Every captured text starts with an empty element cache.
        textCaches.clear();
        for (int j = 0, n = members.size(); j < n; j++)
            if (members.get(j) instanceof class_11247 t) textCaches.put(t, new CachedElements());
        return true;
    }

    /**
     * Makes this replayer the current frame's replay.
     *
     * @see #wrapConsumer(class_11246, Consumer)
     */
    void makeActive() {
        pendingReplayer = this;
    }

    /**
     * Returns the text consumer to route texts through: the pending replayer's consumer
     * if there is one with cached texts, else {@code prepare} itself.
     */
    public static Consumer<class_11247> wrapConsumer(class_11246 renderPass, Consumer<class_11247> prepare) {
        TabListReplayer active = pendingReplayer;
        // The pending replayer is consumed even when prepare is returned, so a makeActive affects
        // only the next call.
        pendingReplayer = null;
        if (active == null || active.textCaches.isEmpty()) return prepare;
        active.replayConsumer.state = renderPass;
        active.replayConsumer.prepare = prepare;
        // Kept so release can drop the pass and consumer references after the frame.
        activeConsumer = active.replayConsumer;
        return active.replayConsumer;
    }

    /** Clears the active consumer's references. */
    public static void release() {
        ReplayConsumer active = activeConsumer;
        if (active != null) {
            active.state = null;
            active.prepare = null;
            activeConsumer = null;
        }
    }

    /** Whether any run of the text has a style for which {@code method_10987} holds. */
    private static boolean hasStyledRuns(class_11247 text) {
        boolean[] found = {false};
        // The visitor returns false to stop at the first styled run.
        text.field_60743.accept((i, style, cp) -> {if (style.method_10987()) {found[0] = true; return false; } return true; });
        return found[0];
    }

    void apply(class_11246 renderPass) {
        int generation = TextWidthCache.getGeneration();
        // A font generation change invalidates the prepared state of every text, not only the
        // styled ones.
        boolean fontChanged = generation != fontGeneration;
        fontGeneration = generation;
        if (fontChanged) version++;
        // Re-adds each captured node's members, pushing a new node for every node after the first.
        class_11246.class_11276 base = renderPass.field_60044;
        // Node 0's members go into the current node; for example, nodeCount 3 pushes two nodes.
        for (int i = 0; i < nodeCount; i++) {
            if (i > 0) renderPass.method_71067();
            var target = renderPass.field_60044;
            for (int j = 0, n = nodeElements.get(i).size(); j < n; j++)
                target.method_71079(nodeElements.get(i).get(j));
            for (int j = 0, n = nodeTexts.get(i).size(); j < n; j++) {
                var text = nodeTexts.get(i).get(j);
                // Styled texts, and all texts after a font change, are prepared again.
                if (fontChanged || isStyled(text)) {
                    // Nulling field_60751 also makes the text's cache miss in ReplayConsumer,
                    // because a non-null textKey can't match null.
                    text.field_60751 = null;
                    text.field_60752 = null;
                }
                target.method_71081(text);
            }
        }
        // Walking endNode steps from the node current before the pushes restores the captured
        // current node; endNode is always below nodeCount.
        var end = base;
        for (int i = 0; i < endNode; i++) end = end.field_60048;
        renderPass.field_60044 = end;
        renderPass.field_60455 = replayBounds;
    }

    private boolean isStyled(class_11247 text) {
        // Linear identity scan; equal but distinct texts don't count as styled.
        for (int i = 0, n = styledTexts.size(); i < n; i++)
            if (styledTexts.get(i) == text) return true;
        return false;
    }

    private static <T> void copyInto(@Nullable List<T> src, List<T> dst) {
        dst.clear();
        if (src != null) dst.addAll(src);
    }

    /**
     * Collects the elements that are not GUI compatible. If a later member overlaps one of
     * them, the list is cleared and false is returned.
     */
    boolean checkOverlaps() {
        cleanElements.clear();
        for (int n = 0; n < nodeCount; n++)
            for (int i = 0, m = nodeElements.get(n).size(); i < m; i++) {
                var element = nodeElements.get(n).get(i);
                // Only elements that aren't GUI compatible are checked for later overlaps.
                if (BlendCompatibility.isGuiCompatible(element.comp_4055())) continue;
                if (overlapsLater(n, i, element.comp_4274())) { cleanElements.clear(); return false; }
                cleanElements.add(element);
            }
        return true;
    }

    /** Whether a member after the given element overlaps `box`. */
    private boolean overlapsLater(int node, int idx, @Nullable class_8030 box) {
        // An element without bounds overlaps nothing.
        if (box == null) return false;
        class_8030 other;
        for (int n = node; n < nodeCount; n++) {
            for (int i = 0, m = nodeElements.get(n).size(); i < m; i++) {
                // In the element's own node, it and everything before it are skipped.
                if (n == node && i <= idx) continue;
                other = nodeElements.get(n).get(i).comp_4274();
                if (other != null && other.method_71524(box)) return true;
            }
            for (int i = 0, m = nodeTexts.get(n).size(); i < m; i++) {
                other = nodeTexts.get(n).get(i).comp_4274();
                // A text without bounds counts as overlapping.
                if (other == null || other.method_71524(box)) return true;
            }
        }
        return false;
    }

    List<class_11244> getCleanElements() {
        return cleanElements;
    }

    /** All member bounds merged, or {@code null} if no member has bounds. */
    private @Nullable class_8030 unionBounds() {
        // The sentinels stay crossed only when no member has bounds. For example, method_49620
        // values 2 and 0 and method_49621 values 12 and 4 give x0 0, x1 12 and a third argument of
        // 12.
        int x0 = Integer.MAX_VALUE, y0 = x0, x1 = Integer.MIN_VALUE, y1 = x1;
        for (int i = 0, n = members.size(); i < n; i++) {
            class_8030 b = members.get(i) instanceof class_11247 t ? t.comp_4274()
                    : ((class_11244) members.get(i)).comp_4274();
            if (b == null) continue;
            x0 = Math.min(x0, b.method_49620()); y0 = Math.min(y0, b.method_49618());
            x1 = Math.max(x1, b.method_49621()); y1 = Math.max(y1, b.method_49619());
        }
        return x0 > x1 ? null : new class_8030(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * textKey is the prepared object the cached elements were built from; null never matches.
     */
    static final class CachedElements {
        @Nullable Object textKey;
        final List<class_11244> elements = new ArrayList<>();
    }

    /**
     * The raw Consumer lets this be returned as a Consumer of class_11247. Any other argument
     * fails the cast in accept.
     */
    final class ReplayConsumer implements Consumer {
        @Nullable class_11246 state;
        @Nullable Consumer<class_11247> prepare;

        public void replayText(class_11247 text) {
            // Both fail when called before wrapConsumer set them or after release.
            var rp = Objects.requireNonNull(state);
            var delegate = Objects.requireNonNull(prepare);
            var cache = textCaches.get(text);
            // Unknown text paints normally
            if (cache == null) {
                delegate.accept(text);
                return;
            }
            // A hit needs the very same prepared object, so a re-prepared text always rebuilds its
            // elements.
            if (cache.textKey != null && cache.textKey == text.field_60751) {
                for (int i = 0, n = cache.elements.size(); i < n; i++) {
                    rp.method_71997(cache.elements.get(i));
                }
                return;
            }
            // Cache miss: prepare the text and keep the elements it added for next time.
            var node = rp.field_60044;
            // The size before preparing bounds the sublist to exactly the elements this text
            // added.
            int oldBgStart = sizeOf(node.field_60873);
            delegate.accept(text);
            cache.elements.clear();
            // If preparing moved the current node, the added elements can't be located, so nothing
            // is cached and the next call prepares again.
            if (rp.field_60044 == node && node.field_60873 != null) {
                cache.elements.addAll(node.field_60873.subList(oldBgStart, node.field_60873.size()));
                cache.textKey = text.field_60751;
            } else {
                cache.textKey = null;
            }
        }

        @Override
        public void accept(Object o) {
            replayText((class_11247) o);
        }
    }

    /**
     * Hashes the inputs the captured paint depends on: width, pose, header, footer and
     * the state of every listed player.
     */
    private static long computeHash(class_332 graphics, int screenWidth,
                                    @Nullable class_2561 header, @Nullable class_2561 footer) {
        // This is the 64-bit FNV-1a offset basis, the same value as fnvOffsetBasis.
        long h = 0xcbf29ce484222325L;
        h = fnvStep(h, screenWidth);
        var m = graphics.method_51448();
        h = fnvStep(h, Float.floatToIntBits(m.m00()));
        h = fnvStep(h, Float.floatToIntBits(m.m01()));
        h = fnvStep(h, Float.floatToIntBits(m.m10()));
        h = fnvStep(h, Float.floatToIntBits(m.m11()));
        h = fnvStep(h, Float.floatToIntBits(m.m20()));
        h = fnvStep(h, Float.floatToIntBits(m.m21()));
        // Identity hashes mean a new but equal object still changes the key and forces a
        // recapture.
        h = fnvStep(h, System.identityHashCode(graphics.field_44659.method_70863()));
        h = fnvStep(h, System.identityHashCode(header));
        h = fnvStep(h, System.identityHashCode(footer));
        var conn = class_310.method_1551().method_1562();
        // Without a connection no player state is hashed.
        if (conn == null) return h;
        var players = conn.method_45732();
        h = fnvStep(h, players.size());
        for (var pi : players) {
            h = fnvStep(h, System.identityHashCode(pi));
            h = fnvStep(h, System.identityHashCode(pi.method_2971()));
            h = fnvStep(h, pi.method_2959());
            h = fnvStep(h, pi.method_62154());
            h = fnvStep(h, pi.method_65195() ? 1 : 0);
            h = fnvStep(h, System.identityHashCode(pi.method_52810()));
            var gameMode = pi.method_2958();
            // -1 keeps a null game mode apart from every ordinal.
            h = fnvStep(h, gameMode == null ? -1 : gameMode.ordinal());
            var team = pi.method_2955();
            if (team != null) {
                h = fnvStep(h, System.identityHashCode(team));
                h = fnvStep(h, System.identityHashCode(team.method_1144()));
                h = fnvStep(h, System.identityHashCode(team.method_1136()));
                h = fnvStep(h, java.util.Objects.hashCode(team.method_1202()));
            }
            // For the listed names, the row also hashes whether class_1007.method_74936 holds for
            // the matching player in the level, and 0 when there is no level or player.
            if (isSpecialName(MinecraftAccess.getProfileName(pi.method_2966()))) {
                var level = class_310.method_1551().field_1687;
                var p = level == null ? null : level.method_18470(MinecraftAccess.getProfileId(pi.method_2966()));
                h = fnvStep(h, p != null && class_1007.method_74936(p) ? 1 : 0);
            }
        }
        return h;
    }

    /**
     * Names whose rows also hash the result of {@code class_1007.method_74936} for the player.
     */
    private static boolean isSpecialName(@Nullable String name) {
        return "Dinnerbone".equals(name) || "Grumm".equals(name);
    }

    // One FNV-1a step over a whole int.
    private static long fnvStep(long h, int v) {
        // A negative v is sign-extended to long before the XOR. The multiply wraps modulo 2^64.
        return (h ^ v) * fnvPrime;
    }

    private static final long fnvOffsetBasis = 0xcbf29ce484222325L;
    private static final long fnvPrime = 0x100000001b3L;

    /** Whether no captured element's texture view has been closed. */
    private boolean allTexturesOpen() {
        for (int i = 0, n = members.size(); i < n; i++) {
            var element = members.get(i);
            if (!(element instanceof class_11244 le)) continue;
            class_11231 v = le.comp_4056();
            // A null view counts as open.
            if (isViewClosed(v.comp_4052()) || isViewClosed(v.comp_4053()) || isViewClosed(v.comp_4054())) return false;
        }
        return true;
    }

    private static boolean isViewClosed(@Nullable GpuTextureView view) {
        return view !=null && view.isClosed();
    }

    /** Whether the current node is the last root, with no next node and nothing recorded. */
    private static boolean isSingleNodeRoot(class_11246 renderPass) {
        var root = renderPass.field_60043.get(renderPass.field_60043.size() - 1);
        // The current node must be the root with no next node and all five lists empty, so a
        // capture or replay starts from a blank root.
        return renderPass.field_60044 == root && root.field_60048 == null
                && isEmptyOrNull(root.field_60050) && isEmptyOrNull(root.field_60052)
                && isEmptyOrNull(root.field_60051) && isEmptyOrNull(root.field_60053)
                && isEmptyOrNull(root.field_60873);
    }

    private static boolean isEmptyOrNull(@Nullable List<?> members) {
        return members == null || members.isEmpty();
    }

    static int sizeOf(@Nullable List<?> members) {
        return members == null ? 0 : members.size();
    }

    /** Off when a foreign mixin is applied to the tab list; decided on the first check. */
    private static boolean isEnabled() {
        // The result is kept in a static field, so the mixin scan runs once per process.
        if (mixinCheckResult < 0) {
            mixinCheckResult = findForeignMixin() == null ? 1 : 0;
        }
        return mixinCheckResult == 1;
    }

    /**
     * Returns the first mixin applied to {@code class_355} whose package is not one of ours,
     * null if there is none, or {@code "unknown"} if the check failed.
     */
    private static @Nullable String findForeignMixin() {
        try {
            // ClassInfo looks classes up by internal name, with slashes.
            ClassInfo info = ClassInfo.forName(class_355.class.getName().replace('.', '/'));
            // No class info counts as no foreign mixin, so replay stays on.
            if (info == null) return null;
            for (IMixinInfo m : info.getAppliedMixins()) {
                String pkg = m.getConfig().getMixinPackage();
                if (pkg.startsWith("net.selvotro.") || pkg.startsWith("gg.wish.")) continue;
                logger.info("Tab list replay off: {} changes the tab list", m.getClassName());
                return m.getClassName();
            }
        } catch (RuntimeException e) {
            // Without an answer about the mixins the replay stays off.
            logger.error("Couldn't check the tab list's mixins; replay off", e);
            // A non-null result turns replay off, the same as a found mixin.
            return "unknown";
        }
        return null;
    }

}
