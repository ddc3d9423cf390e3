/*
 * Declares a draw hook for the block highlight and its event, whose combined invoker asks each
 * listener in the order given and returns PASS when there are no listeners or all of them pass.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import org.jetbrains.annotations.NotNull;

public interface HighlightBlockListener {
	Subscribable<HighlightBlockListener> EVENT = EventFactory.create(
			HighlightBlockListener.class,
			listeners -> (matrix, buffers) -> {
				for (HighlightBlockListener listener : listeners) {
					TestResult result = listener.drawHighlightBlock(matrix, buffers);

					// The first result other than PASS is returned at once, so later listeners are
					// not called.
					if (result != TestResult.PASS) {
						return result;
					}
				}
				return TestResult.PASS;
			}
	);

	@NotNull TestResult drawHighlightBlock(
			@NotNull IWorldMatrixStack matrix,
			@NotNull BufferSource buffers
	);
}
