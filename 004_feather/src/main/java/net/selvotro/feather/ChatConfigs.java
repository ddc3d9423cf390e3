/*
 * Bundles calculator settings and chat style settings into one snapshot; layout and line states
 * compare snapshots by reference, so any new instance counts as a change.
 */
package net.selvotro.feather;

public class ChatConfigs {
    public ChatConfigs(
        ChatModule.CalculatorSettings chatConfig,
        ChatOptionsModule.ChatSettings styleConfig
    ) {
        this.chatConfig = chatConfig;
        this.styleConfig = styleConfig;
    }

    public static final ChatConfigs DEFAULT = new ChatConfigs(
        new ChatModule.CalculatorSettings(),
        new ChatOptionsModule.ChatSettings()
    );

    public final ChatModule.CalculatorSettings chatConfig;
    public final ChatOptionsModule.ChatSettings styleConfig;
}
