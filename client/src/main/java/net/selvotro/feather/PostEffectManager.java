package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks which post-processing effects the server has activated for the
 * current session.
 */
@Singleton
public class PostEffectManager {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ServerPostEffects");

    /**
     * Maximum number of active effects; extra effects are dropped.
     */
    private static final int MAX_ACTIVE_EFFECTS = 8;

    /**
     * Upper bound on distinct effect ids tracked for the session. Once this
     * cap is hit, new ids are ignored until the session resets.
     */
    private static final int MAX_KNOWN_EFFECTS = 64;

    /**
     * Grows across updates and is emptied only by clear(); it bounds how many distinct ids one
     * session can introduce.
     */
    private final Set<class_2960> knownEffects = new HashSet<>();
    /**
     * The list is never mutated and is replaced whole, so a getActiveEffects reader always sees
     * one complete list.
     */
    private volatile List<class_2960> activeEffects = Collections.emptyList();
    private boolean limitWarned;

    public PostEffectManager() {
        // Session state resets on both join and leave.
        PlayerHandlerListener.joinEvent.subscribe((player, handler) -> clear());
        PlayerHandlerListener.leaveEvent.subscribe((player, handler) -> clear());
    }

    /**
     * Replaces the active post-effect set. The incoming list is truncated to
     * the enforced caps and deduped.
     */
    public void updateActiveEffects(@NotNull List<class_2960> effects) {
        // Initial capacity is capped because no more than MAX_ACTIVE_EFFECTS entries are ever
        // kept.
        List<class_2960> capped = new ArrayList<>(Math.min(effects.size(), MAX_ACTIVE_EFFECTS));
        for (class_2960 id : effects) {
            if (capped.size() >= MAX_ACTIVE_EFFECTS) {
                break;
            }
            // Repeats are skipped before the known-id check, so a duplicate never takes an active
            // slot.
            if (capped.contains(id)) {
                continue;
            }
            if (!this.knownEffects.contains(id)) {
                // Ids already known still pass once the cap is hit; only new ids are dropped.
                if (this.knownEffects.size() >= MAX_KNOWN_EFFECTS) {
                    // Warns once per session; clear() re-arms it.
                    if (!this.limitWarned) {
                        this.limitWarned = true;
                        LOGGER.warn("Server exceeded {} distinct post effects this session; ignoring new ids", MAX_KNOWN_EFFECTS);
                    }
                    // A dropped id takes no slot, so later ids in the list can still fill it.
                    continue;
                }
                this.knownEffects.add(id);
            }
            capped.add(id);
        }
        // Published unmodifiable so callers cannot change the active set behind this class.
        this.activeEffects = Collections.unmodifiableList(capped);
    }

    public void clear() {
        this.activeEffects = Collections.emptyList();
        this.knownEffects.clear();
        this.limitWarned = false;
    }

    /**
     * Removes a single effect from the active set. No-op if the effect is
     * not currently active.
     */
    public void removeActiveEffect(@NotNull class_2960 id) {
        // Read once so the check and the copy use the same list.
        List<class_2960> current = this.activeEffects;
        if (!current.contains(id)) {
            return;
        }
        // Copy-on-write: the published list is replaced, never edited; knownEffects is left
        // unchanged.
        List<class_2960> updated = new ArrayList<>(current);
        // Lists built by updateActiveEffects hold no duplicates, so removing the first match
        // removes the id entirely.
        updated.remove(id);
        this.activeEffects = Collections.unmodifiableList(updated);
    }

    @NotNull
    public List<class_2960> getActiveEffects() {
        return this.activeEffects;
    }

}
