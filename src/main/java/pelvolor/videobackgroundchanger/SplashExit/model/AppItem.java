/*
 * Mutable holder for one listed app, with a name, an icon link and an app link. It is filled
 * through setters after the no-argument constructor, and each field stays null until it is set.
 */
package pelvolor.videobackgroundchanger.SplashExit.model;

public class AppItem {
    private String appName, iconLink;
    private String appLink;

    public AppItem() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
