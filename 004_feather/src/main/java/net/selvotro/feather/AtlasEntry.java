package net.selvotro.feather;

/**
 * A generic entry in a texture atlas.
 * <p>
 * This class represents a single entry in the texture atlas, holding the
 * slot it occupies in the atlas and a unique identifier which can be used
 * within the system implementing the atlas.
 *
 * @param <K> The type of the identifier used to store each entry.
 */
public abstract class AtlasEntry<K> {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("AtlasEntry");

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_HIGH = 200;

    private final AtlasSlot slot;
    private final K identityKey;
    /**
     * New entries start not ready and needing an upload.
     */
    private boolean ready = false;
    private boolean needsUpdate = true;
    private volatile long lastUpdated;
    private volatile int priority = PRIORITY_NORMAL;
    private volatile int accessCount = 0;

    /**
     * Creates a new entry.
     *
     * @param slot an identifier holding the position of this slot in the atlas
     * @param identityKey a unique identifier which can be used in the wider application to
     *                    reference what the texture is within this atlas
     */
    protected AtlasEntry(AtlasSlot slot, K identityKey) {
        // A null slot or key is logged, then rejected with IllegalArgumentException.
        if (slot == null) {
            LOGGER.log("slot cannot be null");
            throw new IllegalArgumentException("slot cannot be null");
        }

        if (identityKey == null) {
            LOGGER.log("identityKey cannot be null");
            throw new IllegalArgumentException("identityKey cannot be null");
        }

        this.slot = slot;
        this.identityKey = identityKey;
        // The age used by isExpired counts from construction until the first touch().
        this.lastUpdated = System.currentTimeMillis();
    }

    public AtlasSlot getSlot() {
        return this.slot;
    }

    public int getWidth() {
        return this.slot.getPage();
    }

    public int getHeight() {
        return this.slot.getSlot();
    }

    public float getU() {
        return this.slot.getU0();
    }

    public float getV() {
        return this.slot.getV0();
    }

    public float getTextureWidth() {
        return this.slot.getU1();
    }

    public float getTextureHeight() {
        return this.slot.getV1();
    }

    public K getIdentityKey() {
        return this.identityKey;
    }

    /**
     * Ready only after markLoaded(), and then either the subclass reports animated or no update has
     * been requested since.
     */
    public synchronized boolean isReady() {
        if (this.ready && this.isAnimated()) {
            return true;
        }

        return this.ready && !this.needsUpdate;
    }

    /**
     * Sets ready and clears the pending update together under the same lock.
     */
    public synchronized void markLoaded() {
        this.ready = true;
        this.needsUpdate = false;
    }

    /**
     * Marks this entry as needing a texture upload.
     */
    public synchronized void markNeedsUpdate() {
        this.needsUpdate = true;
    }

    /**
     * Returns to the initial state: not ready and awaiting an upload.
     */
    public synchronized void reset() {
        this.ready = false;
        this.needsUpdate = true;
    }

    public synchronized boolean isNeedsUpdate() {
        return this.needsUpdate;
    }

    /**
     * Priority is any int, and new entries start at PRIORITY_NORMAL (100), between LOW (0) and
     * HIGH (200).
     */
    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getAccessCount() {
        return this.accessCount;
    }

    /**
     * Returns the new count, for example 1 on the first call after construction.
     */
    public int incrementAccessCount() {
        return ++this.accessCount;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Restarts the age clock that isExpired measures.
     */
    public void touch() {
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Loads the texture of this entry into its atlas slot.
     */
    public abstract boolean load();

    public abstract boolean isAnimated();

    /**
     * isExpired goes through this method, so overriding it changes expiry without changing
     * isAnimated().
     */
    public boolean isLoadedCheck() {
        return this.isAnimated();
    }

    /**
     * Checks if this entry has expired.
     *
     * @param maxAgeMs maximum age in milliseconds before expiration
     * @return true if the entry has expired
     */
    public boolean isExpired(long maxAgeMs) {
        // Loaded entries never expire, whatever their age.
        if (this.isLoadedCheck()) {
            return false;
        }

        long age = System.currentTimeMillis() - this.lastUpdated;
        // The comparison is strict: with maxAgeMs 5000, an entry exactly 5000 ms old has not
        // expired.
        return age > maxAgeMs;
    }

    @Override
    public String toString() {
        // lastUpdated and accessCount are left out of the output.
        return this.getClass().getSimpleName() + "{" +
                "slot=" + this.slot +
                ", key=" + this.identityKey +
                ", ready=" + this.ready +
                ", needsUpdate=" + this.needsUpdate +
                ", priority=" + this.priority +
                '}';
    }
}
