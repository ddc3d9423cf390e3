/*
 * Holds one chat message's layout state: the text wrapped to the current width, line entries built
 * from it on demand, and observable values for scale, sender, hover state and an update counter.
 * updateWidth rewraps the text, resets the cached lines and bumps the counter. getLines builds
 * LineEntry objects lazily and marks that lines are wanted, so later rewraps rebuild them at once.
 * close disposes subscriptions and drops the wrapped text.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_640;

public class MessageEntry implements AutoCloseable {
   private final ChatMessage message;
   /**
    * Cached entries, empty until getLines runs; cleared on every rewrap and on close.
    */
   private final ChildList<LineEntry> lines = new ChildList<>();
   private final BooleanFlags avatarOptions;
   private final ObservedValue<Float> scale = ObservedValue.of(1.0F);
   private final ObservedValue<Optional<class_640>> senderInfo = ObservedValue.of(Optional.empty());
   private final ObservedValue<Boolean> hoverState = ObservedValue.of(false);
   private final ObservedValue<Integer> updateCounter = ObservedValue.of(0);
   private final CompositeDisposable disposables = new CompositeDisposable();
   private int lineCount;
   private final CustomChatModule owner;
   private List<TextSequence> wrappedLines = Collections.emptyList();
   private int wrapWidth;
   /**
    * Set by getLines and cleared by close; tells updateWidth to rebuild the lines right away.
    */
   private boolean linesRequested;

   public MessageEntry(ChatMessage message, BooleanFlags avatarOptions, CustomChatModule owner) {
      this.avatarOptions = avatarOptions;
      this.message = message;
      this.owner = owner;
   }

   @Override
   public void close() {
      this.disposables.dispose();
      this.lines.clear();
      this.wrappedLines = Collections.emptyList();
      this.linesRequested = false;
   }

   public void updateWidth(float width) {
      // A width of zero or less changes nothing, the counter included.
      if (!(width <= 0.0F)) {
         this.fetchSender(this.avatarOptions.getFlagOne().get());
         // Leave room for the sender's avatar when it is shown.
         int avatarWidth = !this.avatarOptions.getFlagOne().get() || !this.owner.getConfig().alignChat && !this.senderInfo.get().isPresent() ? 0 : 11;
         // For example, width 200.7 with an avatar floors to 200 minus 11, giving 189; the result
         // is never below 1.
         this.wrapWidth = Math.max(1, (int)Math.floor((double)width) - avatarWidth);
         this.wrappedLines = this.owner.getMessageProcessor().formatMessage(this.message).wrap(this.wrapWidth);
         this.lineCount = this.wrappedLines.size();
         this.lines.clear();
         // Lines are rebuilt at once only when a consumer has already asked for them; otherwise
         // the next getLines builds them.
         if (this.linesRequested) {
            this.getLines();
         }

         // Raising the counter lets watchers know the wrapped layout changed.
         this.updateCounter.set(this.updateCounter.get() + 1);
      }
   }

   /**
    * Builds entries only when the list is empty, so repeated calls return the same entries until
    * the next rewrap. Before any updateWidth the wrapped text is empty, so this returns an empty
    * list. Only the first line is flagged as such.
    */
   public ChildList<LineEntry> getLines() {
      this.linesRequested = true;
      if (this.lines.isEmpty()) {
         for (int index = 0; index < this.wrappedLines.size(); index++) {
            this.lines.add(new LineEntry(new ChatLine2(this.message, this.wrappedLines.get(index), index == 0, this.wrapWidth)));
         }
      }

      return this.lines;
   }

   public int getCreatedTick() {
      return this.message.getPriority();
   }

   public void updateAnimation(int tick, boolean focused) {
      // Focused chat keeps scale 1; otherwise the value comes from the age, the current tick minus
      // the message's priority.
      this.scale.set(focused ? 1.0F : FadingMessageQueue.alphaForAge(tick - this.message.getPriority()));
   }

   public CustomChatModule getOwner() {
      return this.owner;
   }

   /**
    * Looks up the sender only while the feature is on and no sender has been found yet. Only
    * ComponentText display names are parsed. A missing ChatSenderFinder or a null result leaves
    * the Optional empty, so the next call retries.
    */
   private void fetchSender(boolean featureEnabled) {
      if (featureEnabled) {
         if (!this.senderInfo.get().isPresent()) {
            TextSequence displayName = this.message.getDisplayName();
            if (displayName instanceof ComponentText) {
               ComponentText messageComponent = (ComponentText)displayName;
               ChatSenderFinder parser = GuiceServices.getInstance(ChatSenderFinder.class);
               if (parser != null) {
                  class_640 sender = parser.getSender(messageComponent.getComponent());
                  this.senderInfo.set(Optional.ofNullable(sender));
               }
            }
         }
      }
   }

   public int getLineCount() {
      return this.lineCount;
   }

   public boolean isMessage(ChatMessage message) {
      return this.message == message;
   }

   public ValueObservable<Integer> getUpdateCounter() {
      return this.updateCounter;
   }

   public ValueObservable<Optional<class_640>> getSenderInfo() {
      return this.senderInfo;
   }

   public ObservedValue<Boolean> getHoverState() {
      return this.hoverState;
   }

   public ValueObservable<Float> getScale() {
      return this.scale;
   }

   @Override
   public String toString() {
      return this.message.toString();
   }

   public ChatMessage getMessage() {
      return this.message;
   }

   public BooleanFlags getAvatarOptions() {
      return this.avatarOptions;
   }

}
