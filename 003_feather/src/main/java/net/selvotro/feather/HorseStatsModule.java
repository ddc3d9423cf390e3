/*
 * Shows horse stats in two places: as a line of text drawn on class_491 screens, and as a tooltip
 * beside the screen centre for the horse in client.field_1692. Enabling registers three callbacks
 * that share state. The screen callback records the horse and sets statsPending, the end-of-tick
 * listener turns that into horseStatsText and rebuilds the tooltip, and the frame callback draws
 * the tooltip. The screen callback draws whatever text the last tick produced, so a freshly opened
 * screen shows the previous text until the next tick. openHorseInventory lets other code open that
 * screen directly for a given horse.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.HorseAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1277;
import net.minecraft.class_1496;
import net.minecraft.class_1661;
import net.minecraft.class_1724;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_491;

import org.joml.Matrix4f;

@Singleton
@ModuleDefinition(
	type = ModuleType.HORSES,
	metadata = @ModuleMetadata(
		nameKey = "feather.modulename.horses",
		iconUrl = "https://assets.feathercdn.net/game/mods/horses.svg",
		descriptionKey = "feather.moduledescription.horses",
		category = {}
	)
)
public class HorseStatsModule extends Module<HorseStatsModule.Settings> {

	// Upper limits per stat. They hold the same values as maxStat in HorseStat and the maxima of
	// the matching good and bad threshold ranges in Settings.
	public static int MAX_SPEED_STAT = 20;
	public static int MAX_HEALTH_STAT = 40;
	public static int MAX_JUMP_STAT = 6;
	public static int MAX_CARRY_STAT = 16;

	// Size of the class_491 panel, used to centre it. guiLeft is (screen width - 176) / 2 with
	// integer division, so a width of 427 gives 125.
	private static final int GUI_WIDTH = 176;
	private static final int GUI_HEIGHT = 166;
	private final class_310 client;

	private final Renderer hudRenderer;

	// Set by the screen callback on every frame a class_491 screen renders; refreshHorseStats
	// reads it on the tick.
	private HorseStatSource horseStats;
	// Raised together with horseStats and lowered by refreshHorseStats, so the text is rebuilt at
	// most once per tick and only while the screen keeps rendering.
	private boolean statsPending;
	// Hovered horse whose text was last added to the tooltip; updateTooltip compares by reference
	// so the same horse is not added twice in a row.
	private HorseStatSource lastHorse;

	// Built on the tick and drawn by the screen callback; it starts empty, so frames before the
	// first refresh draw an empty string.
	private String horseStatsText = "";
	private String hoverStatsText = "";

	// tooltipRenderer draws this container, which holds tooltipText; onEnable sets its padding and
	// spacing, and updateTooltip sets position, visibility and content.
	private final LayoutContainer tooltip = new LayoutContainer(null, 0, LayoutDirection.DOWN);
	private final WrappedTextPanel tooltipText = new WrappedTextPanel("");
	private final DelegatingWidget tooltipRenderer = new DelegatingWidget(tooltip);

	@Inject
	HorseStatsModule(class_310 client, Renderer hudRenderer) {
		this.client = client;
		this.hudRenderer = hudRenderer;
	}

	@Override
	public void onEnable() {
		this.tooltip.addChild(this.tooltipText);
		this.tooltip.setStartPadding(4);
		this.tooltip.setEndPadding(4);
		this.tooltip.setSpacing(8);
		this.tooltipText.setHorizontallyCentered(true);

		// Only class_491 screens are handled. The horse comes from the screen's method_17577
		// result through the HorseAccessor mixin and is cast to HorseStatSource, so that object
		// must implement it.
		ScreenRenderCallback.POST.register((ScreenRenderCallback) screen -> {
			if (!(screen instanceof class_491)) {
				return;
			}

			if (!this.isEnabled() ||
				!this.getSettings().showHorseStats) {
				return;
			}

			this.horseStats = (HorseStatSource) ((HorseAccessor) ((class_491) screen).method_17577()).feather$getHorse();
			this.statsPending = true;
			final int guiLeft = (screen.field_22789 - GUI_WIDTH) / 2;
			final int guiTop = (screen.field_22790 - GUI_HEIGHT) / 2;

			final TextStyle2 textState = TextStyle2.Builder.obtain()
				.shadow(false)
				.textBrush(new SolidColor(0xFFFFFFFF))
				.build();

			// Right-aligns the text 6 pixels inside the panel's right edge and 6 below its top.
			// With guiLeft 125 and a text width of 60, x is 125 + 176 - 60 - 6 = 235.
			Placement placedText = new Placement(
				ValueKey.DEFAULT_PRIMARY,
				new Matrix4f( RenderMatrices.currentModelMatrix() ),
				guiLeft + GUI_WIDTH - TextRenderHelper.getTextWidth(
					this.horseStatsText
				) - 6,
				guiTop + 6,
				FormattedText.fromString(this.horseStatsText),
				textState
			);

			this.hudRenderer.renderText(placedText);
		});

		// Draws the tooltip every frame while hudStyle is enabled, whatever showHorseStats is; the
		// tick listener keeps its hidden flag and content current. A fresh class_4587 is pushed
		// and offset in depth by TuningConstants.MAX_SIZE, then popped so the offset does not
		// reach later drawing.
		FrameRenderCallback.frameRenderStart.register((FrameRenderCallback) () -> {
			if (!this.isEnabled() ||
				!this.getSettings().hudStyle.isEnabled()) {
				return;
			}
			RenderMatrices.pushPose(new class_4587());
			RenderMatrices.translate(0,0, TuningConstants.MAX_SIZE);
			tooltipRenderer.render(1.0f);
			RenderMatrices.popPose();
		});

		TickEvents.tickListeners.register((TickEvents.TickListener) phase -> {
			// Work happens only outside the START phase, and the refresh runs before the tooltip
			// update.
			if (phase == TickEvents.TickPhase.START) {
				return;
			}
			if (!this.isEnabled() ||
				!this.getSettings().showHorseStats) {
				return;
			}

			this.refreshHorseStats();
			this.updateTooltip();
		});
	}

	// Runs every tick so style changes apply at once; reuses the existing background box or builds
	// a HudPanelBackground, and drops it when the background setting is off.
	private void applyTooltipStyle() {
		TexturedBox buttonBackground;
		if (this.tooltip.hasBackground()) {
			buttonBackground = this.tooltip.getBackground();
		} else {
			buttonBackground = new HudPanelBackground();
		}

		buttonBackground.setColor(settings.hudStyle.backgroundColor);
		if (settings.hudStyle.border) {
			buttonBackground.configureShadow(true,
				settings.hudStyle.borderColor.getRGB(),
				(float) settings.hudStyle.borderThickness
			);
		} else {
			buttonBackground.setShadowEnabled(false);
		}

		if (settings.hudStyle.background) {
			this.tooltip.setBackground(buttonBackground);
		} else {
			this.tooltip.setBackground((TexturedBox) null);
		}
	}

	private void updateTooltip() {
		// Visibility is decided before lastHorse is updated below. After the hovered horse
		// changes, the tooltip stays hidden for one tick and appears on the next.
		this.tooltip.setHidden(this.client.field_1692 == null || this.client.field_1692 != this.lastHorse);
		// Places the tooltip 10 pixels right of half of method_4486 and centres it vertically on
		// half of method_4502. With 240 and a text height of 40, the top margin is 120 - 20 = 100.
		this.tooltip.setMarginLeft(this.client.method_22683().method_4486() / 2 + 10);
		this.tooltip.setMarginTop(this.client.method_22683().method_4502() / 2 - this.tooltipText.getHeight() / 2.0F);
		this.applyTooltipStyle();
		if (this.client.field_1692 == null || !(this.client.field_1692 instanceof HorseStatSource)) {
			return;
		}

		// Same horse as on the last tick: its text is already in the panel, so nothing is rebuilt.
		if (this.lastHorse == this.client.field_1692) return;

		this.lastHorse = (HorseStatSource) this.client.field_1692;
		this.hoverStatsText = HorseStat.describeStats(this.lastHorse, this.settings, true);
		// Stats are joined with newlines because spaced is true, and every child of the text panel
		// is then centred.
		this.tooltipText.appendText(this.hoverStatsText);
		for (TextSink child : this.tooltipText.getChildren())
			child.getSelf().setHorizontallyCentered(true);
		// Recomputed because the appended text changed the panel height used for the vertical
		// centre.
		this.tooltip.setMarginTop(this.client.method_22683().method_4502() / 2 - this.tooltipText.getHeight() / 2.0F);
	}

	private void refreshHorseStats() {
		// Nothing to do until the screen callback has supplied a horse and marked it pending.
		if (this.horseStats == null || !this.statsPending) {
			return;
		}

		this.statsPending = false;
		// With spaced false the result is one line with a space before each stat, coloured with
		// the screen-text colours.
		this.horseStatsText = HorseStat.describeStats(horseStats, settings, false);
	}

	// Does nothing unless the module is enabled and shiftClickViewStats is set. It builds the
	// class_1724 locally with id -1, the player's inventory from method_31548, an empty class_1277
	// and the horse's method_6702 size, and passes the same size to the class_491 screen.
	// client.field_1724 must be non-null here.
	public void openHorseInventory(class_1496 horse) {
		if (!this.isEnabled() || !this.getSettings().shiftClickViewStats) {
			return;
		}

		class_1661 playerInventory = this.client.field_1724.method_31548();
		int inventorySize = horse.method_6702();
		this.client.method_1507(new class_491(
			new class_1724(-1, playerInventory, new class_1277(new class_1799[0]), horse, inventorySize),
			playerInventory, horse, inventorySize
		));
	}

	// @Order values set display order, and the dependsOn entries make the colour and threshold
	// options depend on colorHorseStats.
	@SettingsPage(collapsible = true)
	public static final class Settings extends ModuleConfig {

		@Order(0)
		public ModInfo statsTitle = new ModInfo("feather.titles.stats");

		@Setting(id = "showHorseStats", nameKey = "feather.modules.horses.showHorseStats", defaultValue = "true", order = @Order(1))
		public boolean showHorseStats;

		@Setting(id = "showStatMax", nameKey = "feather.modules.horses.showStatMax", defaultValue = "false", order = @Order(2))
		public boolean showStatMax;

		@Setting(id = "shiftClickViewStats", nameKey = "feather.modules.horses.shiftClickViewStats", defaultValue = "true", order = @Order(3))
		public boolean shiftClickViewStats;

		/**
		 * Position and style of the hover tooltip. The frame callback checks its isEnabled, and
		 * applyTooltipStyle reads its background, border and colours.
		 */
		@HudSetting(order = @Order(10))
		@HudPosition(
			anchor = HudAnchor.TOP_LEFT,
			offsetX = -0.5,
			scale = 1.0,
			nameKey = "feather.modules.horses.cursorHorseStats",
			draggable = false
		)
		public HudStyleSettings hudStyle;

		@Order(20)
		public ModInfo statColorTitle = new ModInfo("feather.titles.modules.horses.statColor");

		/**
		 * Feeds HorseStat.colorFor. A stat at or above the good threshold takes goodStatColor;
		 * otherwise one at or below the bad threshold takes badStatColor; anything else takes a
		 * neutral colour.
		 */
		@Setting(id = "colorHorseStats", nameKey = "feather.modules.horses.colorHorseStats", defaultValue = "true", order = @Order(21))
		public boolean colorHorseStats;

		@Setting(id = "goodStatColor", nameKey = "feather.modules.horses.goodStatColor", defaultValue = "green", order = @Order(22), dependsOn = @DependsOn(id = "colorHorseStats"))
		@ColorOption
		public TextColor goodStatColor;

		@Setting(id = "neutralStatColor", nameKey = "feather.modules.horses.neutralStatColor", defaultValue = "black", order = @Order(23), dependsOn = @DependsOn(id = "colorHorseStats"))
		@ColorOption
		public TextColor neutralStatColor;

		/**
		 * Neutral colour for the spaced hover tooltip; neutralStatColor is used for the screen
		 * text.
		 */
		@Setting(id = "altNeutralStatColor", nameKey = "feather.modules.horses.altNeutralStatColor", defaultValue = "white", order = @Order(24), dependsOn = @DependsOn(id = "colorHorseStats"))
		@ColorOption
		public TextColor altNeutralStatColor;

		@Setting(id = "badStatColor", nameKey = "feather.modules.horses.badStatColor", defaultValue = "red", order = @Order(25), dependsOn = @DependsOn(id = "colorHorseStats"))
		@ColorOption
		public TextColor badStatColor;

		/**
		 * With the defaults, a speed of 7 or less takes the bad colour and 11 or more the good
		 * colour. Each threshold range ends at that stat's limit.
		 */
		@Setting(id = "badSpeed", nameKey = "feather.modules.horses.badSpeed", defaultValue = "7.0", order = @Order(26), dependsOn = @DependsOn(id = "colorHorseStats"))
		@Range(min = 1, max = 20)
		public double badSpeed;

		@Setting(id = "badHealth", nameKey = "feather.modules.horses.badHealth", defaultValue = "20", order = @Order(27), dependsOn = @DependsOn(id = "colorHorseStats"))
		@IntRange(min = 1, max = 40)
		public int badHealth;

		@Setting(id = "badJump", nameKey = "feather.modules.horses.badJump", defaultValue = "2.5", order = @Order(28), dependsOn = @DependsOn(id = "colorHorseStats"))
		@Range(min = 1, max = 6)
		public double badJump;

		@Setting(id = "badCarry", nameKey = "feather.modules.horses.badCarry", defaultValue = "6", order = @Order(29), dependsOn = @DependsOn(id = "colorHorseStats"))
		@IntRange(min = 1, max = 16)
		public int badCarry;

		@Setting(id = "goodSpeed", nameKey = "feather.modules.horses.goodSpeed", defaultValue = "11.0", order = @Order(30), dependsOn = @DependsOn(id = "colorHorseStats"))
		@Range(min = 1, max = 20)
		public double goodSpeed;

		@Setting(id = "goodHealth", nameKey = "feather.modules.horses.goodHealth", defaultValue = "25", order = @Order(30), dependsOn = @DependsOn(id = "colorHorseStats"))
		@IntRange(min = 1, max = 40)
		public int goodHealth;

		@Setting(id = "goodJump", nameKey = "feather.modules.horses.goodJump", defaultValue = "4", order = @Order(31), dependsOn = @DependsOn(id = "colorHorseStats"))
		@Range(min = 1, max = 6)
		public double goodJump;

		@Setting(id = "goodCarry", nameKey = "feather.modules.horses.goodCarry", defaultValue = "9", order = @Order(32), dependsOn = @DependsOn(id = "colorHorseStats"))
		@IntRange(min = 1, max = 16)
		public int goodCarry;

		@Order(40)
		public ModInfo hudTitle = new ModInfo("feather.commonterm.hud");

		@Setting(id = "showPlayerHUD", nameKey = "feather.modules.horses.showPlayerHUD", defaultValue = "true", order = @Order(41))
		public boolean showPlayerHUD;

		@Setting(id = "hideJumpBar", nameKey = "feather.modules.horses.hideJumpBar", defaultValue = "true", order = @Order(42))
		public boolean hideJumpBar;
	}
}
