/*
 * Builds TextRenderParams for one entity from values given through chained setters. A successful
 * build resets those values, so each build starts from an empty builder. collect runs a full
 * nametag build and keeps the result, which current() returns until the next collect.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_742;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class NameTagDataBuilder {

  private static final FeatherAssert LOGGER = Assertions.forName(
    "NameTagBatchDataBuilder");
  private static final Logger LOGGER2 = LoggerFactory2.createAllLevelLogger(
    "NameTagBatchDataBuilder");

  private class_1297 entity;
  /**
   * Boxed so build can tell a value that was never set (null) from false.
   */
  private Boolean scoreboard;
  private Integer overriddenFontColor;
  @Nullable
  private TextRenderParams current;

  /**
   * Clears only the pending inputs; the value held for current() is kept.
   */
  public void reset() {
    entity = null;
    scoreboard = null;
    overriddenFontColor = null;
  }

  public NameTagDataBuilder setEntity(class_1297 e) {
    entity = e;
    return this;
  }

  public NameTagDataBuilder setScoreboard(boolean isScoreboard) {
    scoreboard = isScoreboard;
    return this;
  }

  public NameTagDataBuilder setOverriddenFontColor(int overriddenFontColor) {
    this.overriddenFontColor = overriddenFontColor;
    return this;
  }

  /**
   * Builds the nametag data of the entity whose nametag is drawn next; current() returns it until
   * the next entity is collected. A nametag is never a scoreboard line.
   */
  public void collect(class_1297 e) {
    setEntity(e);
    setScoreboard(false);
    current = build();
  }

  @Nullable
  public TextRenderParams current() {
    return current;
  }

  @Nullable
  public TextRenderParams build() {
    // With no entity there is nothing to build, and the other fields are left as they are.
    if (entity == null) {
      return null;
    }
    // For class_742 entities the scoreboard flag must be set explicitly; this early return skips
    // reset(), so the builder keeps its values.
    if (entity instanceof class_742 && scoreboard == null) {
      LOGGER.fail("Missing isScoreboard when building data");
      return null;
    }

    // An unset scoreboard flag counts as false; with no override color the override flag is false
    // and -1 is passed, e.g. setOverriddenFontColor(0xFFFFFF) gives true and 0xFFFFFF.
    TextRenderParams data = new TextRenderParams(entity, true, true, scoreboard != null ? scoreboard : false,
            overriddenFontColor != null, overriddenFontColor != null ? overriddenFontColor : -1, VisibilityIntegration.getSettings());
    reset();
    return data;
  }

}
