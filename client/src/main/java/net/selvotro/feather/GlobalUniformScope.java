/*
 * Holds a GlobalUniformDataManager, a RenderSystemState and the ResolvedUniformData for one scope.
 * close hands the held state back to the manager's restoreState, so a try-with-resources block
 * restores that state when it ends, including when it ends with an exception. equals, hashCode and
 * toString treat an instance as a value over those three fields.
 */
package net.selvotro.feather;

public final class GlobalUniformScope implements AutoCloseable {
    private final GlobalUniformDataManager manager;
    private final RenderSystemState renderSystemState;
    private final ResolvedUniformData resolvedUniformData;

    /**
     * Each call restores the same held state again, so calling close twice runs restoreState
     * twice.
     */
    @Override
    public void close() {
        this.manager.restoreState(this.renderSystemState);
    }

    public GlobalUniformScope(GlobalUniformDataManager manager, RenderSystemState renderSystemState, ResolvedUniformData resolvedUniformData) {
        this.manager = manager;
        this.renderSystemState = renderSystemState;
        this.resolvedUniformData = resolvedUniformData;
    }

    public GlobalUniformDataManager getManager() {
        return this.manager;
    }

    public RenderSystemState getRenderSystemState() {
        return this.renderSystemState;
    }

    public ResolvedUniformData getResolvedUniformData() {
        return this.resolvedUniformData;
    }

    /**
     * Compares the three fields pairwise, with null equal only to null; since the class is final,
     * instanceof admits only GlobalUniformScope itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GlobalUniformScope)) return false;
        GlobalUniformScope other = (GlobalUniformScope)o;
        Object this$manager = this.getManager();
        Object other$manager = other.getManager();
        if (this$manager == null ? other$manager != null : !this$manager.equals(other$manager)) return false;
        Object this$renderSystemState = this.getRenderSystemState();
        Object other$renderSystemState = other.getRenderSystemState();
        if (this$renderSystemState == null ? other$renderSystemState != null : !this$renderSystemState.equals(other$renderSystemState)) return false;
        Object this$resolvedUniformData = this.getResolvedUniformData();
        Object other$resolvedUniformData = other.getResolvedUniformData();
        if (this$resolvedUniformData == null ? other$resolvedUniformData == null : this$resolvedUniformData.equals(other$resolvedUniformData)) return true;
        return false;
    }

    /**
     * Folds the field hashes with multiplier 59 and uses 43 for a null field; with all three
     * fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $manager = this.getManager();
        result = result * 59 + ($manager == null ? 43 : $manager.hashCode());
        Object $renderSystemState = this.getRenderSystemState();
        result = result * 59 + ($renderSystemState == null ? 43 : $renderSystemState.hashCode());
        Object $resolvedUniformData = this.getResolvedUniformData();
        result = result * 59 + ($resolvedUniformData == null ? 43 : $resolvedUniformData.hashCode());
        return result;
    }

    /**
     * Output depends on each field's own toString.
     */
    @Override
    public String toString() {
        return "GlobalUniformScope(manager=" + this.getManager() + ", renderSystemState=" + this.getRenderSystemState() + ", resolvedUniformData=" + this.getResolvedUniformData() + ")";
    }
}
