package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4590;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8104;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Drives a client-side podium: a 3x3 platform of fake block display entities rises from a start height to an end
 * height while the local player is held on top of it.
 */
public final class PodiumController {

    /** Half-width of the 3x3 platform, in blocks around its center. */
    private static final int unitOffset = 1;

    /**
     * Vertical clearance added above the platform's top when the player is carried, so they stand on the blocks instead
     * of overlapping them.
     */
    private static final double edgeMargin = 1.0;

    /** Scale of each fake block display. */
    private static final float blockScale = 0.999f;

    /**
     * Consecutive on-completion ticks that must confirm the server-side blocks are present before the client tears the
     * fake blocks down.
     */
    private static final int lockThreshold = 5;

    /**
     * Ticks past the end of the rise after which a returning podium despawns its fake blocks regardless.
     */
    private static final int exitGraceTicks = 20;

    /**
     * Fake entity ids, counted up from {@code -2_000_000_000} so they stay clear of real entity ids.
     */
    private static final AtomicInteger entityIdCounter = new AtomicInteger(Integer.MIN_VALUE + 147483648);

    /** The single in-progress podium, or {@code null} when idle. */
    private static Podium activePodium;

    private PodiumController() {

    }

    /**
     * Starts a podium from the server's {@link PodiumRisePayload}. Any podium already running is torn down first.
     */
    public static void start(PodiumRisePayload payload) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }

        // At most one podium can be alive.
        clearPodium();

        class_638 level = (class_638) player.method_73183();
        int centerX = payload.getCenterX();
        int centerZ = payload.getCenterZ();

        class_2680 blockState = BlockStateUtils.parseBlockState(payload.getBlockName());
        List<class_8113.class_8115> blocks = createBlocks(level, centerX, centerZ, payload.getStartY(), blockState);

        activePodium = new Podium(player,
            level,
            blocks,
            payload.getPodiumId(),
            centerX,
            centerZ,
            payload.getStartY(),
            payload.getEndY(),
            new AtomicBoolean(),
            new AtomicInteger(),
            player.field_6012,
            payload.getDurationTicks(),
            payload.getPlaySound());
    }

    /**
     * Tears the podium down if it is the one identified by {@code podiumId}.
     */
    public static void stopIfPodium(long podiumId) {
        Podium podium = activePodium;
        // A stop for a different id is ignored, so a late stop for an earlier podium cannot remove
        // a newer one.
        if (podium == null || podium.getPodiumId() != podiumId) {
            return;
        }
        clearPodium();
    }

    /**
     * Zeroes the player's vertical velocity while their podium is active. A podium that no longer matches the client is
     * torn down instead.
     */
    public static void lockPlayerMotion(class_310 client) {
        Podium podium = activePodium;
        if (!isPodiumActive(client, podium)) {
            if (podium != null) {
                clearPodium();
            }
            return;
        }

        class_746 player = podium.getPlayer();
        class_243 movement = player.method_18798();
        // Only vertical velocity is zeroed here; horizontal movement is left for the edge clamp in
        // updatePodium.
        player.method_18800(movement.field_1352, 0.0, movement.field_1350);
        player.method_24830(true);
        player.method_38785();
    }

    /** Whether {@code player} is the local player currently riding a podium. */
    public static boolean isOnPodium(class_746 player) {
        Podium podium = activePodium;
        // Reference comparison, true only for the exact player instance the podium was started
        // with.
        return podium != null && podium.getPlayer() == player;
    }

    /**
     * Advances the active podium by one client tick: lifts the blocks by the eased progress, keeps the player clamped
     * inside the block footprint and riding the platform top, and tears the podium down once the fake blocks are
     * replaced by the server's.
     */
    public static void updatePodium(class_310 client) {
        Podium podium = activePodium;
        if (podium == null) {
            return;
        }

        if (!isPodiumActive(client, podium)) {
            clearPodium();
            return;
        }

        class_746 player = podium.getPlayer();

        // Clamped at 0 so a tick count behind the start tick gives progress 0, not a negative
        // value.
        int completedTicks = Math.max(0, player.field_6012 - podium.getStartTick());
        // For example, 10 of 40 ticks gives 0.25; this is not capped, so past the end it exceeds
        // 1.
        double linearProgress = (double) completedTicks / podium.getDurationTicks();
        double easedProgress = Interpolation.easeProgress(linearProgress);
        double platformY = MathUtils.lerpDouble(easedProgress, podium.getPlatformY(), podium.getPlatformTopY());

        for (class_8113.class_8115 block : podium.getBlocks()) {
            // Blocks already removed are skipped rather than moved.
            if (block.method_31481()) {
                continue;
            }

            block.method_22862(); // Sync the previous position before moving.
            block.method_5814(
                block.method_23317(),
                platformY,
                block.method_23321());
        }

        // The footprint runs from centerX - 1 to centerX + 2, inset by half the player's width so
        // the hitbox stays over the blocks. With center 10 and width 0.6, x stays within 9.3 to
        // 11.7.
        double halfPlayerWidth = player.method_17681() * 0.5;
        double minimumX = podium.getCenterX() - unitOffset + halfPlayerWidth;
        double maximumX = podium.getCenterX() + unitOffset + 1.0 - halfPlayerWidth;
        double minimumZ = podium.getCenterZ() - unitOffset + halfPlayerWidth;
        double maximumZ = podium.getCenterZ() + unitOffset + 1.0 - halfPlayerWidth;
        double clampedX = MathUtils.clampDouble(player.method_23317(), minimumX, maximumX);
        double clampedZ = MathUtils.clampDouble(player.method_23321(), minimumZ, maximumZ);
        // Edge hits are recorded before the move so only the axes that were clamped lose their
        // velocity below.
        boolean hitXEdge = clampedX != player.method_23317();
        boolean hitZEdge = clampedZ != player.method_23321();

        // Stand on top of the platform.
        double followedPlatformY = platformY + 1;

        // The player is snapped to the platform every tick, overriding their own vertical
        // movement.
        player.method_5814(clampedX,
            followedPlatformY,
            clampedZ);

        // Strip horizontal velocity for axes that hit the edge.
        class_243 movement = player.method_18798();
        player.method_18800(hitXEdge ? 0.0 : movement.field_1352,
            0.0,
            hitZEdge ? 0.0 : movement.field_1350);

        player.method_24830(true);
        player.method_38785();

        if (completedTicks >= podium.getDurationTicks()) {
            // Once the duration is reached the player is pinned to the exact final top rather than
            // the eased height.
            player.method_5814(player.method_23317(),
                podium.getPlatformTopY() + 1,
                player.method_23321());
            player.method_24830(true);

            // Tell the server the podium arrived, once, when the channel is open.
            if (!podium.getCompletionSent().get()
                && ClientPacketSender.canSend(PodiumArrivalPayload.TYPE)) {
                // The compareAndSet limits the send to one per run; while the channel cannot send,
                // the attempt repeats every tick.
                if (podium.getCompletionSent().compareAndSet(false, true)) {
                    ClientPacketSender.send(new PodiumArrivalPayload(podium.getPodiumId()));
                }
            }

            // A podium that does not return stays up after finishing until a stop, a new start or
            // a stale check clears it.
            if (podium.isReturnOnFinish()) {
                // Returning: check every tick once the rise is over, with a grace period after which the fake blocks
                // are removed anyway.
                if (completedTicks >= podium.getDurationTicks() + exitGraceTicks) {
                    clearPodium();
                } else {
                    checkServerBlocks(podium);
                }
            }
        }
    }

    /**
     * Scales the display slightly down about its center and sets its display mode.
     */
    private static void configureBlock(class_8113.class_8115 block) {
        // The translation recentres the shrunk block in its cell: (1 - 0.999) / 2 = 0.0005 on each
        // side.
        float inset = (1.0f - blockScale) * 0.5f;
        block.method_48849(new class_4590(new Vector3f(inset, inset, inset),
            new Quaternionf(),
            new Vector3f(blockScale, blockScale, blockScale),
            new Quaternionf()));
        block.method_48846(class_8104.field_42264);
    }

    /**
     * Detects that the server's blocks have replaced the fake ones by reading the client world at the platform's final
     * height. {@code lockThreshold} consecutive confirmations are required before the client despawns the fake blocks.
     */
    private static void checkServerBlocks(Podium podium) {
        boolean allServerBlocksPresent = true;
        // The floor of the final height is the block row the server is expected to fill.
        int finalY = class_3532.method_15357(podium.getPlatformTopY());

        for (class_8113.class_8115 block : podium.getBlocks()) {
            class_2338 realPosition = new class_2338(class_3532.method_15357(block.method_23317()),
                finalY,
                class_3532.method_15357(block.method_23321()));
            if (podium.getLevel().method_8320(realPosition).method_51367()) {
                continue;
            }

            allServerBlocksPresent = false;
            break;
        }

        if (!allServerBlocksPresent) {
            // A single miss resets the count, so the confirmations must come on consecutive
            // checks.
            podium.getServerCheckCount().set(0);
            return;
        }

        if (podium.getServerCheckCount().incrementAndGet() < lockThreshold) {
            return;
        }

        clearPodium();
    }

    /** Whether {@code podium} still matches the live client, world, and player. Any mismatch means the podium is stale. */
    private static boolean isPodiumActive(class_310 client, Podium podium) {
        // Identity checks: a different player or level instance makes the podium stale.
        return podium != null
            && client.field_1724 == podium.getPlayer()
            && client.field_1687 == podium.getLevel()
            && podium.getPlayer().method_5805();
    }

    /** Creates and registers the 3x3 grid of fake block displays. */
    private static List<class_8113.class_8115> createBlocks(class_638 level,
                                                            int centerX,
                                                            int centerZ,
                                                            double platformY,
                                                            class_2680 blockState) {
        List<class_8113.class_8115> blocks = new ArrayList<>(3 * 3);

        for (int xOffset = -unitOffset; xOffset <= unitOffset; xOffset++) {
            for (int zOffset = -unitOffset; zOffset <= unitOffset; zOffset++) {
                class_8113.class_8115 block = new class_8113.class_8115(class_1299.field_42460, level);
                // Ids come from the shared counter, so no two fake blocks in this process ever
                // share an id.
                block.method_5838(PodiumController.entityIdCounter.getAndIncrement());

                block.method_48883(blockState);
                block.method_5875(true);

                configureBlock(block);

                block.method_5814(centerX + xOffset,
                    platformY,
                    centerZ + zOffset);

                block.method_22862(); // Sync the previous position to the spawn position.

                // The display is added only to the client world; it has no server counterpart.
                level.method_53875(block);

                blocks.add(block);
            }
        }

        // An immutable copy, so the block list cannot change while it is iterated each tick.
        return List.copyOf(blocks);
    }

    /** Removes every fake entity still in the world and clears the active podium. */
    private static void clearPodium() {
        Podium podium = activePodium;
        if (podium == null) {
            return;
        }

        for (class_8113.class_8115 block : podium.getBlocks()) {
            // Blocks already removed are skipped; the rest are removed from the level by id.
            if (!block.method_31481()) {
                podium.getLevel().method_2945(block.method_5628(), class_1297.class_5529.field_26999);
            }
        }

        // Cleared after the blocks are gone, which makes a second call a no-op.
        activePodium = null;
    }

    /**
     * State for one active podium.
     *
     * @param completionSent whether this podium already sent {@link PodiumArrivalPayload} for this run
     */
    record Podium(class_746 player,
                  class_638 level,
                  List<class_8113.class_8115> blocks,
                  long podiumId,
                  int centerX,
                  int centerZ,
                  double platformY,
                  double platformTopY,
                  AtomicBoolean completionSent,
                  AtomicInteger serverCheckCount,
                  int startTick,
                  int durationTicks,
                  boolean returnOnFinish) {

        public class_746 getPlayer() {
            return player;
        }

        public class_638 getLevel() {
            return level;
        }

        public List<class_8113.class_8115> getBlocks() {
            return blocks;
        }

        public long getPodiumId() {
            return podiumId;
        }

        public int getCenterX() {
            return centerX;
        }

        public int getCenterZ() {
            return centerZ;
        }

        public double getPlatformY() {
            return platformY;
        }

        public double getPlatformTopY() {
            return platformTopY;
        }

        public AtomicBoolean getCompletionSent() {
            return completionSent;
        }

        public AtomicInteger getServerCheckCount() {
            return serverCheckCount;
        }

        public int getStartTick() {
            return startTick;
        }

        public int getDurationTicks() {
            return durationTicks;
        }

        public boolean isReturnOnFinish() {
            return returnOnFinish;
        }
    }

}
