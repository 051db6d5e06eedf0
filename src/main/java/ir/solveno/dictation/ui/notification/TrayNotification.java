/*
 * Builds a toast from a title, a message and a Notification type, and hands it to a CustomStage
 * and a FadeAnimation. showAndDismiss moves the work onto the FX thread when needed, because the
 * nodes, the stage and the animation are all built there. show wraps buildContent's node in a
 * CustomStage, which places itself on screen, and plays fade-in, a pause of dismissMillis and
 * fade-out, then closes it. The message is broken into lines beforehand by measuring words.
 */
package ir.solveno.dictation.ui.notification;

import ir.solveno.dictation.ui.notification.animations.FadeAnimation;
import ir.solveno.dictation.ui.notification.models.CustomStage;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * A toast in the bottom-right corner of the screen with a title, a message and the icon and
 * colour of its notification type. It may be created and shown from any thread.
 */
public class TrayNotification {
    /**
     * Time held at full opacity; the 300 ms fades come on top of it.
     */
    private static final int DEFAULT_DISMISS_MILLIS = 4000;
    private static final double WIDTH = 360;
    private static final double ICON_SIZE = 32;

    private final String title;
    private final String message;
    private final int dismissMillis;
    private final Notification type;

    public TrayNotification(String title, String message, Notification type) {
        this(title, message, DEFAULT_DISMISS_MILLIS, type);
    }

    /**
     * An empty title makes buildContent hide the title label.
     */
    public TrayNotification(String message, Notification type) {
        this("", message, DEFAULT_DISMISS_MILLIS, type);
    }

    public TrayNotification(String title, String message, int dismissMillis, Notification type) {
        this.title = title;
        this.message = message;
        this.dismissMillis = dismissMillis;
        this.type = type;
    }

    /**
     * Shows the toast, keeps it for the dismiss time and then fades it out.
     */
    public void showAndDismiss() {
        // On the FX thread the toast is shown at once; any other thread must defer through
        // runLater, since stages may only be created and shown on the FX thread.
        if (Platform.isFxApplicationThread()) {
            show();
        } else {
            Platform.runLater(this::show);
        }
    }

    private void show() {
        new FadeAnimation(new CustomStage(buildContent())).playSequential(Duration.millis(dismissMillis));
    }

    private HBox buildContent() {
        ImageView icon = new ImageView(new Image(
                TrayNotification.class.getResource(type.getURLResource()).toExternalForm(),
                ICON_SIZE, ICON_SIZE, true, true));

        Label titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-weight: bold; -fx-font-size: 14px; -fx-text-fill: " + type.getPaintHex() + ";");
        // A null or empty title is both invisible and unmanaged, so it takes no room in the VBox.
        boolean hasTitle = title != null && !title.isEmpty();
        titleLabel.setVisible(hasTitle);
        titleLabel.setManaged(hasTitle);

        // 360 - 32 - 50 = 278 pixels for text, the 50 covering the root's padding, spacing and
        // border.
        double textWidth = WIDTH - ICON_SIZE - 50;
        Font messageFont = Font.font("Vazir", 13);
        Label messageLabel = new Label(breakLines(message, messageFont, textWidth));
        messageLabel.setFont(messageFont);
        messageLabel.setStyle("-fx-text-fill: #333333;");
        messageLabel.setPrefWidth(textWidth);
        // Keeps the label from being squeezed below the height its lines need.
        messageLabel.setMinHeight(Region.USE_PREF_SIZE);
        boolean hasMessage = message != null && !message.isEmpty();
        messageLabel.setVisible(hasMessage);
        messageLabel.setManaged(hasMessage);

        VBox texts = new VBox(4, titleLabel, messageLabel);
        texts.setAlignment(Pos.CENTER_LEFT);
        texts.setPrefWidth(textWidth);

        HBox root = new HBox(12, icon, texts);
        // Right-to-left order puts the icon at the right edge, ahead of the Persian text.
        root.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        root.setAlignment(Pos.CENTER_LEFT);
        root.setPadding(new Insets(12));
        root.setPrefWidth(WIDTH);
        root.setStyle("-fx-font-family: 'Vazir', 'IranSans'; -fx-background-color: white;"
                + " -fx-background-radius: 8; -fx-border-radius: 8; -fx-border-width: 2;"
                + " -fx-border-color: " + type.getPaintHex() + ";");
        return root;
    }

    /**
     * Breaks the message into lines no wider than the text column. JavaFX's own wrapping lets
     * lines of right-to-left text run past the label's width, so the lines are measured here.
     */
    private static String breakLines(String message, Font font, double width) {
        // A null message stays null, and the label is hidden below because hasMessage is false.
        if (message == null) {
            return null;
        }
        Text measure = new Text();
        measure.setFont(font);
        StringBuilder lines = new StringBuilder();
        String line = "";
        for (String word : message.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            measure.setText(longer);
            // A word joins the current line while the measured width stays within the column;
            // otherwise the line is flushed and the word starts a new one. The check is skipped
            // while the line is empty, so a single word wider than the column is never split.
            if (!line.isEmpty() && measure.getLayoutBounds().getWidth() > width) {
                lines.append(line).append('\n');
                line = word;
            } else {
                line = longer;
            }
        }
        return lines.append(line).toString();
    }
}
