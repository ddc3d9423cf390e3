/*
 * Draws stacked chat bubbles above player nametags. A received-message listener records each
 * sender's text, wrapped into lines, in a per-player list and resets that player's timing. A
 * nametag-render callback then calls renderBubble, which stacks the boxes upward from newest to
 * oldest. The newest fades in, and after the configured delay the oldest fades out and is removed
 * one at a time. messagesByPlayer and bubblesByPlayer are shared between the two callbacks and are
 * always filled together for a player.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_640;

public class BubbleRenderer {
	private static final float fullAlpha = 1.0f;
	private static final float noAlpha = 0.0f;

	/**
	 * Used for the copy of each box drawn at obscuredBubbleOpacity times the bubble alpha;
	 * normalLayer carries the copy drawn at the plain alpha.
	 */
	private final NamedRenderType seeThroughLayer = NamedRenderType.textGuiSeeThroughLocation(Textures.BACKGROUND_TEXTURE);
	private final NamedRenderType normalLayer = NamedRenderType.guiAt(Textures.BACKGROUND_TEXTURE);

	/**
	 * Per player, messages oldest first, each wrapped into display lines; new ones are appended
	 * and trimming and expiry remove from index 0.
	 */
	private final Map<UUID, List<List<String>>> messagesByPlayer = new HashMap<>();
	/**
	 * appearMillis marks the latest message's arrival; lastUpdateMillis is the start of the
	 * current fade-out clock.
	 */
	private final Map<UUID, BubbleInfo> bubblesByPlayer = new HashMap<>();
	private BufferSource bufferSource;
	private final NametagsModule config;

	public BubbleRenderer(final NametagsModule nametags,
						  final BufferSource bufferSource,
						  final ChatSenderFinder parser) {
		this.config = nametags;

		this.bufferSource = bufferSource;

		// Never alters the message: every path returns it unchanged, and the callback only records
		// bubble state as a side effect.
		MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) (message) -> {
			if (!nametags.isEnabled3() || !nametags.getConfig().chatBubbles) {
				return message;
			}

			// A null sender means the message is not attributed to any player and gets no bubble.
			class_640 playerInfo = parser.getChatSender(message);
			if (playerInfo == null) {
				return message;
			}

			// Strip everything up to and including the sender's name and the separator after it
			String adjustedMessage = message.getString().replaceFirst(
				"[\\s\\S]*" + playerInfo.method_2966().name() + "([^\\w§]|(§.)?)+\\s+", ""
			);

			// renderBubble looks messages up by player.method_5667(), so that must give the same
			// UUID as this id for the bubble to show.
			final List<List<String>> plrMessages = this.messagesByPlayer.computeIfAbsent(playerInfo.method_2966().id(), ignored -> new ArrayList<>());
			plrMessages.add(BubbleRenderer.splitMessage(adjustedMessage, nametags.getConfig().maxChatBubbleChars));
			this.trimMessages(plrMessages);

			// A new message resets both times, restarting the fade-in and postponing fade-out for
			// all of this player's bubbles.
			final BubbleInfo bubblesInfo = this.bubblesByPlayer.computeIfAbsent(playerInfo.method_2966().id(), (id) -> new BubbleInfo());
			bubblesInfo.appearMillis = Platform2.millis();
			bubblesInfo.lastUpdateMillis = bubblesInfo.appearMillis;
			return message;
		});

		NametagRenderCallback.EVENT.register((NametagRenderCallback) (entity, displayName, additionalY, extraSize, color, lightmap, poseMatrix, normal, transparent) -> {
			if (!nametags.isEnabled3() || !nametags.getConfig().chatBubbles) {
				return;
			}

			if (!(entity instanceof class_1657)) {
				return;
			}

			final String unformatted = ColorUtil.stripColorCodes(displayName.getString());
			final String unformattedName = ColorUtil.stripColorCodes(entity.method_5477().getString());

			// Skips nametags whose text, with color codes stripped, does not contain the entity's
			// own stripped name.
			if (!unformatted.contains(unformattedName)) {
				return;
			}

			final class_1657 player = (class_1657) entity;
			this.renderBubble(player, lightmap, additionalY, poseMatrix);
		});
	}

	/**
	 * A message list only exists once the receive listener has also created the player's
	 * BubbleInfo, so bubblesInfo is non-null past the empty check.
	 */
	public void renderBubble(class_1657 player, int light, float top, IWorldMatrixStack matrixStack) {
		List<List<String>> messages = this.getMessages(player);
		if (messages == null || messages.isEmpty()) {
			return;
		}

		BubbleInfo bubblesInfo = this.bubblesByPlayer.get(player.method_5667());

		RenderHelper.setLightmap(light);
		matrixStack.pushMatrix();

		matrixStack.translate(0.0f, top - Fonts.baseTextHeight(), 0.0f);

		long millis = Platform2.millis();
		boolean shouldFadeOut = this.shouldFadeOut(bubblesInfo, millis);
		// Until the fade-out delay passes, lastUpdateMillis follows the current frame, so the
		// fade-out clock effectively starts when the delay ends.
		if (!shouldFadeOut) {
			bubblesInfo.lastUpdateMillis = millis;
		}

		float initialY = 0f;

		// Walks newest to oldest; initialY shrinks by each box height plus a 4-unit gap, so older
		// messages sit higher.
		for (int i = messages.size() - 1; i > -1; i--) {
			List<String> msg = messages.get(i);

			float alpha = fullAlpha;

			// Fade in newest message
			if (i == messages.size() - 1 && !shouldFadeOut) {
				alpha = this.getAppearAlpha(bubblesInfo, millis);
			}

			// Fade out oldest message
			if (i == 0 && shouldFadeOut) {
				alpha = this.getFadeOutAlpha(bubblesInfo, millis);
			}

			// Zero alpha skips the box without consuming vertical space, e.g. the newest message
			// on the exact millisecond it arrived.
			if (alpha == noAlpha) {
				continue;
			}

			initialY -= BubbleRenderer.this.renderMessageBox(matrixStack, msg, initialY, alpha) + 4;
		}

		matrixStack.popMatrix();

		// After the oldest box has fully faded, it is dropped and the clock reset. appearMillis is
		// unchanged, so shouldFadeOut stays true and the next oldest fades in turn.
		if (this.isExpired(bubblesInfo, millis)) {
			messages.remove(0);
			bubblesInfo.lastUpdateMillis = millis;
		}
	}

	/**
	 * Drops the oldest entries beyond maxChatBubbles: with a maximum of 3 and 5 entries, indices 0
	 * and 1 are cleared. Returns whether anything was removed.
	 */
	private boolean trimMessages(List<List<String>> messages) {
		final int size = messages.size();

		if (size > this.config.getConfig().maxChatBubbles) {
			messages.subList(0, size - this.config.getConfig().maxChatBubbles).clear();
			return true;
		}

		return false;
	}

	/**
	 * Draws one centered box plus its lines and returns the box height. With baseTextHeight 9 and
	 * 2 lines the height is 18 + 2 + 8 = 28. The width is the widest line plus 8.
	 */
	private float renderMessageBox(IWorldMatrixStack matrices, List<String> messages, float y, float alpha) {
		matrices.pushMatrix();

		float largestLine = 0f;
		for (final String msg : messages) {
			float length = Fonts.stringWidth(msg);
			if (length > largestLine) {
				largestLine = length;
			}
		}

		final float totalWidth = largestLine + 8.0f;
		final float rectSize = Fonts.baseTextHeight() * messages.size() + 2 * (messages.size() - 1) + 8.0f;

		matrices.translate(0, -rectSize + 4, 0);

		float zOffset = -1.0f;
		if (this.config.getConfig().bubbleBackground) {
			Transform bubbleTransform = Transform.of3D(matrices.last());
			ShapeRenderer2.RectDrawer.drawRoundedRectWithType(bufferSource, normalLayer, bubbleTransform, -totalWidth / 2.0f, y - 5 - Fonts.baseTextHeight() / 2.0f, zOffset, totalWidth, rectSize,ColorUtil.multiplyAlpha(this.config.getConfig().bubbleBackgroundColor.getRGB(), alpha),  Fonts.scaleHeight(rectSize));
			ShapeRenderer2.RectDrawer.drawRoundedRectWithType(bufferSource, seeThroughLayer, bubbleTransform, -totalWidth / 2.0f, y - 5 - Fonts.baseTextHeight() / 2.0f, zOffset, totalWidth, rectSize,ColorUtil.multiplyAlpha(this.config.getConfig().bubbleBackgroundColor.getRGB(), (float) this.config.getConfig().obscuredBubbleOpacity * alpha),  Fonts.scaleHeight(rectSize));

			if (this.config.getConfig().bubbleBorder) {
				ShapeRenderer2.RectDrawer.drawOutlinedRoundedRect(bufferSource, normalLayer, bubbleTransform, -totalWidth / 2.0f, y - 5 - Fonts.baseTextHeight() / 2.0f, zOffset, totalWidth, rectSize, ColorUtil.multiplyAlpha(this.config.getConfig().bubbleBorderColor.getRGB(), alpha), (float) this.config.getConfig().bubbleBorderThickness,  Fonts.scaleHeight(rectSize));
				ShapeRenderer2.RectDrawer.drawOutlinedRoundedRect(bufferSource, seeThroughLayer, bubbleTransform, -totalWidth / 2.0f, y - 5 - Fonts.baseTextHeight() / 2.0f, zOffset, totalWidth, rectSize, ColorUtil.multiplyAlpha(this.config.getConfig().bubbleBorderColor.getRGB(), (float) this.config.getConfig().obscuredBubbleOpacity * alpha), (float) this.config.getConfig().bubbleBorderThickness, Fonts.scaleHeight(rectSize));
			}
		}

		float yPos = -Fonts.baseTextHeight() / 2f;
		// Text is skipped below 0.05 alpha while the background still fades; the see-through text
		// copy also needs obscuredBubbleOpacity above 0.05.
		if (alpha > 0.05f) {
			for (final String msg : messages) {
				float width = Fonts.stringWidth(msg);
				TextRenderer.TextRenderHelper.drawStringDefaultLight(matrices.last(), bufferSource, msg, -width / 2f, y + yPos, ColorUtil.multiplyAlpha(this.config.getConfig().bubblesTextColor.getRGB(), alpha), false, Fonts.TextRenderMode.NORMAL, 0);
				if (this.config.getConfig().obscuredBubbleOpacity > 0.05f) {
					TextRenderer.TextRenderHelper.drawStringDefaultLight(matrices.last(), bufferSource, msg, -width / 2f, y + yPos, ColorUtil.multiplyAlpha(this.config.getConfig().bubblesTextColor.getRGB(), (float) this.config.getConfig().obscuredBubbleOpacity * alpha), false, Fonts.TextRenderMode.SEE_THROUGH, 0);
				}
				yPos += Fonts.baseTextHeight() + 2;
			}
		}

		matrices.popMatrix();

		return rectSize;
	}

	private List<List<String>> getMessages(class_1657 player) {
		return this.messagesByPlayer.get(player.method_5667());
	}

	/**
	 * Wraps at the last space within maxSize and drops that space, or cuts hard at maxSize when
	 * there is none. "hello world foo" with 8 gives "hello", "world", "foo"; "abcdefghij" with 4
	 * gives "abcd", "efgh", "ij".
	 */
	private static List<String> splitMessage(String message, int maxSize) {
		final List<String> splits = new ArrayList<>((int) Math.ceil(((double) message.length() / maxSize)));

		String part = message;

		while (part.length() > maxSize) {
			int splitPos;
			boolean splitSpace = true;

			splitPos = part.lastIndexOf(' ', maxSize) + 1;
			if (splitPos <= 0) {
				splitPos = maxSize;
				splitSpace = false;
			}

			splits.add(part.substring(0, splitPos + (splitSpace ? -1 : 0)));
			part = part.substring(Math.min(splitPos, part.length() - 1));
		}

		splits.add(part);

		return splits;
	}

	/**
	 * Ramps linearly over bubbleFadeIn seconds: with 0.5, 250 ms after arrival gives 0.5. It is 0
	 * at the arrival millisecond and capped at 1.
	 */
	public float getAppearAlpha(BubbleInfo info, long millis) {
		long diff = millis - info.appearMillis;

		if (diff == 0L) {
			return noAlpha;
		}

		float percent = (float) ((diff / 1000D) / this.config.getConfig().bubbleFadeIn);
		if (percent >= 1.0f) {
			return fullAlpha;
		}

		return percent;
	}

	/**
	 * Falls linearly over bubbleFadeOut seconds since lastUpdateMillis: with 2, 500 ms gives 0.75.
	 * Past the full duration it gives 0.
	 */
	public float getFadeOutAlpha(BubbleInfo info, long millis) {
		long diff = millis - info.lastUpdateMillis;

		if (diff == 0L) {
			return fullAlpha;
		}

		float percent = (float) ((diff / 1000D) / this.config.getConfig().bubbleFadeOut);

		if (percent <= 0.0f) {
			return fullAlpha;
		}

		if (percent > 1.0f) {
			return noAlpha;
		}

		return 1.0f - percent;
	}

	public boolean shouldFadeOut(BubbleInfo info, long millis) {
		double diff = millis - info.appearMillis;

		if (diff == 0D) {
			return false;
		}

		return diff > (this.config.getConfig().bubbleFadeOutDelay * 1000d);
	}

	/**
	 * Expiry allows a 100 ms margin beyond the fade-out duration. It is false on the frame
	 * lastUpdateMillis was set.
	 */
	public boolean isExpired(BubbleInfo info, long millis) {
		double diff = millis - info.lastUpdateMillis;

		if (diff == 0D) {
			return false;
		}

		return diff > (this.config.getConfig().bubbleFadeOut * 1000d) + 100d;
	}

	static class BubbleInfo {

		public long appearMillis;

		public long lastUpdateMillis;

	}

}
