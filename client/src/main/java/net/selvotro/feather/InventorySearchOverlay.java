/*
 * Adds an item search box at the bottom centre of class_465 screens, with matching suggestions
 * drawn above it and a highlight over slots whose item name contains the typed text. initialize()
 * builds the box once and registers listeners for slot drawing, key and character input, mouse
 * buttons, overlay drawing and screen opening. Each listener first checks isEnabled3(), and every
 * one but the slot listener also checks that a class_465 screen is open. They share the box, the
 * filtered name list, the selection index, the scroll offset and two flags, and updateFilter()
 * rebuilds the list whenever the text changes.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_7923;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Unique;

public class InventorySearchOverlay extends AbstractFeatherModule {
   private static final Logger LOG = LoggerFactory2.createAllLevelLogger("InventorySearch");
   private static final int OVERLAY_COLOR = -805306368;
   private static final int SEARCH_BOX_HEIGHT = 12;
   /**
    * Created in initialize() before any listener is registered, so the listeners use it without a
    * null check.
    */
   @Unique
   private class_342 searchBox;
   /**
    * Lowercased names of every registered item, filled once by populateItems() and sorted shortest
    * first.
    */
   protected final List<String> allItems = new ArrayList();
   /**
    * Names from allItems that start with the current filter; selectedIndex and offset both index
    * into this list.
    */
   protected final List<String> filteredItems = new ArrayList();
   /**
    * Index in filteredItems of the first suggestion row drawn; moveSelection() keeps it one below
    * the selection.
    */
   protected int offset = 0;
   protected int selectedIndex = 0;
   /**
    * Set only when focus came from a click on the box; key 256 unfocuses the box and is consumed
    * only then, so when autoSelectSearch gave the focus that key passes on.
    */
   private boolean mouseFocused = false;
   /**
    * Suggestions are drawn only while this is set and method_25370() is true; typing, the
    * selection keys and a click on the box set it, while a click elsewhere or opening a screen
    * clears it.
    */
   private boolean suggestionsVisible = false;
   protected final MinecraftGuiRenderManager renderManager;

   @Inject
   InventorySearchOverlay(class_310 minecraft, TaskScheduler scheduler, MinecraftGuiRenderManager renderManager) {
      super(minecraft, scheduler);
      this.renderManager = renderManager;
   }

   /**
    * Returns at once when names are already loaded, so a second initialize() adds no duplicates.
    */
   private void populateItems() {
      if (!this.allItems.isEmpty()) {
         return;
      }

      List<String> items = (List) class_7923.field_41178.method_10220().map((item) -> getItemName(item).toLowerCase()).collect(Collectors.toList());
      this.allItems.addAll(items);
      // Orders by length, then alphabetically: "dirt" and "sand" (4 letters) come before "stick"
      // (5), and "dirt" comes before "sand".
      this.allItems.sort((name1, name2) -> {
         if (name1.length() != name2.length()) {
            return name1.length() - name2.length();
         } else {
            return name1.compareTo(name2);
         }
      });
      // An empty filter copies allItems whole, so every name starts out listed.
      updateFilter("");
   }

   @Override
   public void initialize() {
      this.populateItems();
      // Created at 0,0; the overlay callback moves it to the bottom centre every frame before
      // drawing.
      this.searchBox = new class_342(this.minecraft.field_1772, 0, 0, 98, 12, TextUtils.literal("Search items"));
      this.searchBox.field_22763 = true;
      this.searchBox.field_22764 = true;
      this.searchBox.method_1888(true);
      // Adds a 16 by 16 highlight over each matching slot; every path returns false, so drawing
      // the slot itself is never cancelled.
      SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.register((menu, part, context) -> {
         if (!this.isEnabled3()) {
            return false;
         } else if (!(part instanceof InterfaceSlot)) {
            return false;
         } else {
            InterfaceSlot slot = (InterfaceSlot) part;
            class_1799 itemStack = (class_1799) slot.getItemInterface();
            if (itemStack == null) {
               return false;
            } else {
               String search = this.searchBox.method_1882().toLowerCase();
               if (search.isEmpty()) {
                  return false;
               } else if (!itemStack.method_7954().getString().toLowerCase().contains(search)) {
                  return false;
               } else {
                  this.submitRect((float) slot.getX(), (float) slot.getY(), 16.0F, 16.0F, this.getShader().searchHighlightColor.getChromaRgb(), context);
                  return false;
               }
            }
         }
      });
      // Returning true consumes the key. In order: key 256 unfocuses a click-focused box; events
      // with action 0 are consumed only while method_25370() is true; keys 257 and 258 copy the
      // selected suggestion into the box; 265 and 264 move the selection; any other key goes to
      // the box and refilters when the box reports a change.
      InputEvents.cancelableKeyEvents.register((key, scanCode, action, mods) -> {
         if (!this.isEnabled3()) {
            return false;
         } else if (!((Object) MinecraftHelper.getCurrentScreen() instanceof class_465)) {
            return false;
         } else if (key == 256 && this.searchBox.method_25370()) {
            if (!this.mouseFocused) {
               return false;
            } else {
               this.searchBox.method_25365(false);
               return true;
            }
         } else if (action == 0) {
            return this.searchBox.method_25370();
         } else if (key != 257 && key != 258) {
            if (key == 265) {
               this.suggestionsVisible = true;
               // Key 265 steps forward and 264 steps back through filteredItems; neither branch
               // checks method_25370(), so both keys are consumed on any class_465 screen.
               this.moveSelection(1);
               return true;
            } else if (key == 264) {
               this.suggestionsVisible = true;
               this.moveSelection(-1);
               return true;
            } else {
               boolean update = this.searchBox.method_25404(new class_11908(key, scanCode, mods));
               if (update) {
                  this.suggestionsVisible = true;
                  this.updateFilter(this.searchBox.method_1882());
               }

               // While method_25370() is true, every other key is consumed, even one the box did
               // not use.
               return this.searchBox.method_25370();
            }
         } else {
            if (!this.searchBox.method_25370()) {
               return false;
            }
            this.suggestionsVisible = true;
            // When selectedIndex is past the end, as with no matches, the key is still consumed
            // but the text stays as typed.
            if (this.selectedIndex >= this.filteredItems.size()) {
               return true;
            } else {
               this.searchBox.method_1852(this.filteredItems.get(this.selectedIndex));
               return true;
            }
         }
      });
      // Character input goes to the box; the event is consumed only when the box accepts it, and
      // only then is the list refiltered.
      InputEvents.charEvents.register((key, keyCode) -> {
         if (!this.isEnabled3()) {
            return false;
         } else if (!((Object) MinecraftHelper.getCurrentScreen() instanceof class_465)) {
            return false;
         } else if (keyCode == 256 && this.searchBox.method_25370()) {
            if (!this.mouseFocused) {
               return false;
            } else {
               this.searchBox.method_25365(false);
               return true;
            }
         } else {
            boolean update = this.searchBox.method_25400(new class_11905(key, keyCode));
            if (update) {
               this.updateFilter(this.searchBox.method_1882());
               this.suggestionsVisible = true;
            }

            return update;
         }
      });
      // Only button 0 is handled. Action 1 over the box focuses it and forwards the click; other
      // actions over it go to method_25406; a click anywhere outside unfocuses the box and hides
      // suggestions.
      InputEvents.mouseEvents.register((button, action, mods) -> {
         if (!this.isEnabled3()) {
            return;
         } else if (!((Object) MinecraftHelper.getCurrentScreen() instanceof class_465)) {
            return;
         } else if (button != 0) {
            return;
         }

         double mouseX = MouseHelper.getMouseX();
         double mouseY = MouseHelper.getMouseY();
         boolean isOver = this.isMouseOverSearchBox(mouseX, mouseY);

         if (isOver) {
            if (action == 1) {
               this.searchBox.method_25365(true);
               class_11909 mouseEvent = new class_11909(mouseX, mouseY, new class_11910(0, 0));
               this.searchBox.method_25402(mouseEvent, false);
               this.mouseFocused = true;
               this.suggestionsVisible = true;
            } else {
               this.searchBox.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
            }
         } else {
            this.searchBox.method_25365(false);
            this.mouseFocused = false;
            this.suggestionsVisible = false;
         }
      });
      ScreenRenderListener.beforeOverlay.register((screen, matrixStack) -> {
         if (!this.isEnabled3()) {
            return;
         } else if (!((Object) MinecraftHelper.getCurrentScreen() instanceof class_465)) {
            return;
         } else {
            double mouseX = MouseHelper.getMouseX();
            double mouseY = MouseHelper.getMouseY();
            int width = this.searchBox.method_25368();
            int height = this.searchBox.method_25364();
            // The position is recomputed every frame, centred on method_4486() and sitting height
            // plus one above method_4502(), so the box follows window changes.
            this.searchBox.method_46421(this.minecraft.method_22683().method_4486() / 2 - width / 2);
            this.searchBox.method_46419(this.minecraft.method_22683().method_4502() - height - 1);
            this.searchBox.method_25394(((GraphicsMatrixStack) matrixStack).asVanilla(), (int)mouseX, (int)mouseY, MinecraftHelper.getFrameDelta());
            int rectX = this.searchBox.method_46426();
            int rectY = this.searchBox.method_46427();
            int rectWidth = this.searchBox.method_25368();
            int rectHeight = this.searchBox.method_25364();
            if (this.searchBox.method_25370() && this.suggestionsVisible) {
               matrixStack.setZLayer(451);
               // Shows at most searchItemEntries rows starting at offset. With offset 3, a maximum of
               // 5 and 6 items, rows 3 to 5 are drawn.
               int max = Math.min(this.offset + this.getShader().searchItemEntries, this.filteredItems.size());
               int n = 0;
               for(int i = this.offset; i < max; ++i) {
                  String suggestion = this.filteredItems.get(i);
                  // Rows stack upward from the box: with rectY 200 and height 12, row 0 spans 188
                  // to 200 and row 1 spans 176 to 188.
                  this.drawRect(matrixStack, (float)rectX, (float)(rectY - rectHeight * n - rectHeight), (float)(rectX + rectWidth), (float)(rectY - rectHeight * n), OVERLAY_COLOR);
                  // The row at selectedIndex gets its own text color.
                  int nameColor = i == this.selectedIndex ? -256 : -5592406;
                  TextStyle2 nameStyle = Brushes.fromArgb(nameColor);
                  // Text y is the row top plus 2 as long as the box stays 12 high, the height
                  // given in initialize().
                  renderManager.submitText(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), rectX + 1, rectY + 2 - 12 * (n + 1), TextSequence.of(suggestion), nameStyle));
                  ++n;
               }

            }
         }
      });
      // Opening a class_465 screen resets focus and hides suggestions. When excludeAutoselectCreativeInventory is set,
      // autoSelectSearch is skipped for class_481 screens.
      ScreenEvents2.OPEN_SCREEN_EVENT.register((screen) -> {
         if (!((Object) screen instanceof class_465)) {
            return screen;
         } else {
            this.mouseFocused = false;
            this.suggestionsVisible = false;
            this.searchBox.method_25365(false);
            if (this.getShader().resetSearchBetweenScreens) {
               this.searchBox.method_1852("");
               this.updateFilter("");
            }

            if (this.getShader().autoSelectSearch) {
               if ((Object) screen instanceof class_481 && this.getShader().excludeAutoselectCreativeInventory) {
                  return screen;
               }

               this.searchBox.method_25365(true);
            }

            return screen;
         }
      });
   }

   /**
    * Turns corner coordinates into a size: corners (10, 20) and (110, 32) give a 100 by 12
    * rectangle.
    */
   private void drawRect(ZLayerMatrixStack matrixStack, float x, float y, float xMax, float yMax, int color) {
      float width = xMax - x;
      float height = yMax - y;
      drawFilledRect(matrixStack, x, y, width, height, color);
   }

   /**
    * Queues the rectangle on renderManager, the path the overlay callback uses.
    */
   private void drawFilledRect(ZLayerMatrixStack matrixStack, float x, float y, float width, float height, int color) {
      BoxStyle rectStyle = IconFactory.solidColorIcon(color);
      this.renderManager.submitRect(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0.0F, width, height, rectStyle));
   }

   /**
    * Queues on the RenderContext handed to the slot listener, using that context's transform
    * instead of renderManager.
    */
   private void submitRect(float x, float y, float width, float height, int color, RenderContext context) {
      BoxStyle rectStyle = IconFactory.solidColorIcon(color);
      context.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, context.createTransform(), x, y, 0.0F, width, height, rectStyle));
   }

   /**
    * Drops one leading "[", one trailing "]" and the first "Uncraftable ": "[Stick]" becomes
    * "Stick".
    */
   private static String getItemName(class_1792 item) {
      return ItemUtil.getItemNameString(item).replaceFirst("^\\[", "").replaceFirst("]$", "").replaceFirst("Uncraftable ", "");
   }

   /**
    * Steps selectedIndex by amount, wrapping at both ends, and scrolls so one row above the
    * selection stays in view.
    */
   private void moveSelection(int amount) {
      int size = this.filteredItems.size();
      // nothing to select when no item matches
      if (size == 0) {
         return;
      }
      // A step of 0 or less from index 0 wraps to the last item: with 4 items, going back from 0
      // gives 3. Otherwise the remainder wraps forward: from 3, a step of 1 gives (3 + 1) % 4 = 0,
      // and from 2, a step of -1 gives 1.
      if (amount <= 0 && this.selectedIndex <= 0) {
         this.selectedIndex = size - 1;
      } else {
         this.selectedIndex = (this.selectedIndex + amount) % size;
      }

      // Selecting index 3 draws rows from 2; selecting 0 or 1 draws from 0.
      this.offset = Math.max(this.selectedIndex - 1, 0);
   }

   /**
    * Edges are half-open: a point on the left or top edge counts as over the box, one on the right
    * or bottom edge does not.
    */
   private boolean isMouseOverSearchBox(double mouseX, double mouseY) {
      double x = (double)this.searchBox.method_46426();
      double y = (double)this.searchBox.method_46427();
      double width = (double)this.searchBox.method_25368();
      double height = (double)this.searchBox.method_25364();
      return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
   }

   /**
    * Resets selection and scroll to the top, then keeps the names that start with the lowercased
    * input, in allItems' length-then-alphabetical order; empty input keeps every name.
    */
   public void updateFilter(String input) {
      this.offset = 0;
      this.selectedIndex = 0;
      String filter = input.toLowerCase();
      this.filteredItems.clear();
      if (filter.isEmpty()) {
         this.filteredItems.addAll(this.allItems);
      } else {
         this.filteredItems.addAll(this.allItems.stream().filter((name) -> {
            return name.startsWith(filter);
         }).collect(Collectors.toList()));
      }

   }

   /**
    * Reads the enabled flag of the getShader() settings; setVisible() writes that same flag.
    */
   @Override
   public boolean isValid() {
      return this.getShader().enabled;
   }

   @Override
   public void setVisible(boolean visible) {
      this.getShader().enabled = visible;
   }
}
