package wish.client.hud.smart;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds collision-free placements for a group of HUD elements:
 *
 * <ol>
 *   <li>First try to pack the whole group into rows and place it as one
 *       cluster, centered on the viewport as far as the free region closest
 *       to the center allows.</li>
 *   <li>Otherwise place the members one at a time: search each free region in
 *       rings around the viewport center, then scan the whole viewport, then
 *       scan again with a smaller gap.</li>
 *   <li>If no clean spot exists in the viewport, use the spot with the lowest
 *       overlap cost against the blockers and the active obstacles.</li>
 * </ol>
 *
 * Members placed one at a time must avoid the fixed obstacles AND the bounds
 * of the previously solved members.
 *
 * <p>Allocation discipline: all working collections — candidate regions, the
 * rect pool, row buffers — are pooled across operations and reset via
 * {@link #rectPoolUsed}/{@code .clear()} rather than reallocated, so repeated
 * solves do not allocate once the pools have grown.</p>
 */
public final class HudPositionSolver {

    private static double clamp(double value, double min, double max) {
        // When the range is inverted, min wins. Callers pass Math.max(min, max) as the upper bound
        // so a range collapsed within the 0.5px tolerance still yields a value.
        if (max < min) return min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * One member of a link group. {@code userX/userY} are the positions the
     * user is intending; {@code solvedX/solvedY} are written back by the
     * solver. {@code placedCleanly} reports whether the solver found a clean
     * (overlap-free) spot for this member.
     */
    public static final class GroupItem {
        public String id;
        public double userX;
        public double userY;
        public double width;
        public double height;
        public double solvedX;
        public double solvedY;
        public boolean placedCleanly;

        public void set(String id, double userX, double userY, double width, double height) {
            this.id = id;
            this.userX = userX;
            this.userY = userY;
            this.width = width;
            this.height = height;
            // Solved position starts at the user position, so an early return from solveGroup
            // leaves members where the user put them.
            this.solvedX = userX;
            this.solvedY = userY;
            this.placedCleanly = false;
        }
    }

    /**
     * Diagnostic report of the most recent solve.
     */
    public static final class SolveReport {
        public int cleanCount;
        public int totalCount;
        public boolean crowdedFallback;
    }

    /*
     * Scratch storage pooled inside the solver so a single instance can be
     * reused without allocating. These collections are cleared at the top of
     * each solveGroup; new allocations happen only when the pool grows past
     * its high-water mark.
     */

    /** Pooled rect storage backing the active obstacle list. */
    private final List<HudElementBounds> rectPool = new ArrayList<>(96);
    /** Number of rectPool slots used in the current solve. */
    private int rectPoolUsed;

    /** Free regions derived from the menu blockers. */
    private final List<HudElementBounds> candidateRegions = new ArrayList<>(12);

    /** Active obstacles (fixed obstacles + solved group members) for the current solve. */
    private final List<HudElementBounds> activeObstacles = new ArrayList<>(64);

    /** Reusable row buffers backing {@link #packIntoRows}. */
    private final List<List<GroupItem>> rowBuffer = new ArrayList<>(16);
    private final double[] rowWidthBuffer = new double[32];
    private final double[] rowHeightBuffer = new double[32];

    private final List<GroupItem> bestCandidateTrial = new ArrayList<>(32);

    /** Pull a pooled rect, growing the pool if needed. */
    private HudElementBounds allocRect(double x, double y, double width, double height) {
        if (rectPoolUsed < rectPool.size()) {
            HudElementBounds r = rectPool.get(rectPoolUsed++);
            r.set(x, y, width, height);
            return r;
        }
        HudElementBounds r = new HudElementBounds(x, y, width, height);
        rectPool.add(r);
        rectPoolUsed++;
        return r;
    }

    /**
     * Solve placement for one or more members. The whole group is first tried
     * as one packed cluster; if that fails, members are placed one by one.
     */
    public void solveGroup(List<GroupItem> items, List<HudElementBounds> fixedObstacles,
                           List<HudElementBounds> menuBlockers, HudElementBounds.ViewportMetrics metrics,
                           HudCollisionDetector detector, SolveReport report) {
        // The report is reset before the early return, so a skipped solve never carries counts
        // from an earlier solve.
        if (report != null) {
            report.crowdedFallback = false;
            report.cleanCount = 0;
            report.totalCount = items == null ? 0 : items.size();
        }
        if (items == null || items.isEmpty() || metrics == null || detector == null) {
            return;
        }

        // Reset rect pool for this solve.
        this.rectPoolUsed = 0;
        this.candidateRegions.clear();
        this.activeObstacles.clear();

        // Pre-fill obstacles with the fixed rects so members are routed around them.
        if (fixedObstacles != null) {
            int n = fixedObstacles.size();
            for (int i = 0; i < n; i++) {
                HudElementBounds b = fixedObstacles.get(i);
                if (b == null || b.isEmpty()) {
                    continue;
                }
                // Fixed obstacles are copied into pooled rects so solved members can be appended
                // without touching the caller's list.
                this.activeObstacles.add(allocRect(b.x, b.y, b.width, b.height));
            }
        }

        // Sort members top-to-bottom, then left-to-right.
        sortGroupItems(items);

        buildCandidateRegions(menuBlockers, metrics);
        double viewCenterX = metrics.screenWidth * 0.5D;
        double viewCenterY = metrics.screenHeight * 0.5D;
        double cluGap = 8D;

        int status = items.size();

        // 1. Collective centered cluster in the highest-priority region
        if (!candidateRegions.isEmpty()) {
            HudElementBounds collectiveRegion = candidateRegions.get(0); // Priority region
            // The cluster is only tried in the first region, the one nearest the viewport center
            // after sorting.
            if (tryCollectiveCenteredCluster(items, collectiveRegion, metrics, menuBlockers, detector, cluGap)) {
                if (report != null) {
                    report.cleanCount = status;
                    report.crowdedFallback = false;
                }
                return;
            }
        }

        for (int nLoop = 0; nLoop < status; ++nLoop) {
            GroupItem item = items.get(nLoop);

            // The cluster attempt may have written solvedX/solvedY and set placedCleanly = true on
            // the members it placed before a later member failed verification, so the flag is
            // cleared again here. Every path below overwrites solvedX/solvedY, so the stale
            // cluster position never survives.
            item.placedCleanly = false;

            // 2. Fallback Try 1) Fit inside the first region in priority order that takes the item
            int r = 0;
            int count = candidateRegions.size();
            while (r < count) {
                HudElementBounds region = candidateRegions.get(r);
                // The 0.5px slack absorbs rounding. Regions smaller than the item are skipped
                // without searching.
                if (region.width + 0.5D < item.width || region.height + 0.5D < item.height) {
                    ++r;
                    continue;
                }

                if (findBestSpotInRegion(item, region, viewCenterX, viewCenterY, metrics, menuBlockers, detector, cluGap)) {
                    item.placedCleanly = true;
                    break;
                }
                ++r;
            }

            // 3. Fallback Try 2) Clean fit anywhere in viewport, nearest to view center
            if (!item.placedCleanly) {
                if (scanViewportOutwardFromCenter(item, viewCenterX, viewCenterY, metrics, menuBlockers, detector, cluGap)) {
                    item.placedCleanly = true;
                }
            }

            // 4. Fallback Try 3) Same scan with a reduced gap
            if (!item.placedCleanly) {
                if (scanViewportOutwardFromCenter(item, viewCenterX, viewCenterY, metrics, menuBlockers, detector, 3D)) {
                    item.placedCleanly = true;
                }
            }

            // 5. Fallback Try 4) Minimum overlap optimization
            if (!item.placedCleanly) {
                // This always writes a position, even an overlapping one, and flags the solve as
                // crowded.
                findMinimumOverlapSpot(item, viewCenterX, viewCenterY, metrics, menuBlockers, detector);
                if (report != null) {
                    report.crowdedFallback = true;
                }
            } else {
                if (report != null) {
                    ++report.cleanCount;
                }
            }

            // The solved rect is added whether the placement was clean or not, so every later
            // member is routed around every earlier one. Sorting by user position therefore
            // decides who gets the spots nearest the center.
            activeObstacles.add(allocRect(item.solvedX, item.solvedY, item.width, item.height));
        }
    }

    /* =========================================================
     * Collective Snapping
     * ========================================================= */

    /**
     * Arranges the list of items into a bounded group (multi-row shelf packing if needed)
     * and places it as close to the viewport center as the specified region allows.
     */
    private boolean tryCollectiveCenteredCluster(List<GroupItem> items, HudElementBounds zone,
                                                 HudElementBounds.ViewportMetrics metrics,
                                                 List<HudElementBounds> blockers,
                                                 HudCollisionDetector detector,
                                                 double gap) {
        int n = items.size();
        double maxItemWidth = 0D;
        double totalWidth = 0D;
        double totalArea = 0D;
        for (int i = 0; i < n; i++) {
            GroupItem item = items.get(i);
            if (item.width > maxItemWidth) maxItemWidth = item.width;
            totalWidth += item.width;
            totalArea += item.width * item.height;
        }

        // If any single item is wider than the zone, we can't fit the whole cluster in this zone
        if (maxItemWidth > zone.width + 0.5D) {
            return false;
        }

        double centerX = metrics.screenWidth * 0.5D;
        double centerY = metrics.screenHeight * 0.5D;

        // Target square width
        double squareWidth = Math.sqrt(totalArea * 2.4D) + gap * 2D;
        double bestContentWidth = Math.min(zone.width, Math.max(maxItemWidth, squareWidth));

        // Widths are tried in order: one single row first (three 100-wide items with gap 8 give
        // 316), then the squarish width, then 1.35 times that, then the full zone. The first width
        // whose layout verifies wins.
        double[] testWidths = {
                Math.min(zone.width, totalWidth + Math.max(0, n - 1) * gap),
                bestContentWidth,
                Math.min(zone.width, bestContentWidth * 1.35D),
                zone.width
        };

        for (int t = 0; t < testWidths.length; t++) {
            // Using at least maxItemWidth guarantees the widest item fits a row on its own.
            int rowCount = packIntoRows(items, Math.max(maxItemWidth, testWidths[t]), gap);
            if (rowCount <= 0) continue;

            double totalH = 0D;
            double clusterW = 0D;
            for (int r = 0; r < rowCount; r++) {
                totalH += rowHeightBuffer[r];
                if (r > 0) totalH += gap;
                if (rowWidthBuffer[r] > clusterW) clusterW = rowWidthBuffer[r];
            }

            if (totalH > zone.height + 0.5D || clusterW > zone.width + 0.5D) continue;

            double minX = Math.max(metrics.margin, zone.x);
            double maxX = Math.min(metrics.screenWidth - metrics.margin - clusterW, zone.right() - clusterW);
            double minY = Math.max(metrics.margin, zone.y);
            double maxY = Math.min(metrics.screenHeight - metrics.margin - totalH, zone.bottom() - totalH);

            if (maxX < minX - 0.5D || maxY < minY - 0.5D) continue;

            // The cluster is centered on the viewport center, then pulled into the allowed range
            // of top-left positions.
            double targetX = clamp(centerX - clusterW * 0.5D, minX, Math.max(minX, maxX));
            double targetY = clamp(centerY - totalH * 0.5D, minY, Math.max(minY, maxY));

            if (placeAndVerifyCluster(rowCount, targetX, targetY, clusterW, metrics, blockers, detector, gap)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shelf packing layout into {@link #rowBuffer} and {@link #rowWidthBuffer}.
     * Returns the number of rows, or -1 if the row buffers would overflow.
     */
    private int packIntoRows(List<GroupItem> items, double targetWidth, double gap) {
        int n = items.size();
        int currentRow = 0;
        ensureRowSlot(0);
        rowBuffer.get(0).clear();
        double currentRowWidth = 0D;
        double currentRowHeight = 0D;

        for (int i = 0; i < n; i++) {
            GroupItem item = items.get(i);
            List<GroupItem> row = rowBuffer.get(currentRow);
            double neededWidth = row.isEmpty() ? item.width : (currentRowWidth + gap + item.width);

            // A row always takes its first item, even if that item alone exceeds targetWidth.
            if (!row.isEmpty() && neededWidth > targetWidth + 0.5D) {
                // The row buffers hold 32 rows. The check runs before advancing so currentRow
                // never goes past index 31, and -1 means the layout did not fit.
                if (currentRow >= rowWidthBuffer.length - 1) {
                    return -1;
                }
                rowWidthBuffer[currentRow] = currentRowWidth;
                rowHeightBuffer[currentRow] = currentRowHeight;
                currentRow++;
                ensureRowSlot(currentRow);

                row = rowBuffer.get(currentRow);
                row.clear();
                currentRowWidth = item.width;
                currentRowHeight = item.height;
                row.add(item);
            } else {
                row.add(item);
                currentRowWidth = neededWidth;
                if (item.height > currentRowHeight) currentRowHeight = item.height;
            }
        }

        // The last open row is only recorded here, after the loop.
        rowWidthBuffer[currentRow] = currentRowWidth;
        rowHeightBuffer[currentRow] = currentRowHeight;
        return currentRow + 1;
    }

    private void ensureRowSlot(int slot) {
        while (rowBuffer.size() <= slot) rowBuffer.add(new ArrayList<>(16));
    }

    private boolean placeAndVerifyCluster(int rowCount, double startX, double startY, double clusterWidth,
                                          HudElementBounds.ViewportMetrics metrics,
                                          List<HudElementBounds> blockers,
                                          HudCollisionDetector detector,
                                          double gap) {
        double currentY = startY;
        for (int r = 0; r < rowCount; r++) {
            List<GroupItem> row = rowBuffer.get(r);
            double rowWidth = rowWidthBuffer[r];
            double rowHeight = rowHeightBuffer[r];

            // Each row is centered inside the cluster width. For example, a 120-wide row in a
            // 200-wide cluster starts 40px in.
            double itemX = startX + (clusterWidth - rowWidth) * 0.5D;

            int m = row.size();
            for (int j = 0; j < m; j++) {
                GroupItem item = row.get(j);
                double finalX = metrics.clampX(itemX, item.width);
                double finalY = metrics.clampY(currentY + (rowHeight - item.height) * 0.5D, item.height);

                // At this point activeObstacles holds only the fixed obstacles, so cluster members
                // are tested against those and the blockers, not against each other. Their spacing
                // from one another comes from the row layout alone.
                if (!detector.isSpotFree(finalX, finalY, item.width, item.height, metrics, blockers, activeObstacles, gap)) {
                    return false;
                }

                item.solvedX = finalX;
                item.solvedY = finalY;
                item.placedCleanly = true;
                // Advances from the unclamped x, so a clamp on one item does not shift its row
                // neighbours.
                itemX += item.width + gap;
            }
            currentY += rowHeight + gap;
        }
        return true;
    }

    /* =========================================================
     * Helpers / Scans
     * ========================================================= */

    private boolean findBestSpotInRegion(GroupItem item, HudElementBounds region, double centerX, double centerY,
                                         HudElementBounds.ViewportMetrics metrics,
                                         List<HudElementBounds> blockers,
                                         HudCollisionDetector detector,
                                         double gap) {
        double absMinX = Math.max(metrics.margin, region.x);
        double absMaxX = Math.min(metrics.screenWidth - metrics.margin - item.width, region.right() - item.width);
        double absMinY = Math.max(metrics.margin, region.y);
        double absMaxY = Math.min(metrics.screenHeight - metrics.margin - item.height, region.bottom() - item.height);

        if (absMaxX < absMinX - 0.5D || absMaxY < absMinY - 0.5D) {
            return false;
        }

        double baseX = clamp(centerX - item.width * 0.5D, absMinX, Math.max(absMinX, absMaxX));
        double baseY = clamp(centerY - item.height * 0.5D, absMinY, Math.max(absMinY, absMaxY));

        // Try exact centered first
        if (detector.isSpotFree(baseX, baseY, item.width, item.height, metrics, blockers, activeObstacles, gap)) {
            item.solvedX = baseX;
            item.solvedY = baseY;
            return true;
        }

        // Step sizes stay between 12 and 40 px horizontally and 12 and 32 px vertically. A 30-wide
        // item with gap 8 steps 38px, and a 100-wide one steps 40px.
        double stepX = Math.max(12D, Math.min(item.width + gap, 40D));
        double stepY = Math.max(12D, Math.min(item.height + gap, 32D));
        double bestX = 0D;
        double bestY = 0D;
        boolean found = false;
        double bestDist = Double.MAX_VALUE;

        // Rings grow outward one step at a time, and the search stops at the first ring that has
        // any free spot. The nearest spot within that ring wins, so a nearer spot in a later ring
        // is never seen. Beyond 18 rings the region is given up.
        for (int ring = 1; ring <= 18; ring++) {
            for (int dy = -ring; dy <= ring; dy++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    // Only cells on the ring's border are visited. For ring 2 that is the 16 cells
                    // with |dx| == 2 or |dy| == 2, out of 25.
                    if (Math.abs(dx) != ring && Math.abs(dy) != ring) continue;

                    // Clamping folds off-region cells onto the region edge, so one spot can be
                    // tested more than once.
                    double x = clamp(baseX + dx * stepX, absMinX, Math.max(absMinX, absMaxX));
                    double y = clamp(baseY + dy * stepY, absMinY, Math.max(absMinY, absMaxY));

                    // Must be inside this region
                    if (x < region.x - 0.5D || x + item.width > region.right() + 0.5D ||
                            y < region.y - 0.5D || y + item.height > region.bottom() + 0.5D) {
                        continue;
                    }

                    if (!detector.isSpotFree(x, y, item.width, item.height, metrics, blockers, activeObstacles, gap)) {
                        continue;
                    }

                    // Distance is measured from the item center to the viewport center, not to the
                    // region center.
                    double dist = Math.hypot(x + item.width * 0.5D - centerX, y + item.height * 0.5D - centerY);
                    if (dist < bestDist) {
                        bestDist = dist;
                        bestX = x;
                        bestY = y;
                        found = true;
                    }
                }
            }
            if (found) {
                item.solvedX = bestX;
                item.solvedY = bestY;
                return true;
            }
        }
        return false;
    }

    private boolean scanViewportOutwardFromCenter(GroupItem item, double centerX, double centerY,
                                                  HudElementBounds.ViewportMetrics metrics,
                                                  List<HudElementBounds> blockers,
                                                  HudCollisionDetector detector,
                                                  double gap) {
        // Steps stay between 4 and 14 px (12 px vertically). A 40-wide item steps 14px at gap 8
        // and 11.5px at gap 3.
        double scanStepX = Math.max(4D, Math.min(item.width * 0.25D + gap * 0.5D, 14D));
        double scanStepY = Math.max(4D, Math.min(item.height * 0.25D + gap * 0.5D, 12D));

        double bestX = 0D;
        double bestY = 0D;
        boolean found = false;
        double bestDist = Double.MAX_VALUE;

        // If the item is larger than the viewport minus margins, the range collapses to the
        // margin.
        double maxAbsX = Math.max(metrics.margin, metrics.screenWidth - metrics.margin - item.width);
        double maxAbsY = Math.max(metrics.margin, metrics.screenHeight - metrics.margin - item.height);

        // The whole grid is scanned, with no early exit. The 0.5px slack lets a step just past the
        // edge be pulled back onto it.
        for (double y = metrics.margin; y <= maxAbsY + 0.5D; y += scanStepY) {
            double clampedY = Math.min(y, maxAbsY);
            for (double x = metrics.margin; x <= maxAbsX + 0.5D; x += scanStepX) {
                double clampedX = Math.min(x, maxAbsX);

                if (!detector.isSpotFree(clampedX, clampedY, item.width, item.height, metrics, blockers, activeObstacles, gap)) {
                    continue;
                }

                double dist = Math.hypot(clampedX + item.width * 0.5D - centerX, clampedY + item.height * 0.5D - centerY);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestX = clampedX;
                    bestY = clampedY;
                    found = true;
                }
            }
        }

        if (found) {
            item.solvedX = bestX;
            item.solvedY = bestY;
            return true;
        }
        return false;
    }

    private void findMinimumOverlapSpot(GroupItem item, double centerX, double centerY,
                                        HudElementBounds.ViewportMetrics metrics,
                                        List<HudElementBounds> blockers,
                                        HudCollisionDetector detector) {
        double maxAbsX = Math.max(metrics.margin, metrics.screenWidth - metrics.margin - item.width);
        double maxAbsY = Math.max(metrics.margin, metrics.screenHeight - metrics.margin - item.height);

        // This gives roughly 17 columns by 15 rows, with steps never under 12px. A 640px range
        // gives a 40px step.
        double stepX = Math.max(12D, (maxAbsX - metrics.margin) / 16D);
        double stepY = Math.max(12D, (maxAbsY - metrics.margin) / 14D);

        double bestCost = Double.MAX_VALUE;
        // The loops always sample at least one point, so this centered default is kept only if no
        // sample scores below Double.MAX_VALUE.
        double bestX = metrics.clampX(centerX - item.width * 0.5D, item.width);
        double bestY = metrics.clampY(centerY - item.height * 0.5D, item.height);

        for (double y = metrics.margin; y <= maxAbsY + 0.5D; y += stepY) {
            double clampedY = Math.min(y, maxAbsY);
            for (double x = metrics.margin; x <= maxAbsX + 0.5D; x += stepX) {
                double clampedX = Math.min(x, maxAbsX);
                double cost = detector.computeOverlapCost(clampedX, clampedY, item.width, item.height,
                        blockers, activeObstacles,
                        centerX, centerY);

                // On ties the earlier, upper-left sample is kept.
                if (cost < bestCost) {
                    bestCost = cost;
                    bestX = clampedX;
                    bestY = clampedY;
                }
            }
        }

        item.solvedX = bestX;
        item.solvedY = bestY;
    }

    /* =========================================================
     * Candidate Region Deductions
     * ========================================================= */

    private void buildCandidateRegions(List<HudElementBounds> blockers, HudElementBounds.ViewportMetrics metrics) {
        double margin = metrics.margin;
        // Math.max keeps the sizes at 0 rather than negative when the margins exceed the screen.
        double validWidth = Math.max(0D, metrics.screenWidth - 2.0D * margin);
        double validHeight = Math.max(0D, metrics.screenHeight - 2.0D * margin);

        if (blockers == null || blockers.isEmpty()) {
            candidateRegions.add(allocRect(margin, margin, validWidth, validHeight));
            return;
        }

        // 1. Calculate bounds of occupied menus
        double menuMostMinX = Double.MAX_VALUE;
        double menuMostMinY = Double.MAX_VALUE;
        double menuMostMaxX = -Double.MAX_VALUE;
        double menuMostMaxY = -Double.MAX_VALUE;
        boolean hasBlockades = false;

        int rows = blockers.size();
        for (int r = 0; r < rows; r++) {
            HudElementBounds b = blockers.get(r);
            if (b == null || b.isEmpty()) continue;
            hasBlockades = true;
            if (b.x < menuMostMinX) menuMostMinX = b.x;
            if (b.y < menuMostMinY) menuMostMinY = b.y;
            if (b.right() > menuMostMaxX) menuMostMaxX = b.right();
            if (b.bottom() > menuMostMaxY) menuMostMaxY = b.bottom();
        }

        if (!hasBlockades) {
            candidateRegions.add(allocRect(margin, margin, validWidth, validHeight));
            return;
        }

        // 2. Extract free-space bounding strips separated by a margin gap (4px)
        double gap = 4D;
        // Strips may overlap one another near corners. A negative or thin width or height is
        // dropped by addIfNonEmpty.
        addIfNonEmpty(margin, menuMostMaxY + gap, validWidth, metrics.screenHeight - margin - (menuMostMaxY + gap)); // Bottom
        addIfNonEmpty(margin, margin, validWidth, menuMostMinY - gap - margin); // Top
        addIfNonEmpty(menuMostMaxX + gap, margin, metrics.screenWidth - margin - (menuMostMaxX + gap), validHeight); // Right
        addIfNonEmpty(margin, margin, menuMostMinX - gap - margin, validHeight); // Left

        // 3. Add full-width horizontal strips between vertically separated menus
        if (blockers.size() > 1) {
            int size = blockers.size();
            for (int i1 = 0; i1 < size; i1++) {
                HudElementBounds bi = blockers.get(i1);
                if (bi == null || bi.isEmpty()) continue;
                for (int i2 = 0; i2 < size; i2++) {
                    if (i1 == i2) continue;
                    HudElementBounds bj = blockers.get(i2);
                    if (bj == null || bj.isEmpty()) continue;

                    // j starts below i: consider the horizontal strip between them
                    if (bj.y > bi.bottom() + gap * 2D) {
                        double cy = bi.bottom() + gap;
                        double ch = bj.y - gap - cy;
                        if (bj.y - gap > cy + 12D) {
                            // Check that the strip does not collide with any menu
                            if (!overlapsAnyMenu(margin, cy, validWidth, ch, blockers)) {
                                addIfNonEmpty(margin, cy, validWidth, ch);
                            }
                        }
                    }
                }
            }
        }

        // 4. Sort zones by distance to the viewport center
        double centerX = metrics.screenWidth * 0.5D;
        double centerY = metrics.screenHeight * 0.5D;

        int count = candidateRegions.size();
        // This is an O(n²) pairwise swap sort over a few regions. The 4px tolerance makes the
        // comparison non-transitive, so the final order can depend on insertion order: bottom,
        // top, right, left, then the strips between menus. A region containing the center has
        // distance 0.
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                HudElementBounds ri = candidateRegions.get(i);
                HudElementBounds rj = candidateRegions.get(j);

                double di = distToCenter(ri, centerX, centerY);
                double dj = distToCenter(rj, centerX, centerY);

                // Swap if region j is significantly closer, or if distances match but j is larger
                if (dj + 4D < di || (Math.abs(di - dj) <= 4D && rj.area() > ri.area())) {
                    candidateRegions.set(i, rj);
                    candidateRegions.set(j, ri);
                }
            }
        }
    }

    private boolean overlapsAnyMenu(double x, double y, double width, double height, List<HudElementBounds> blockers) {
        for (int i = 0, size = blockers.size(); i < size; i++) {
            HudElementBounds b = blockers.get(i);
            if (b != null && b.overlaps(x, y, width, height, 0D)) {
                return true;
            }
        }
        return false;
    }

    private void addIfNonEmpty(double x, double y, double width, double height) {
        // Regions under 8px in either dimension, including negative sizes, are dropped.
        if (width >= 8D && height >= 8D) {
            candidateRegions.add(allocRect(x, y, width, height));
        }
    }

    private static double distToCenter(HudElementBounds rect, double centerX, double centerY) {
        double minX = rect.x;
        double maxX = rect.right();
        double minY = rect.y;
        double maxY = rect.bottom();

        // This is the distance from the center to the nearest point of the rect, or 0 when the
        // center lies inside it.
        double dx = clamp(centerX, minX, maxX) - centerX;
        double dy = clamp(centerY, minY, maxY) - centerY;
        return Math.hypot(dx, dy);
    }

    /**
     * This is a stable, in-place insertion sort: lower userY first, then lower userX, with 0.5px
     * tolerance. Ids break exact ties, so ids must be non-null whenever two positions coincide.
     */
    private static void sortGroupItems(List<GroupItem> items) {
        for (int i = 1, size = items.size(); i < size; i++) {
            GroupItem item = items.get(i);
            int j = i - 1;
            while (j >= 0) {
                GroupItem other = items.get(j);
                boolean shouldMove = other.userY > item.userY + 0.5D;
                if (!shouldMove && Math.abs(other.userY - item.userY) <= 0.5D) {
                    shouldMove = other.userX > item.userX + 0.5D;
                }
                if (!shouldMove && Math.abs(other.userY - item.userY) <= 0.5D && Math.abs(other.userX - item.userX) <= 0.5D) {
                    shouldMove = other.id.compareTo(item.id) > 0;
                }
                if (!shouldMove) {
                    break;
                }
                items.set(j + 1, other);
                j--;
            }
            items.set(j + 1, item);
        }
    }

}
