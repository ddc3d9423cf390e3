package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PassResourceList {
    private static final FeatherAssert assertions = Assertions.forName("PassResourceList");

    private final List<List<TextureHandle>> passResources;
    private final int passCount;
    private final String debugName;

    /**
     * Create a resource list for the specified number of passes.
     *
     * @param passCount Number of passes to support
     * @param debugName Name for debugging
     */
    public PassResourceList(int passCount, String debugName) {
        // This only reports. A negative count then makes the ArrayList constructor throw
        // IllegalArgumentException, while zero builds a list in which every index is invalid.
        assertions.that(passCount > 0, "Pass count must be positive");
        
        this.passCount = passCount;
        this.debugName = debugName;
        this.passResources = new ArrayList<>(passCount);
        
        // Initialize empty resource lists for each pass
        for (int i = 0; i < passCount; i++) {
            // The null slots keep the list size equal to passCount so that set(passIndex, ...)
            // works. A real list is created only on the first add to that pass.
            passResources.add(null); // Lazy initialization
        }
    }

    /**
     * Add a resource to a specific pass.
     *
     * @param passIndex Pass index
     * @param handle Resource handle to add
     */
    public void addResource(int passIndex, TextureHandle handle) {
        // An out-of-range index is reported by isValidPass and the handle is dropped.
        if (!isValidPass(passIndex)) {
            return;
        }
        
        assertions.notNull(handle, "Handle cannot be null");
        
        // Lazy initialization of resource list
        List<TextureHandle> resources = passResources.get(passIndex);
        if (resources == null) {
            resources = new ArrayList<>();
            passResources.set(passIndex, resources);
        }
        
        // Duplicates are not filtered: adding the same handle twice stores it twice and counts it
        // twice in getResourceCount.
        resources.add(handle);
    }

    /**
     * Get all resources for a specific pass.
     *
     * @param passIndex Pass index
     * @return List of resource handles (never null, may be empty)
     */
    public List<TextureHandle> getResources(int passIndex) {
        if (!isValidPass(passIndex)) {
            return Collections.emptyList();
        }
        
        List<TextureHandle> resources = passResources.get(passIndex);
        // A present list is returned directly, so caller changes alter this pass. The empty
        // fallback is immutable and rejects adds.
        return resources != null ? resources : Collections.emptyList();
    }

    /**
     * Check if a pass has any resources.
     *
     * @param passIndex Pass index
     * @return true if the pass has resources
     */
    public boolean hasResources(int passIndex) {
        if (!isValidPass(passIndex)) {
            return false;
        }
        
        List<TextureHandle> resources = passResources.get(passIndex);
        return resources != null && !resources.isEmpty();
    }

    /**
     * Get total number of resources across all passes.
     *
     * @return Total resource count
     */
    public int getResourceCount() {
        int count = 0;
        for (List<TextureHandle> resources : passResources) {
            if (resources != null) {
                count += resources.size();
            }
        }
        return count;
    }

    /**
     * Get number of passes that have resources.
     *
     * @return Number of passes with resources
     */
    public int getActivePassCount() {
        int count = 0;
        for (List<TextureHandle> resources : passResources) {
            // A list that was created and later emptied through getResources is not counted as
            // active.
            if (resources != null && !resources.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private boolean isValidPass(int passIndex) {
        // Valid indices run from 0 to passCount - 1. For example, index 3 with passCount 3 is
        // rejected.
        if (passIndex < 0 || passIndex >= passCount) {
            assertions.fail("{}: Invalid pass index {} (pass count: {})", debugName, passIndex, passCount);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // For example, a list named "bloom" with 4 passes, 2 of them holding 5 handles in total,
        // prints "bloom[passes=4, active=2, resources=5]".
        return String.format("%s[passes=%d, active=%d, resources=%d]", 
            debugName, passCount, getActivePassCount(), getResourceCount());
    }
}
