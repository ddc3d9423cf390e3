package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one SignLineWidths.LineWidthMemo; the getter may return null.
 */
public interface LineWidthMemory {

    SignLineWidths.@Nullable LineWidthMemo dawn$rememberedLineWidths();
    
    void dawn$rememberLineWidths(SignLineWidths.LineWidthMemo memo);
    
}
