/*
 * Holds one line of a split chat message in final fields and exposes them through RenderStateView:
 * getRenderTarget gives the parent ChatMessage, getDepthTarget the TextSequence, isEnabled the
 * first-line flag and getHeight the stored split width. getWidth returns the parent message's
 * getPriority() instead. equals, hashCode and toString read all four values through those getters.
 */
package net.selvotro.feather;

public final class ChatLine2 implements RenderStateView {

  private final ChatMessage parentMessage;
  private final TextSequence textContent;
  private final boolean isFirst;
  private final int splitWidth;

  @Override
  public int getWidth() {
    return this.parentMessage.getPriority();
  }

  public ChatLine2(ChatMessage parentMessage, TextSequence textContent, boolean isFirst,
      int splitWidth) {
    this.parentMessage = parentMessage;
    this.textContent = textContent;
    this.isFirst = isFirst;
    this.splitWidth = splitWidth;
  }

  @Override
  public ChatMessage getRenderTarget() {
    return this.parentMessage;
  }

  @Override
  public TextSequence getDepthTarget() {
    return this.textContent;
  }

  @Override
  public boolean isEnabled() {
    return this.isFirst;
  }

  @Override
  public int getHeight() {
    return this.splitWidth;
  }

  /**
   * Checks the flag and the int first, then the parent message and the text with null-safe equals,
   * so two lines match only when all four agree.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ChatLine2 other)) {
      return false;
    }
    if (this.isEnabled() != other.isEnabled()) {
      return false;
    }
    if (this.getHeight() != other.getHeight()) {
      return false;
    }
    Object thisParentMessage = this.getRenderTarget();
    Object otherParentMessage = other.getRenderTarget();
    if (thisParentMessage == null ? otherParentMessage != null : !thisParentMessage.equals(otherParentMessage)) {
      return false;
    }
    Object thisTextContent = this.getDepthTarget();
    Object otherTextContent = other.getDepthTarget();
    if (thisTextContent == null ? otherTextContent != null : !thisTextContent.equals(otherTextContent)) {
      return false;
    }
    return true;
  }

  /**
   * Mixes the same four values that equals compares, using 59 as the multiplier, 79 or 97 for true
   * or false, and 43 for null, so equal lines get equal hashes.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = result * 59 + (this.isEnabled() ? 79 : 97);
    result = result * 59 + this.getHeight();
    Object parentMessage = this.getRenderTarget();
    result = result * 59 + (parentMessage == null ? 43 : parentMessage.hashCode());
    Object textContent = this.getDepthTarget();
    result = result * 59 + (textContent == null ? 43 : textContent.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Labels the output FChatLine and prints field names rather than the getter names used to read
    // the values.
    return "FChatLine(parentMessage=" + this.getRenderTarget() + ", textContent=" + this.getDepthTarget()
        + ", isFirst=" + this.isEnabled() + ", splitWidth=" + this.getHeight() + ")";
  }

}
