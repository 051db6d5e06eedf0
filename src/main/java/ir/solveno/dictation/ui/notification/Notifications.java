/*
 * Five notification types, each pairing a classpath icon path with a hex accent colour;
 * TrayNotification loads the icon as a resource and uses the colour for the title text and the
 * border.
 */
package ir.solveno.dictation.ui.notification;

/**
 * The notification types, each with its icon and accent colour.
 */
public enum Notifications implements Notification {
    INFORMATION("/icons/notification/info.png", "#2C54AB"),
    NOTICE("/icons/notification/notice.png", "#8D9695"),
    SUCCESS("/icons/notification/success.png", "#009961"),
    WARNING("/icons/notification/warning.png", "#E23E0A"),
    ERROR("/icons/notification/error.png", "#CC0033");

    /**
     * Absolute classpath path, resolved through Class.getResource.
     */
    private final String urlResource;
    private final String paintHex;

    Notifications(String urlResource, String paintHex) {
        this.urlResource = urlResource;
        this.paintHex = paintHex;
    }

    @Override
    public String getURLResource() {
        return urlResource;
    }

    @Override
    public String getPaintHex() {
        return paintHex;
    }
}
