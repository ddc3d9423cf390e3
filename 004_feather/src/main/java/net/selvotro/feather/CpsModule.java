/*
 * Shows the click rate from a CpsCounter as HUD text. When the counter reports a change, this
 * module rereads both totals, rounds them to the configured digits and rebuilds text only if a
 * rounded value moved. onTick refreshes the formatter's digits and rebuilds text every tick, so
 * setting changes appear within a tick. CpsTextElement exposes text and takes its layout from the
 * settings.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDescriptor(
   info = ModuleType.CPS,
   details = @ModuleDetails(
      nameKey = "feather.modulename.cps",
      iconUrl = "https://assets.cdn.example/game/mods/cps.svg",
      descriptionKey = "feather.moduledescription.cps",
      categories = {Category.PVP, Category.HUD}
   )
)
@ElementBinding(
   element = @ElementClass(type = CpsModule.CpsTextElement.class)
)
public class CpsModule extends HudContainer<CpsModule.CpsSettings> implements CpsCounter.CpsListener {
   private static final String SEPARATOR = " | ";
   // Passes this module both as the owner whose loaded state gates counting and as the listener.
   private final CpsCounter counter = new CpsCounter(this, this);
   private final DecimalFormat format = Formats.decimalFormat("#.#");
   private double leftCps = 0.0D;
   private double rightCps = 0.0D;
   String text;

   @Override
   public void onCpsUpdate(double leftCps, double rightCps) {
      boolean changed = false;
      double updatedLeft = Formats.round(this.counter.getLeftCps(), ((CpsSettings)this.context).digits);
      if (updatedLeft != this.leftCps) {
         this.leftCps = updatedLeft;
         changed = true;
      }

      double updatedRight = Formats.round(this.counter.getRightCps(), ((CpsSettings)this.context).digits);
      if (updatedRight != this.rightCps) {
         this.rightCps = updatedRight;
         changed = true;
      }

      if (changed) {
         this.updateText();
      }

   }

   private void updateText() {
      // Example: left 7.5 and right 3, with right enabled and showCpsText on, give "7.5 | 3 CPS";
      // with right off it gives "7.5 CPS".
      this.text = this.format.format(this.leftCps) + (((CpsSettings)this.context).right ? " | " + this.format.format(this.rightCps) : "") + (((CpsSettings)this.context).showCpsText ? " CPS" : "");
   }

   @Override
   public void onStart2() {
      super.onStart2();
      // Builds text at start so the element has something to show before the first click.
      this.updateText();
   }

   @Override
   public void onTick() {
      super.onTick();
      Formats.applyDigits(this.format, ((CpsSettings)this.context).digits);
      this.updateText();
   }

   public static class CpsSettings extends ModuleConfig {
      /**
       * The UiOrder values place position first, then the title and settings in order from 10 to
       * 14.
       */
      @ConfigOption(
         ui = @UiOrder(
            value = 0
         )
      )
      @Anchor(
         anchor = Alignment.TOP_LEFT,
         offset = 41.0D
      )
      public SimpleHudElementConfig position;
      @UiOrder(
         value = 10
      )
      public NamedEntry title = new NamedEntry("feather.titles.cps");
      @Setting(
         id = "digits",
         nameKey = "feather.commonterm.digits",
         ui = @UiOrder(
            value = 11
         )
      )
      @Precision(
         places = 2
      )
      public int digits;
      @Setting(
         id = "right",
         nameKey = "feather.commonterm.right",
         defaultValue = "true",
         ui = @UiOrder(
            value = 12
         )
      )
      public boolean right;
      @Setting(
         id = "showCPSText",
         nameKey = "feather.modules.cps.crosshair.showCPSText",
         defaultValue = "false",
         ui = @UiOrder(
            value = 13
         )
      )
      public boolean showCpsText;
      @Setting(
         id = "lineColor",
         nameKey = "feather.commonterm.linecolor",
         defaultValue = "false/0/0/0",
         ui = @UiOrder(
            value = 14
         )
      )
      public ChromaColor lineColor;
   }

   public class CpsTextElement extends TextElement {
      @Override
      public Object getValue() {
         // This is null until onStart2 or an update has built the text.
         return CpsModule.this.text;
      }

      @Override
      public boolean isSuffixFirst() {
         return false;
      }

      @Override
      public SimpleHudElementConfig getLayoutContext() {
         return ((CpsSettings)CpsModule.this.context).position;
      }
   }
}
