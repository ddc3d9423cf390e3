/*
 * Message with action LOAD_PAUSE_SCREEN_SELECTIONS that carries three lists for the pause screen:
 * main, header and footer entries, serialized under "main", "header" and "footer". The lists are
 * kept as given, and the getters return those same objects.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PauseScreenSelectionsPayload implements ActionProvider {

  @SerializedName("main")
  private final List<MainSelection> mainSelections;
  @SerializedName("header")
  private final List<HeaderSelection> headerSelections;
  @SerializedName("footer")
  private final List<ProjectInfo> footerSelections;

  /**
   * The NotNull marks are annotations only. Nothing here rejects a null list, so the getters'
   * NotNull promise depends on the callers.
   */
  public PauseScreenSelectionsPayload(
    @NotNull List<MainSelection> main,
    @NotNull List<HeaderSelection> header,
    @NotNull List<ProjectInfo> footer
  ) {
    this.mainSelections = main;
    this.headerSelections = header;
    this.footerSelections = footer;
  }

  @NotNull
  public List<MainSelection> getMainSelections() {
    return this.mainSelections;
  }

  @NotNull
  public List<HeaderSelection> getHeaderSelections() {
    return this.headerSelections;
  }

  @NotNull
  public List<ProjectInfo> getFooterSelections() {
    return this.footerSelections;
  }

  @NotNull
  @Override()
  public MessageType getAction() {
    return MessageType.LOAD_PAUSE_SCREEN_SELECTIONS;
  }
}
