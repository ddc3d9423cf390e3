/*
 * Orders render commands by scissor value, then by pipeline sort key, then by texture, looking at
 * each later key only when the earlier ones tie. INSTANCE holds no state, so any sort can share
 * it.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.Comparator;

import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;

@ProfileDisable
public enum RenderCommandComparator implements Comparator<class_11244> {
  INSTANCE;

  @Override
  public int compare(class_11244 first, class_11244 second) {
    int order = compareScissors(first.comp_4069(), second.comp_4069());
    if (order != 0) {
      return order;
    }
    RenderPipeline firstPipeline = first.comp_4055();
    RenderPipeline secondPipeline = second.comp_4055();
    order = Integer.compare(firstPipeline.getSortKey(), secondPipeline.getSortKey());
    if (order != 0) {
      return order;
    }
    return compareTextures(first.comp_4056(), second.comp_4056());
  }

  /**
   * A null scissor sorts before any non-null one, and two nulls tie, so the pipeline key decides.
   * Non-null values are compared on four integer accessors in a fixed order. For example,
   * (0,0,10,5) precedes (0,0,10,8) because only the last value differs.
   */
  private static int compareScissors(@Nullable class_8030 first, @Nullable class_8030 second) {
    if (first == null) {
      return second == null ? 0 : -1;
    } else if (second == null) {
      return 1;
    }
    int order = Integer.compare(first.method_49618(), second.method_49618());
    if (order != 0) {
      return order;
    }
    order = Integer.compare(first.method_49619(), second.method_49619());
    if (order != 0) {
      return order;
    }
    order = Integer.compare(first.method_49620(), second.method_49620());
    if (order != 0) {
      return order;
    }
    return Integer.compare(first.method_49621(), second.method_49621());
  }

  /**
   * Nulls sort first here as well. Two non-null textures compare by one integer value, and a full
   * tie returns 0.
   */
  private static int compareTextures(@Nullable class_11231 first, @Nullable class_11231 second) {
    if (first == null) {
      return second == null ? 0 : -1;
    } else if (second == null) {
      return 1;
    }
    return Integer.compare(first.method_71297(), second.method_71297());
  }
}
