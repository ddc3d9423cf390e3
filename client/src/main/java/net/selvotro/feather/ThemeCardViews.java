/*
 * Builds theme card views that share one ThemeThumbnails engine per controller. createController
 * wires that engine to a fetch chain (fetchAccount, then sendRequest with the draft's document)
 * and to an executor that runs tasks through the client cast to class_1255. Each created card asks
 * for its thumbnail after layout. setCards marks the engine ready, then requests each card's
 * version through a CardLoader that unsubscribes itself on delivery. applyPreset and loadPresets
 * fetch from the GameConnection, and loadPresets delivers on the client thread. close releases the
 * engine.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_1255;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

/**
 * Builds theme card views and loads their thumbnails through a shared
 * {@link ThemeThumbnails} engine.
 */
public final class ThemeCardViews {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThemeCardViews");

    /** Card size. */
    public static final float CARD_WIDTH = 162;
    /**
     * 162 by 91 gives a ratio of about 1.78, close to 16:9.
     */
    public static final float CARD_HEIGHT = 91;

    private ThemeCardViews() {
    }

    /**
     * Owns the thumbnail engine behind a set of cards.
     */
    public static final class CardViewController implements AutoCloseable {

        /**
         * Shared by every card this controller creates; close closes it for all of them.
         */
        private final ThemeThumbnails thumbnails;

        CardViewController(ThemeThumbnails thumbnails) {
            this.thumbnails = thumbnails;
        }

        /** Builds one card and schedules loading its thumbnail after layout. */
        public Box createCard(ThemeCard card) {
            ThemeThumbnailView thumbnail = new ThemeThumbnailView(
                    thumbnails, card.getRef(), card.getVersion(), card.getSwatches());
            UiLoader.loadSheet("wish:ui/themes/themes.css").apply(thumbnail);
            // requestLoad runs only after a layout pass, on the view's property scheduler, and the
            // scheduled handle is added inside the view's register callback.
            thumbnail.register(d -> d.add(thumbnail.getScheduler(
                    ChangeKind.PROPERTY,
                    SubmitTiming.POST_LAYOUT)
                    .scheduleDirect(thumbnail::requestLoad)));
            return thumbnail;
        }

        public void clear() {
            // Marks the engine ready without removing or reloading any card.
            thumbnails.markReady();
        }

        public void setCards(List<ThemeCard> cards) {
            // Marked ready before any request is made.
            thumbnails.markReady();
            for (ThemeCard card : cards) {
                // No local reference is kept; each loader is passed to the engine's request and
                // removes itself once its look arrives.
                new CardLoader(thumbnails, card.getRef()).loadVersion(card.getVersion());
            }
        }

        /**
         * Requests one card's thumbnail and unsubscribes once it is delivered.
         */
        static final class CardLoader implements Consumer {

            private final ThemeThumbnails thumbnails;
            private final String ref;

            CardLoader(ThemeThumbnails thumbnails, String ref) {
                this.thumbnails = thumbnails;
                this.ref = ref;
            }

            void loadVersion(long version) {
                thumbnails.request(ref, version, this);
            }

            public void onLoaded(ThemeThumbnails.Look look) {
                // Unsubscribes on the first delivery, so each loader handles at most one look.
                thumbnails.unsubscribe(ref, this);
            }

            @Override
            public void accept(Object o) {
                onLoaded((ThemeThumbnails.Look)o);
            }
        }

        @Override
        public void close() {
            thumbnails.close();
        }
    }

    /** Builds a controller whose thumbnails are fetched through the given service. */
    public static CardViewController createController(GameConnection service) {
        class_310 minecraft = class_310.method_1551();
        // Each ref is fetched with fetchAccount, then the draft's document is sent with
        // sendRequest; the engine's tasks run through the client executor.
        return new CardViewController(new ThemeThumbnails(
                ref -> service.fetchAccount(ref).thenCompose(
                        draft -> service.sendRequest(draft.getDocument())),
                GuiceServices.getInstance(ThemeService2.class),
                ((class_1255)(Object)minecraft)::execute));
    }

    /** Fetches a preset and submits it to the theme runtime. */
    public static CompletableFuture<Void> applyPreset(GameConnection service,
                                                      String ref) {
        ThemeRuntime runtime = GuiceServices.getInstance(ThemeRuntime.class);
        // Fetches the "own" media for the ref and submits it with the CUSTOMIZER source. Failures
        // are not caught here and reach the caller through the returned future.
        return service.fetchMedia("own", ref)
                .thenAccept(envelope -> runtime.submit(
                        envelope, ThemeRuntime.ThemeSource.CUSTOMIZER));
    }

    /**
     * A theme shelf: its cards and the ref of the applied preset.
     */
    public static final class Presets {
        private final List<ThemeCard> cards;
        private final String appliedRef;

        public Presets(List<ThemeCard> cards, String appliedRef) {
            this.cards = cards;
            this.appliedRef = appliedRef;
        }

        public List<ThemeCard> cards() {
            return cards;
        }

        public String appliedRef() {
            return appliedRef;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Presets other)) {
                return false;
            }
            Object thisCards = cards();
            Object otherCards = other.cards();
            if (thisCards == null ? otherCards != null : !thisCards.equals(otherCards)) {
                return false;
            }
            Object thisAppliedRef = appliedRef();
            Object otherAppliedRef = other.appliedRef();
            if (thisAppliedRef == null ? otherAppliedRef != null : !thisAppliedRef.equals(otherAppliedRef)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object cardsValue = cards();
            // Primes with 59 and uses 43 for null. Example: both fields null gives 1*59+43 = 102,
            // then 102*59+43 = 6061.
            result = result * PRIME + (cardsValue == null ? 43 : cardsValue.hashCode());
            Object appliedRefValue = appliedRef();
            result = result * PRIME + (appliedRefValue == null ? 43 : appliedRefValue.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ThemeCardViews.Presets(cards=" + cards() + ", appliedRef=" + appliedRef() + ")";
        }
    }

    /**
     * Loads the theme shelf asynchronously and delivers it on the client thread.
     */
    public static void loadPresets(GameConnection service, Consumer<Presets> onShelf) {
        class_310 minecraft = class_310.method_1551();
        // The shelf is delivered through minecraft.execute, so onShelf runs on the client thread.
        // On failure the error is logged and onShelf is never called.
        service.fetchProfile()
                .thenAccept(shelf -> minecraft.execute(() -> onShelf.accept(
                        new Presets(shelf.getPresets(), shelf.getGameRef()))))
                .exceptionally(error -> {
                    LOGGER.warn("Theme shelf unavailable for a card list", error);
                    return null;
                });
    }
}
