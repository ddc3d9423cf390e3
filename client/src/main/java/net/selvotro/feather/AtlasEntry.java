package net.selvotro.feather;

/**
 * 图集条目基类。
 * 封装条目的公共状态：分配信息、就绪状态、优先级、访问统计。
 * 提供统一的生命周期管理接口。
 *
 * <h3>线程安全性说明</h3>
 * <ul>
 *   <li><b>状态字段</b>（ready, needsUpdate）: 通过 synchronized 方法保护</li>
 *   <li><b>volatile 字段</b>（lastUpdateTime, priority, useCount）: volatile 修饰，最终一致性即可</li>
 *   <li><b>不可变字段</b>（slot, identityKey）: 构造后不可变，final 保证初始化安全</li>
 * </ul>
 *
 * <h3>设计原则</h3>
 * <ul>
 *   <li>状态变更原子性：相关状态修改通过同一锁保护</li>
 *   <li>读取一致性：状态读取方法也通过锁保证内存可见性</li>
 *   <li>性能优化：配置字段使用 volatile 避免锁开销</li>
 * </ul>
 *
 * @param <K> 标识键类型，用于缓存查找
 */
public abstract class AtlasEntry<K>   {
    /**
     * Failures in the constructor are logged here before the exception is thrown.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("AtlasEntry");

    /**
     * These are reference levels only. setPriority accepts any int.
     */
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_HIGH = 200;

    private final AtlasSlot slot;
    private final K identityKey;

    // 状态字段（ready 与 needsUpdate 通过 synchronized 方法保护，lastUpdateTime 为 volatile）
    private boolean ready = false;
    private boolean needsUpdate = true;
    private volatile long lastUpdateTime;

    // 配置字段（使用 volatile，最终一致性即可）
    private volatile int priority = PRIORITY_NORMAL;
    private volatile int useCount = 0;

    /**
     * 构造条目。
     *
     * @param slot 槽位信息
     * @param identityKey 标识键
     */
    protected AtlasEntry(AtlasSlot slot, K identityKey) {
        // Both arguments are checked before any field is assigned, so a rejected entry never
        // exists half-built.
        if (slot == null) {
            LOGGER.fail("slot cannot be null");
            throw new IllegalArgumentException("slot cannot be null");
        }
        if (identityKey == null) {
            LOGGER.fail("identityKey cannot be null");
            throw new IllegalArgumentException("identityKey cannot be null");
        }
        this.slot = slot;
        this.identityKey = identityKey;
        // Setting the timestamp at construction stops a new entry from counting as stale right
        // away. After this, only touch() moves it. markReady does not.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    // ==================== 槽位信息（委托给 AtlasSlot）====================

    public AtlasSlot getSlot() {
        return slot;
    }

    public int getPageIndex() {
        return slot.getPageIndex();
    }

    public int getSlotIndex() {
        return slot.getSlotIndex();
    }

    public float getU0() {
        return slot.getU0();
    }

    public float getV0() {
        return slot.getV0();
    }

    public float getU1() {
        return slot.getU1();
    }

    public float getV1() {
        return slot.getV1();
    }

    // ==================== 标识键 ====================

    public K getIdentityKey() {
        return identityKey;
    }

    // ==================== 就绪状态（通过 synchronized 保护）====================

    /**
     * 检查条目是否可用。
     *
     * <p>就绪状态下，常驻条目始终返回 true；
     * 其他条目则需要检查是否需要更新。
     *
     * @return 是否可用
     */
    public synchronized boolean isReady() {
        // 常驻条目始终返回就绪
        if (ready && isResident()) {
            return true;
        }
        return ready && !needsUpdate;
    }

    /**
     * 标记条目就绪。
     */
    public synchronized void markReady() {
        // Both flags change under the same lock, so isReady never sees ready without the matching
        // needsUpdate value.
        this.ready = true;
        this.needsUpdate = false;
    }

    /**
     * 标记条目需要更新。
     */
    public synchronized void markNeedsUpdate() {
        this.needsUpdate = true;
    }

    /**
     * 标记条目未就绪。
     */
    public synchronized void markNotReady() {
        // needsUpdate is also set, so that a later markReady is required before isReady returns
        // true again.
        this.ready = false;
        this.needsUpdate = true;
    }

    /**
     * 检查条目是否需要更新。
     *
     * @return 是否需要更新
     */
    public synchronized boolean needsUpdate() {
        return needsUpdate;
    }

    // ==================== 优先级管理 ====================

    /**
     * 获取优先级。
     * <p>使用 volatile 读取，最终一致性即可。</p>
     *
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级。
     * <p>使用 volatile 写入，最终一致性即可。</p>
     *
     * @param priority 优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    // ==================== 使用计数 ====================

    /**
     * 获取使用计数。
     * <p>使用 volatile 读取，最终一致性即可。</p>
     *
     * @return 使用计数
     */
    public int getUseCount() {
        return useCount;
    }

    /**
     * 增加使用计数。
     *
     * @return 新的计数值
     */
    public synchronized int incrementUseCount() {
        return ++useCount;
    }

    // ==================== 访问统计 ====================

    /**
     * 获取最后更新时间。
     * <p>使用 volatile 读取，最终一致性即可。</p>
     *
     * @return 最后更新时间戳（毫秒）
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 更新访问时间戳。
     * <p>使用 volatile 写入，最终一致性即可。</p>
     */
    public void touch() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    // ==================== 脏标志抽象（由子类实现）====================

    /**
     * 检查内容是否需要更新。
     *
     * @return 是否需要更新
     */
    public abstract boolean isDirty();

    /**
     * 检查是否为常驻条目。
     *
     * <p>常驻条目始终视为存活，不会被判定为失效。
     *
     * @return 是否为常驻条目
     */
    public abstract boolean isResident();

    // ==================== 存活状态（用于淘汰判断）====================

    /**
     * 检查条目是否存活。
     *
     * <p>存活条目不会被判定为失效。当前仅常驻条目视为存活。
     *
     * @return 是否存活
     */
    public boolean isLive() {
        // This is currently the same as isResident, so isStale skips resident entries.
        return isResident();
    }

    /**
     * 检查条目是否处于失效状态。
     *
     * @param staleTimeMs 失效时间阈值（毫秒）
     * @return 是否失效
     */
    public boolean isStale(long staleTimeMs) {
        // Live entries are never stale. Otherwise the age must be strictly greater than the
        // threshold. For example, lastUpdateTime 1000, now 6500 and staleTimeMs 5000 gives an age
        // of 5500, which is stale. An age of exactly 5000 is not.
        if (isLive()) {
            return false;
        }
        return System.currentTimeMillis() - lastUpdateTime > staleTimeMs;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
               "slot=" + slot +
               ", key=" + identityKey +
               ", ready=" + ready +
               ", needsUpdate=" + needsUpdate +
               ", priority=" + priority +
               '}';
    }
}
