/*
 * Records, for each texture, the first and last pass index that uses it, and in debug mode a name
 * for each pass index. recordPass fills the map as passes report textures. createPassScope hands
 * the map and name list to a RenderPassTextureTracker for a given pass, and clear resets both
 * before the next recording.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.Map;

public class PassResourceTracker implements ResourceConsumer {
    private static final NamedPreconditions logger = Assertions.assertThat(String.format("%sPassResourceTracker", "F"));
    /**
     * Read once when the class loads; when it is false, passNames is null and the name methods do
     * nothing.
     */
    public static final boolean trackingEnabled = FeatherFlags.isDebugMode();

    private final Map<TextureHandle, PassIndex> passIndexes = new Object2ObjectArrayMap<>();
    private final ArrayList<String> passNames = trackingEnabled ? new ArrayList<>() : null;

    public void clear() {
        this.passIndexes.clear();
        if (trackingEnabled && this.passNames != null) {
            this.passNames.clear();
        }
    }

    public void setPassName(final int index, final String name) {
        if (!trackingEnabled || this.passNames == null) {
            return;
        }
        logger.checkArgument(index >= 0, "Invalid pass index");
        // Pads with nulls so any index can be set: index 3 on an empty list adds four nulls, then
        // sets slot 3.
        while (index >= this.passNames.size()) {
            this.passNames.add(null);
        }
        this.passNames.set(index, name);
    }

    @Override
    public void recordPass(final int index, final TextureHandle texture) {
        // The first sighting stores first = last = index; later calls overwrite last with whatever
        // index arrives, so recording 2 then 5 gives 2..5, but recording 5 then 3 leaves last at
        // 3.
        final PassIndex passIndex = this.passIndexes.get(texture);
        if (passIndex == null) {
            this.passIndexes.put(texture, new PassIndex(index));
            return;
        }
        passIndex.setLastIndex(index);
    }

    public RenderPassTextureTracker createPassScope(final RenderGraphResourcePool pool, final int currentPass) {
        // Passes the tracker's own map and list objects rather than copies; passNames is null when
        // tracking is off.
        return new RenderPassTextureTracker(pool, this.passIndexes, this.passNames, currentPass);
    }

    public static class PassIndex {
        private final int firstIndex;
        private int lastIndex;

        public PassIndex(final int firstIndex) {
            this.firstIndex = firstIndex;
            this.lastIndex = firstIndex;
        }

        public void setLastIndex(final int lastIndex) {
            this.lastIndex = lastIndex;
        }

        public int getFirstIndex() {
            return this.firstIndex;
        }

        public int getLastIndex() {
            return this.lastIndex;
        }
    }
}
