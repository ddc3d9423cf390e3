// Stand-in for the Discord binding's net.selvotro.fdiscord.activity.ActivityAssets: the images of an activity and
// their hover texts.
package net.selvotro.fdiscord.activity;

public final class ActivityAssets {
    private String largeImage;
    private String largeText;
    private String smallImage;
    private String smallText;

    public String getLargeImage() {
        return this.largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getLargeText() {
        return this.largeText;
    }

    public void setLargeText(String largeText) {
        this.largeText = largeText;
    }

    public String getSmallImage() {
        return this.smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getSmallText() {
        return this.smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }
}
