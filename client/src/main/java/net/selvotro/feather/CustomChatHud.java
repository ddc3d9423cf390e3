/*
 * Extends class_338 so that incoming chat lines reach the screen through a queue that is drained
 * on the render thread. Messages offered through method_58744 wait in pendingMessages. Each render
 * first drains them through the module's message processor into field_2061 and then draws the
 * ChatWidget. Every insertion goes through trimToLimit, which caps field_2061 at the module's
 * scrollback limit. Scrolling calls are passed to the widget's view model. close releases the
 * widget, the queue and the observable message source.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;

import org.jetbrains.annotations.NotNull;

public class CustomChatHud extends class_338 implements AutoCloseable {

    private final ChatWidget chatModel;
    private final CustomChatModule customChat;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Queue<class_303> pendingMessages = new ArrayDeque<>();

    public CustomChatHud(class_310 minecraft, ChatOptionsProperties optionsBridge, CustomChatModule customChat) {
        super(minecraft);
        this.customChat = customChat;
        // The widget gets trimToLimit as a callback, so it can make field_2061 obey the same cap
        // that this class enforces after each insertion.
        this.chatModel = new ChatWidget(
                optionsBridge,
                customChat,
                getObservableMessages(),
                this::trimToLimit
        );
    }

    @Override
    public void close() {
        // The widget is closed before the queue is cleared and the message source is closed.
        chatModel.close();
        pendingMessages.clear();
        disposables.dispose();
        ((ObservableMessageSource) this).dawn$closeMessageSource();
    }

    public void method_75804(
            @NotNull class_332 graphics,
            @NotNull class_327 font,
            int tickCount,
            int globalMouseX,
            int globalMouseY,
            boolean focused,
            boolean changeCursorOnInsertions
    ) {
        // Draining before rendering lets messages queued since the last frame show up in this same
        // frame.
        flushPendingMessages();
        chatModel.render(new ChatWidget.SubmitDesc(
                graphics,
                method_1810(),
                tickCount,
                focused
        ));
    }

    @Override
    public void method_58743(class_338.class_9477 state) {
        super.method_58743(state);
        // Trims after super has run, so any lines super added beyond the scrollback limit are
        // dropped straight away.
        trimToLimit();
    }

    public void method_1815(@NotNull class_303 message) {
        // Intentionally does nothing.
    }

    @Override
    public void method_1808(boolean clearSentHistory) {
        super.method_1808(clearSentHistory);
        // The queue is dropped only when super leaves field_2061 empty, so cleared chat is not
        // refilled by messages that were queued earlier.
        if (field_2061.isEmpty()) {
            pendingMessages.clear();
        }
    }

    public void method_1802(int linesScrolled) {
        chatModel.getMessages().scrollBy(linesScrolled);
    }

    public void method_1820() {
        chatModel.getMessages().resetScroll();
    }

    /**
     * Queues a message to be added on the next render. Calls from other threads are first moved
     * onto the main thread.
     *
     * @param message Message to add
     */
    public void method_58744(class_303 message) {
        if (!RenderTask.isRenderThread()) {
            // The call re-invokes this method through execute on the client instance, so only one
            // thread ever touches the ArrayDeque, which is not thread-safe.
            class_310.method_1551().execute(() -> this.method_58744(message));
            return;
        }
        pendingMessages.add(message);
    }

    /**
     * Drains the queue into {@code field_2061}, skipping messages the processor rejects; to be
     * called on the main thread.
     */
    public void flushPendingMessages() {
        class_303 message;
        while ((message = pendingMessages.poll()) != null) {
            // The processor sees the current list before the message is inserted. A false result
            // drops the message for good.
            if (!customChat.getMessageProcessor().handleIncoming(message, field_2061)) {
                continue;
            }
            // Newest messages go to the front, so trimming from the back removes the oldest. With
            // a limit of 100 and 100 lines stored, adding one gives 101 and removeLast drops the
            // oldest.
            field_2061.addFirst(message);
            trimToLimit();
        }
    }

    private void trimToLimit() {
        // The limit is read on every pass, so a changed setting applies at the next insertion. A
        // limit of 0 empties the list.
        while (field_2061.size() > customChat.getScrollbackLimit().get()) {
            field_2061.removeLast();
        }
    }

    public ChatViewModel getModel() {
        return chatModel.getMessages();
    }

    private ChildList<ChatMessage> getObservableMessages() {
        return ((ObservableMessageSource) this).feather$getObservableMessages();
    }
}
