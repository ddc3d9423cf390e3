package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The notification layer shows one toast at a time; the others wait behind it and are counted.
 */
class NotificationLayerTest {

    private static FlowNotifications.Toast toast(String title) {
        return new FlowNotifications.Toast(FlowNotifications.Kind.MESSAGE, title, "body", null, null, 0L);
    }

    @Test
    void toastsShownWhileOneIsVisibleAreCountedAsWaiting() {
        NotificationLayer layer = new NotificationLayer();
        layer.show(toast("first"));
        layer.show(toast("second"));
        layer.show(toast("third"));

        assertEquals("first", layer.getCurrentToast().getTitle());
        assertEquals(2, layer.getToastCount());
    }
}
