/*
 * Three tooltip render events, each built by EventFactory from a lambda that calls every
 * registered listener in order with the same arguments and wraps those calls in GL debug marker
 * groups. BEFORE_BACKGROUND and AFTER_BACKGROUND share a group: the first pushes RENDER_BACKGROUND
 * after its listeners and the second pops it before its own, so they must fire as a pair in that
 * order. CachedStack holds one static class_1799, null until set.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public interface TooltipRenderCallback {
	Subscribable<TooltipRenderCallback> BEFORE_BACKGROUND = EventFactory.create(TooltipRenderCallback.class, (listeners) -> (matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight) -> {
		GlDebugMarkers.pushGroup("RenderTooltipCallback.BEFORE_BACKGROUND");
		for(var listener : listeners) {
			listener.render(matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight);
		}
		GlDebugMarkers.popGroup("RenderTooltipCallback.BEFORE_BACKGROUND");

		// Left open here and closed at the start of AFTER_BACKGROUND.
		GlDebugMarkers.pushGroup("RenderTooltipCallback.RENDER_BACKGROUND");
	});

	Subscribable<TooltipRenderCallback> AFTER_BACKGROUND = EventFactory.create(TooltipRenderCallback.class, (listeners) -> (matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight) -> {
		GlDebugMarkers.popGroup("RenderTooltipCallback.RENDER_BACKGROUND");

		GlDebugMarkers.pushGroup("RenderTooltipCallback.AFTER_BACKGROUND");
		for(var listener : listeners) {
			listener.render(matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight);
		}
		GlDebugMarkers.popGroup("RenderTooltipCallback.AFTER_BACKGROUND");
	});

	Subscribable<TooltipRenderCallback> POST = EventFactory.create(TooltipRenderCallback.class, (listeners) -> (matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight) -> {
		GlDebugMarkers.pushGroup("RenderTooltipCallback.POST");
		for(var listener : listeners) {
			listener.render(matrices, itemStack, tooltipX, tooltipY, tooltipWidth, tooltipHeight);
		}
		GlDebugMarkers.popGroup("RenderTooltipCallback.POST");
	});

	void render(ZLayerMatrixStack matrices, @NotNull class_1799 itemStack, int tooltipX, int tooltipY, int tooltipWidth, int tooltipHeight);

	class CachedStack {
		private static class_1799 cachedStack = null;

		public static class_1799 getCachedStack() {
			return cachedStack;
		}

		public static void setCachedStack(class_1799 cachedItemStack) {
			cachedStack = cachedItemStack;
		}
	}
}
