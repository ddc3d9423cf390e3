/*
 * Pure helpers for a day-streak view: which seven-day week to show, how each day stands against
 * the streak, and the first unsold store items up to a limit.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

final class StreakUtils {

    static final int DAYS_PER_WEEK = 7;

    enum DayStatus {
        CLAIMED,
        TODAY,
        NEXT,
        UPCOMING
    }

    private StreakUtils() {
    }

    /**
     * Returns the first day of the week holding the focus day, which is the next claimable day
     * when canClaim; e.g. streak 7 gives 8 if claimable and 1 if not.
     */
    static int getWeekStart(int currentStreak, boolean canClaim) {
        int focus = Math.max(1, canClaim ? currentStreak + 1 : currentStreak);
        return ((focus - 1) / DAYS_PER_WEEK) * DAYS_PER_WEEK + 1;
    }

    static DayStatus getDayStatus(int day, int currentStreak, boolean canClaim) {
        if (day <= currentStreak) {
            return DayStatus.CLAIMED;
        }
        if (day == currentStreak + 1) {
            return canClaim ? DayStatus.TODAY : DayStatus.NEXT;
        }
        return DayStatus.UPCOMING;
    }

    /**
     * Keeps list order and stops once max items are taken; a max of 0 yields an empty list, and a
     * negative max throws from the ArrayList constructor.
     */
    static List<ApiModels.StoreItem> filterAvailable(List<ApiModels.StoreItem> items, int max) {
        List<ApiModels.StoreItem> out = new ArrayList<>(max);
        for (ApiModels.StoreItem item : items) {
            if (out.size() == max) {
                break;
            }
            if (!item.isSoldOut()) {
                out.add(item);
            }
        }
        return out;
    }
}
