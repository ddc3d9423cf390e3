/*
 * Fixes home-page translation keys, a link and an ad texture once, when the class loads, from the
 * edition check. In the mcpvp edition the mcpvp-prefixed keys and the linking image are chosen,
 * and otherwise the plain keys and the ad image. None of these values can change later in the
 * session.
 */
package net.selvotro.feather;

public final class FeatherConstants {

  static final boolean mcpvpEnabled = EditionFlags.isMcpvpEdition();
  public static final String DISCORD_URL = "https://chat.example/lumen";
  static final String DISCORD_LINK = mcpvpEnabled ? DISCORD_URL : DISCORD_URL;
  static final String DISCORD_BUTTON_SUBTITLE_KEY = mcpvpEnabled
    ? "homePage.mcpvp.discordButton.subtitle"
    : "homePage.discordButton.subtitle";
  static final String DISCORD_CLOAK_TITLE_KEY = mcpvpEnabled
    ? "homePage.mcpvp.discordCloak.title"
    : "homePage.discordCloak.title";

  static final String DISCORD_CLOAK_SUBTITLE_KEY = mcpvpEnabled
    ? "homePage.mcpvp.discordCloak.subtitle"
    : "homePage.discordCloak.subtitle";
  static final String DISCORD_AD_TEXTURE = mcpvpEnabled
    ? "resource:/assets/dawn/textures/gui/web/img/mcpvp-linking.png"
    : "resource:/assets/dawn/textures/gui/web/img/discord-ad.png";

  private FeatherConstants() {
  }
}
