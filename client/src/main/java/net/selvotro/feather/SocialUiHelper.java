package net.selvotro.feather;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers shared by the social screens (friends, chat, groups, toasts): markup, labels, faces,
 * presence styling, clicks and the timestamps the social API sends.
 */
public final class SocialUiHelper {

    private static final DateTimeFormatter TIME_24H = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);
    private static final DateTimeFormatter TIME_12H = DateTimeFormatter.ofPattern("h:mm a", Locale.ROOT);

    /** Receives the pointer position of a click, in screen coordinates. */
    @FunctionalInterface
    public interface PointerAction {
        void run(float x, float y);
    }

    private SocialUiHelper() {
    }

    /** A fresh instance of the template. */
    public static UiRoot parseMarkup(String id) {
        return UiLoader.loadTemplate(id).create();
    }

    /** Null shows as empty text. */
    public static void setTextValue(TextElement label, @Nullable String text) {
        label.setContent(TextSequence.of(text == null ? "" : text));
    }

    /** Runs the action on a left-button press, marking the press handled. */
    public static void onClick(InputEventNode node, Runnable action) {
        node.register(d -> d.add(node.observePointerPressed()
                .filter(event -> event.isLeftButton() && event.isPress())
                .subscribe(event -> {
                    event.setHandled(true);
                    action.run();
                })));
    }

    /** Runs the action on a right-button press with where it happened, for context menus. */
    public static void onClickAt(InputEventNode node, PointerAction action) {
        node.register(d -> d.add(node.observePointerPressed()
                .filter(event -> event.isRightButton() && event.isPress())
                .subscribe(event -> {
                    event.setHandled(true);
                    action.run(FlowEventProcessor.getAbsoluteX(event.getSource()) + event.getLocalX(),
                            FlowEventProcessor.getAbsoluteY(event.getSource()) + event.getLocalY());
                })));
    }

    /** Runs the action after the current event or layout pass, not inside it. */
    public static void runLater(SceneNode node, Runnable action) {
        node.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.POST_LAYOUT).scheduleDirect(action);
    }

    /** The Minecraft name, or the id when the card has none. */
    public static String cardDisplayName(@Nullable SocialModels.PlayerCard card) {
        if (card == null) {
            return "";
        }
        String name = card.getMinecraftName();
        return name == null || name.isBlank() ? card.getId() : name;
    }

    public static String faceUrl(String minecraftId) {
        return "https://api.example/skin/face/" + minecraftId.replace("-", "") + "?width=64";
    }

    /** Shows the player's face; without an id the image keeps what it has. */
    public static void loadFace(ImageElement image, @Nullable String minecraftId) {
        if (minecraftId != null && !minecraftId.isBlank()) {
            image.setSource(faceUrl(minecraftId));
        }
    }

    /** The style class of a presence status: its lower-case name, "offline" for none. */
    public static String statusClass(@Nullable Enum<?> status) {
        return status == null ? "offline" : status.name().toLowerCase(Locale.ROOT);
    }

    public static String statusMessageKey(@Nullable Enum<?> status) {
        return "social.status." + statusClass(status);
    }

    /** Gives the node the class of this status and drops those of the other statuses. */
    public static void setStatusStyle(SceneNode node, @Nullable Enum<?> status) {
        if (status == null) {
            return;
        }
        for (Enum<?> other : status.getDeclaringClass().getEnumConstants()) {
            UiFactory.setClassEnabled(node, statusClass(other), other == status);
        }
    }

    /** An ISO-8601 instant or epoch milliseconds, in the local zone; null when blank or malformed. */
    @Nullable
    public static ZonedDateTime parseTimestamp(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Instant.parse(value.trim()).atZone(ZoneId.systemDefault());
        } catch (DateTimeParseException e) {
            try {
                return Instant.ofEpochMilli(Long.parseLong(value.trim())).atZone(ZoneId.systemDefault());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }

    public static boolean isToday(ZonedDateTime date) {
        return date.toLocalDate().equals(LocalDate.now(date.getZone()));
    }

    public static String formatDate(ZonedDateTime date) {
        return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
    }

    /** "14:05" with the 24-hour clock, "2:05 PM" without. */
    public static String formatTime(ZonedDateTime date, boolean twentyFourHour) {
        return date.format(twentyFourHour ? TIME_24H : TIME_12H);
    }
}
