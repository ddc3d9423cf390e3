/*
 * A timed on-screen notification with a title and a word-wrapped message. The constructors set a
 * 2000 ms lifespan and width 160, translate strings that begin with "wish.", and take the first
 * colour from the core module's mainColor. render passes the title, wrapped lines, colour and
 * Tween to NotificationRenderer.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

public class Toast {
   private static final TextureRegion STYLE = new TextureRegion(Textures.DAWN_WHOLE_TEXTURE, 110, 104, 54, 54, 56, 50);
   private static final float SCALE = 3.0F;
   protected long creationTime;
   protected long lifespan;
   protected String title;
   protected Lazy<List<class_5481>> lines;
   protected int width;
   protected Lazy<Integer> height;
   protected Color color;
   protected class_2561 message;
   @Nullable
   protected FlowNotifications.Kind kind;
   protected Tween animation;

   /**
    * Title and message strings starting with "wish." are translated; any other text is shown as
    * given.
    */
   public Toast(String title, String message) {
      this.lifespan = 2000L;
      this.width = 160;
      if (title.startsWith("wish.")) {
         title = TextUtils.translate(title);
      }

      if (message.startsWith("wish.")) {
         message = TextUtils.translate(message);
      }

      this.init(title, TextUtils.literal(message));
   }

   public Toast(String title, class_2561 message) {
      this.lifespan = 2000L;
      this.width = 160;
      this.init(title, message);
   }

   private void init(String title, class_2561 message) {
      this.title = title;
      this.message = message;
      this.lines = Lazy.of(() -> {
         // The wrap width is width divided by 0.7368421, so the default 160 gives 217.
         return TextUtils.wrapText(message, (int)((float)this.width / 0.7368421F));
      });
      this.height = Lazy.of(() -> {
         // Height scales the title row plus 14 per line by 0.7 and adds 2. Two lines give (23 +
         // 28) × 0.7 = 35.7, truncated to 35, plus 2 = 37.
         return (int)((23.0F + this.lines.get().size() * 14.0F) * 0.7F) + 2;
      });
      this.animation = new Tween();
      this.setColor(ModuleRegistry2.lazy(CoreModule.class).getValue().getConfig().mainColor);
   }

   public void render(GuiContext guiContext, int posX, int posY, long currentTime, long deltaTime) {
      NotificationRenderer.render(guiContext, this.animation, this.width, this.height.get(), TextSequence.ofText(this.title), this.lines.get().stream().map((line) -> {
         return TextSequence.fromSequence(line);
      }).collect(Collectors.toList()), this.color, posX, posY, currentTime, deltaTime);
   }

   public void startAnimation(long startTime) {
      // Starts a 250 ms run of the Tween from startTime, passing the identity function as the
      // easing.
      this.animation.reset(startTime, 250L, 0, progress -> progress, 1);
   }

   /**
    * Setters return this so they can be chained after construction, for example to override the
    * colour taken from the config.
    */
   public Toast setColor(Color color) {
      this.color = color;
      return this;
   }

   public Toast setLifespan(long lifespan) {
      this.lifespan = lifespan;
      return this;
   }

   public String getTitle() {
      return this.title;
   }

   public class_2561 getMessage() {
      return this.message;
   }

   public Color getColor() {
      return this.color;
   }

   @Nullable
   public FlowNotifications.Kind getKind() {
      return this.kind;
   }

   public Toast setKind(FlowNotifications.Kind flowKind) {
      this.kind = flowKind;
      return this;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height.get();
   }

   public long getLifespan() {
      return this.lifespan;
   }

   public long getCreationTime() {
      return this.creationTime;
   }

   /**
    * creationTime stays 0 until this is called, just as kind stays null until setKind.
    */
   public void setCreationTime(long creationTime) {
      this.creationTime = creationTime;
   }
}
