package net.selvotro.feather;

/**
 * Callback that submits commands to a command list.
 */
public interface CommandCollector {
    
    /**
     * Called to collect and submit commands.
     * 
     * @param encoder Command list to submit commands to
     */
    void onCommandCollect(DrawCommandEncoder encoder);
}
