/*
 * Drives a rotating featured panel for one loaded collection item. setLoadedItem stores the item
 * and arms two deadlines; each tick, given the time and whether the view has focus, refreshes a
 * countdown string and steps a slide index through the item's first three slugs. The slug,
 * has-items and name observables derive from the stored item and emit only on change. When the
 * countdown reaches zero and the item reports its start reached, cycleCompleted emits. Before
 * setLoadedItem both deadlines sit at Long.MAX_VALUE, so tick does nothing.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.selvotro.feather.Cosmetic.CosmeticType;
import net.selvotro.feather.ApiModels.CollectionItem;

import org.jetbrains.annotations.Nullable;

public class FeaturedRotation {

    static final long ROTATION_INTERVAL_MS = 3500;
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    private static final int MAX_VISIBLE_SLUGS = 3;
    private static final String EMPTY_TEXT = "";
    private static final String THUMBNAIL_QUERY = "?width=330&height=330";

    private final ObservedValue<Optional<CollectionItem>> currentItem = new ObservedValue<>(Optional.empty());
    private final ObservedValue<String> countdownText = new ObservedValue<>(EMPTY_TEXT);
    private final ObservedValue<Integer> slideIndex = new ObservedValue<>(0);
    private final Observable<Boolean> hasItems;
    private final Observable<String> itemName;
    private final Observable<List<String>> visibleSlugs;
    private final PublishSubject<Boolean> cycleCompleted = PublishSubject.create();

    private final WishMenuData dataSource;
    private final CosmeticsHandler cosmetics;
    private final CachedDataService contentSource;

    /**
     * Both deadlines use Long.MAX_VALUE for "nothing scheduled" and Long.MIN_VALUE for "run on the
     * next focused tick, the first after a load".
     */
    private long nextCountdownUpdate = Long.MAX_VALUE;
    private long nextSlideChange = Long.MAX_VALUE;
    private int slideCount;
    private boolean cycleCompleteSent;

    public FeaturedRotation(WishMenuData data, CachedDataService content, CosmeticsHandler cosmetics) {
        this.dataSource = data;
        this.contentSource = content;
        this.cosmetics = cosmetics;
        // Slugs are cut to the first three before comparison, so swapping in an item with the same
        // first three emits nothing; an empty Optional maps to an empty list.
        this.visibleSlugs = currentItem.observeValue()
                .map(item -> item.map(it -> limitSlugs(it.getItemSlugs())).orElse(Collections.emptyList()))
                .distinctUntilChanged();
        // Built on the trimmed slug list, so an item that has a name but no slugs still counts as
        // having no items.
        this.hasItems = visibleSlugs.map(slugs -> !slugs.isEmpty()).distinctUntilChanged();
        this.itemName = currentItem.observeValue()
                .map(item -> item.map(CollectionItem::getName).orElse(EMPTY_TEXT))
                .distinctUntilChanged();
    }

    public Observable<Integer> observeSlideIndex() {
        return slideIndex.observeValue();
    }

    public Observable<String> observeCountdownText() {
        return countdownText.observeValue();
    }

    Single<Optional<CollectionItem>> fetchCurrentItem() {
        return Single.fromCompletionStage(contentSource.getCollections());
    }

    Observable<Boolean> observeCycleCompleted() {
        // Each subscriber gets TRUE at once, then one TRUE per completed countdown.
        return cycleCompleted.startWithItem(Boolean.TRUE);
    }

    void setLoadedItem(Optional<CollectionItem> loaded) {
        currentItem.set(loaded);
        // Uses the same three-slug cut as visibleSlugs, so the slide index range matches the
        // visible list.
        slideCount = loaded.map(item -> limitSlugs(item.getItemSlugs()).size()).orElse(0);
        slideIndex.set(0);
        // Long.MIN_VALUE makes the next focused tick refresh the countdown and start rotation at
        // once, whatever the clock reads.
        nextCountdownUpdate = Long.MIN_VALUE;
        nextSlideChange = Long.MIN_VALUE;
        cycleCompleteSent = false;
    }

    void tick(long nowMillis, boolean focused) {
        if (!focused) {
            // While unfocused, a pending slide change, including the post-load sentinel, is pushed
            // a full interval past now, so rotation pauses instead of catching up; the countdown
            // is left untouched.
            if (nextSlideChange != Long.MAX_VALUE) {
                nextSlideChange = nowMillis + ROTATION_INTERVAL_MS;
            }
            return;
        }

        if (nowMillis >= nextCountdownUpdate) {
            long remaining = currentItem.get()
                    .map(item -> item.millisUntilTarget(nowMillis)).orElse(0L);
            countdownText.set(formatRemaining(remaining));
            // Zero remaining time yields Long.MAX_VALUE, which stops countdown refreshes until the
            // next setLoadedItem.
            long wait = nextTickDelay(remaining);
            nextCountdownUpdate = wait == Long.MAX_VALUE ? Long.MAX_VALUE : nowMillis + wait;
            // Fires once per loaded item. With no item, isStartReached is never consulted, so nothing
            // fires.
            if (remaining == 0 && !cycleCompleteSent
                    && currentItem.get().map(item -> item.isStartReached(nowMillis)).orElse(false)) {
                cycleCompleteSent = true;
                cycleCompleted.onNext(Boolean.TRUE);
            }
        }

        if (nowMillis >= nextSlideChange) {
            // The first pass after a load only schedules, so index 0 stays up for a full interval.
            if (nextSlideChange != Long.MIN_VALUE) {
                // Math.max keeps the modulo off zero; with three slides the index goes 0, 1, 2, 0
                // every 3500 ms.
                slideIndex.set((slideIndex.get() + 1) % Math.max(1, slideCount));
            }
            // With zero or one slide nothing rotates, so no further slide deadline is set.
            nextSlideChange = slideCount > 1 ? nowMillis + ROTATION_INTERVAL_MS : Long.MAX_VALUE;
        }
    }

    public void refresh() {
        dataSource.openHomeScreen();
    }

    private static List<String> limitSlugs(List<String> slugs) {
        return slugs.size() > MAX_VISIBLE_SLUGS ? slugs.subList(0, MAX_VISIBLE_SLUGS) : slugs;
    }

    /**
     * Shows the two or three largest units: 90,061,000 ms is 90,061 s, or 1 day, 1 hour, 1 minute,
     * giving "1d 1h 1m"; 90,500 ms gives "1m 30s"; zero or less gives the empty string.
     */
    public static String formatRemaining(long remainingMs) {
        if (remainingMs <= 0) return EMPTY_TEXT;

        long totalSeconds = remainingMs / MILLIS_PER_SECOND;
        long days = totalSeconds / (60 * 60 * 24);
        long hours = (totalSeconds % (60 * 60 * 24)) / (60 * 60);
        long minutes = (totalSeconds % (60 * 60)) / 60;
        long seconds = totalSeconds % 60;

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        }

        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }

        return minutes + "m " + seconds + "s";
    }

    public static long nextTickDelay(long remainingMs) {
        if (remainingMs <= 0) return Long.MAX_VALUE;

        long unit = remainingMs >= MILLIS_PER_HOUR ? MILLIS_PER_MINUTE : MILLIS_PER_SECOND;
        // Waits just past the next unit boundary: 90,500 ms left gives 500 + 1 = 501 ms, so the
        // next refresh sees 89,999 ms and shows "1m 29s"; at an hour or more the unit is a minute,
        // so 3,725,000 ms gives 5,001 ms and then "1h 1m".
        return remainingMs % unit + 1;
    }

    @Nullable
    String thumbnailUrlFor(String slug) {
        return buildThumbnailUrl(cosmetics, slug);
    }

    @Nullable
    public static String buildThumbnailUrl(CosmeticsHandler cosmetics, String slug) {
        Cosmetic cosmetic = cosmetics.getCosmetic(slug);
        // Slugs the handler does not know, and cosmetics whose icon type is TRIM, get null rather
        // than an address.
        if (cosmetic == null || cosmetic.getIcon() == CosmeticType.TRIM) {
            return null;
        }

        return "https://store.example/ingame-store/thumbnail/" + slug + THUMBNAIL_QUERY;
    }

    public Observable<Boolean> observeHasItems() {
        return hasItems;
    }

    public Observable<String> observeItemName() {
        return itemName;
    }

    public Observable<List<String>> observeSlugs() {
        return visibleSlugs;
    }
}
