/*
 * Adds a static helper to jc that returns WishDrawHelper.translateFlowString applied to a raw
 * string.
 */
package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;

import wish.client.ui.WishDrawHelper;

@Mixin(targets = "net.selvotro.feather.jc", remap = false)
public class JcFlowTextMixin {
    
    private static String wish$translateLiteral(String raw) {
        return WishDrawHelper.translateFlowString(raw);
    }
}
