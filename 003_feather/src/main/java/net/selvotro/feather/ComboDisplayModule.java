package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

@Singleton
@ModuleDefinition(
        type = ModuleType.COMBO_DISPLAY,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.combodisplay",
                iconUrl = "https://assets.modcdn.example/game/mods/combodisplay.svg",
                descriptionKey = "feather.moduledescription.combodisplay",
                categories = {ModMetadata2.ModCategory.PVP, ModMetadata2.ModCategory.HUD}
        )
)
@ElementBinding(
        element = @ElementClass(
                type = ComboDisplayModule.ComboElement.class
        )
)
public class ComboDisplayModule extends HudModule2<ComboDisplayModule.ComboDisplaySettings> {
	// A combo resets 2000 ms after the last recorded attack.
	private static final long COMBO_TIMEOUT_MS = 2000;
	// Damage to the target counts only within 500 ms of the last recorded attack.
	private static final long COMBO_HIT_WINDOW_MS = 500;
	private static final String NO_COMBO_TEXT = "No Combo";
	
	private final class_310 client;

	private DecimalFormat comboFormat;
	private long lastHitTime;
	private int comboCount = 0;
	private int lastTargetId;
	String displayText;

	@Inject
	ComboDisplayModule(
	        class_310 client
	) {
		this.client = client;
	}

	@Override
	public void onLoad() {
		this.updateComboFormat();
		this.updateDisplayText();

		super.onLoad();
	}

	@Override
	public void registerListeners() {
		// Records an attack only when the crosshair hit is an entity with the same id as
		// hitTarget. Counting happens on damage, not here.
		AttackListener.ATTACK_EVENT.register((player, hitTarget) -> {
			if (!isEnabled()) {
				return;
			}

			if (this.client.field_1765 == null) {
				return;
			}

			if (this.client.field_1765.method_17783() != class_239.class_240.field_1331) {
				return;
			}

			class_3966 entityHitResult = (class_3966) client.field_1765;
			if (entityHitResult.method_17782() == null || entityHitResult.method_17782().method_5628() != hitTarget.method_5628()) {
				return;
			}

			// Switching to another target starts the count from zero.
			if (lastTargetId != hitTarget.method_5628()) {
				comboCount = 0;
			}

			lastTargetId = hitTarget.method_5628();
			lastHitTime = System.currentTimeMillis();
		});

		DamageListener2.EVENT.register(entity -> {
			if (!isEnabled()) {
				return;
			}
			if (client.field_1724 == null) {
				return;
			}

			int entityId = entity.method_5628();
			// Damage to the local player always ends the combo.
			if (entityId == client.field_1724.method_5628()) {
				this.comboCount = 0;
				this.updateDisplayText();
			} else if (lastTargetId == entityId) {
				if (System.currentTimeMillis() - lastHitTime < COMBO_HIT_WINDOW_MS) {
					this.comboCount++;
					this.updateDisplayText();
				}
			}
		});

		TickEvents.tickListeners.register(phase -> {
			if (phase != TickEvents.TickPhase.END || client.field_1724 == null) {
				return;
			}
			if (!isEnabled()) {
				return;
			}

			// Updates the text only when the count was non-zero, so idle ticks do no formatting.
			if (System.currentTimeMillis() > lastHitTime + COMBO_TIMEOUT_MS) {
				if (this.comboCount != 0) {
					this.comboCount = 0;
					this.updateDisplayText();
				}
			}
		});
	}

	// Requires comboFormat to be set, which is why onLoad and onReset call updateComboFormat
	// first.
	private void updateDisplayText() {
		if (this.comboCount == 0) {
			this.displayText = NO_COMBO_TEXT;
		} else {
			this.displayText = this.comboFormat.format(this.comboCount);
		}
	}

	// labelMode only decides where the "Combo" label sits around the count placeholder.
	private void updateComboFormat() {
		if (settings.labelMode == CommonTermStyle.PREFIX) {
			this.comboFormat = DecimalUtil.createFormat("Combo: #");
		} else if (settings.labelMode == CommonTermStyle.SUFFIX) {
			this.comboFormat = DecimalUtil.createFormat("# Combo");
		} else {
			this.comboFormat = DecimalUtil.createFormat("#");
		}
	}

	public class ComboElement extends TextElement {

		@Override
		public Object getValue() {
			return displayText;
		}

		@Override
		public boolean isPrefixed() {
			return false;
		}

		@Override
		public SimpleHUDElementConfig getLayout() {
			return ComboDisplayModule.this.settings.textPosition;
		}

		@Override
		public boolean isRenderable2() {
			// Any text other than NO_COMBO_TEXT is always shown. NO_COMBO_TEXT is shown only with
			// renderNoCombo.
			return ComboDisplayModule.this.settings.renderNoCombo || !displayText.equals(NO_COMBO_TEXT);
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// Rebuilt because labelMode may differ after the reset.
		this.updateComboFormat();
		this.updateDisplayText();
	}

	public static class ComboDisplaySettings extends ModuleConfig2 {
		@HudStyleSetting(
				order = @SettingOrder(index = 0)
		)
		@DefaultPosition(
				anchor = HudAnchor.TOP_LEFT
		)
		public SimpleHUDElementConfig textPosition;

		@SettingOrder(index = 10)
		public ModInfo titleCombo = new ModInfo("feather.titles.combodisplay");

		@Setting(
				key = "labelMode",
				nameKey = "feather.commonterm.labelmode",
				defaultValue = "suffix",
				order = @SettingOrder(index = 11)
		)
		public CommonTermStyle labelMode;

		@Setting(
				key = "renderNoCombo",
				nameKey = "feather.modules.combodisplay.renderNoCombo",
				defaultValue = "false",
				order = @SettingOrder(index = 12)
		)
		public boolean renderNoCombo;
	}
}
