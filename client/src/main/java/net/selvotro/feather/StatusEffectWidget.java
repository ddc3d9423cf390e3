/*
 * HUD widget that lists active status effects in a flow layout and reuses a pool of
 * PotionEffectWidget rows. updateEffects feeds it the current effect instances, and each counted
 * render reapplies the config to the rows and the flow direction. drawLayer hides the widget when
 * no row is visible. initialize() must run first, because the layout and view are created there.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1293;

public class StatusEffectWidget extends CachedOverlayWidget {

	private final PotionEffectsModule module;
	/**
	 * Pool of row widgets that only grows; rows beyond the current effect count stay here,
	 * detached from the layout, for reuse.
	 */
	private final List<PotionEffectWidget> effects = new ArrayList<>();

	private WrappedElement view;
	private ThicknessFlowLayout layout;

	public StatusEffectWidget(PotionEffectsModule module) {
		this.module = module;
	}

	public void initialize() {
		this.layout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
		this.view = new WrappedElement(this, this.layout);
		this.layout.alignLeft();
		this.layout.alignTop();
		this.layout.setSpacing(4);
		this.layout.setTail(4);
		this.layout.setHeader(4);
		this.layout.setPadding(8);
		this.updateLayout();
	}

	@Override
	public int getRefreshRate() {
		return 20;
	}

	@Override
	public ResizablePanel getMainWidget() {
		return this.view;
	}

	@Override
	protected long getVersion() {
		// Without the Vulkan mod detected, the base versioning applies unchanged.
		if (!VulkanModDetector.isVulkanModLoaded()) return super.getVersion();
		long version = this.module.getRenderCount();
		// While a blinking row is attached, the tick count is mixed in so the version changes
		// every tick. For example, render count 5 at tick 100 gives 5*31+100=255, and the next
		// tick gives 256.
		return this.isAnyEffectActive() ? version * 31L + TaskScheduler.getTickCount() : version;
	}

	@Override
	public void drawLayer(OverlayType layer) {
		// Alpha starts at 0 and is raised to 1 only if some row is visible under the current
		// config.
		this.setAlpha(0.0F);
		boolean shouldRender = this.effects.stream()
				.anyMatch(status -> status.isEffectVisible(this.module.getConfig()));
		if (!shouldRender) return;
		this.setAlpha(1.0F);
	}

	@Override
	public BackgroundConfig getStats() {
		return this.module.getConfig().featherHud;
	}

	private boolean isAnyEffectActive() {
		int size = this.effects.size();
		for (int ind = 0; ind < size; ind++) {
			PotionEffectWidget effect = this.effects.get(ind);
			// Pooled rows that were detached are skipped, since the layout is no longer their
			// parent.
			if (effect.isBlinking() && effect.getRootWidget().getParent() == this.layout) return true;
		}
		return false;
	}

	/**
	 * Instances are matched to pooled rows by position. Example: with 3 pooled rows and 1
	 * instance, row 0 is updated and rows 1 and 2 are removed from the layout but kept in the
	 * pool; an empty collection detaches every row.
	 */
	void updateEffects(Collection<class_1293> instances) {
		int i = 0;
		for (class_1293 instance : instances) {
			PotionEffectWidget effect;
			if (this.effects.size() > i) {
				effect = this.effects.get(i);
			} else {
				effect = new PotionEffectWidget();
				this.effects.add(effect);
			}
			Widget widget = effect.getRootWidget();
			// A reused row may have been detached by an earlier call, so it is added back before
			// being updated.
			if (widget.getParent() != this.layout) {
				this.layout.addChild(widget);
			}

			effect.setEffect(instance, this.module.getConfig());
			effect.updateFromConfig(this.module.getConfig());
			i++;
		}

		for (int j = this.effects.size() - 1; j >= i; j--) {
			this.layout.removeChild(this.effects.get(j).getRootWidget());
		}
	}

	private void updateLayout() {
		for (PotionEffectWidget status : this.effects) {
			status.applyLayout(status.isEffectVisible(this.module.getConfig()),
					this.module.getConfig());
		}
		// Display modes other than VERTICAL and HORIZONTAL leave the flow direction and padding
		// unchanged.
		switch (this.module.getConfig().displayMode) {
			case VERTICAL:
				this.layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
				this.layout.setPadding(4);
				break;
			case HORIZONTAL:
				this.layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
				this.layout.setPadding(8);
		}
	}

	@Override
	public void countRender() {
		super.countRender();
		// countRender can run before initialize(), so the layout is touched only once it exists.
		if (this.layout != null) {
			this.updateLayout();
		}
	}

}
