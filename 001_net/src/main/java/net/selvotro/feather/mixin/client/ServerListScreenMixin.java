/*
 * Mixed into class_500 under module id essential==0, this adds a tooltip accessor and extends
 * method_37068. After the screen's own method_37068 runs, every entry held by ServerListManager is
 * offered to ServerListDragHandler with the current mouse position.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.SequencedRequest;
import net.selvotro.feather.ServerListDragHandler;
import net.selvotro.feather.ServerListManager;
import net.selvotro.feather.TooltipProvider;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;

@ModuleId(
   id = "essential==0"
)
@Mixin(class_500.class)
public class ServerListScreenMixin extends class_437 implements TooltipProvider {

   protected ServerListScreenMixin(class_2561 title) {
      super(title);
   }

   /**
    * The cast assumes the given ZLayerMatrixStack is also a GraphicsMatrixStack; any other
    * implementation fails with a ClassCastException. The value returned is field_60305 of the
    * vanilla view.
    */
   @Override
   public Object feather$getTooltip(ZLayerMatrixStack matrixStack) {
      GraphicsMatrixStack vanilla = (GraphicsMatrixStack) matrixStack;
      return vanilla.asVanilla().field_60305;
   }

   @Override
   public void method_37068() {
      super.method_37068();
      // The loop walks a snapshot, so the manager changing its list during drag handling cannot
      // disturb the iteration. Each entry's method_25405 is passed as the hit test for its own
      // type object.
      List<SequencedRequest> onlineServerEntries = new ArrayList<>(ServerListManager.getInstance().getEntries());
      for (SequencedRequest onlineServerEntry : onlineServerEntries) {
         ServerListDragHandler.dragEntryOver(
                 onlineServerEntry.type, MouseHelper.getMouseX(), MouseHelper.getMouseY(),
                 onlineServerEntry.type::method_25405
         );
      }
   }
}
