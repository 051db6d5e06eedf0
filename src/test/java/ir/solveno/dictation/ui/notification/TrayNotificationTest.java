/*
 * Shows two toasts from the test thread and watches them through FxThread.toasts(). The later
 * toast must sit above the earlier one. The first toast's wrapped message must lie inside its
 * label and clear of the icon. Each toast must close after its own time, so the 1500 ms toast
 * leaves first and the list then empties. Layout checks run on the JavaFX thread through
 * FxThread.fx.
 */
package ir.solveno.dictation.ui.notification;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.ui.notification.models.CustomStage;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static ir.solveno.dictation.FxThread.toasts;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Toasts shown from a non-FX thread under Xvfb.
 */
class TrayNotificationTest {

    @BeforeAll
    static void startToolkit() {
        FxThread.start();
    }

    @Test
    void toastsAppearStackedAndGoAfterTheirDismissTime() throws Exception {
        // 1500 is this toast's dismiss time in milliseconds, far shorter than the default the
        // second one gets.
        new TrayNotification("نسخه جدید", "نسخه جدید در دسترس است. تا زمانی که بروز رسانی انجام نشود برنامه اجرا نخواهد شد.",
                1500, Notifications.ERROR).showAndDismiss();
        new TrayNotification("پیام بدون عنوان", Notifications.SUCCESS).showAndDismiss();

        // the first window of a fresh toolkit takes seconds to build and show under Xvfb
        waitFor(() -> toasts().size() == 2, 30);
        List<CustomStage> toasts = toasts();
        CustomStage first = toasts.get(0), second = toasts.get(1);
        // The second toast's bottom edge must be at or above the first one's top.
        assertTrue(second.getY() + second.getHeight() <= first.getY(), "second toast is above the first");
        // the two-line message stands whole beside the icon
        FxThread.fx(() -> {
            // The layout read here is an HBox holding the icon first, then a VBox whose second
            // child is the message label.
            HBox content = (HBox) first.getScene().getRoot();
            Node icon = content.getChildren().get(0);
            Label message = (Label) ((VBox) content.getChildren().get(1)).getChildren().get(1);
            // The .text node holds the glyphs actually drawn, so its bounds show clipping that the
            // label's own bounds would hide.
            Node text = message.lookup(".text");
            Bounds drawn = text.localToScene(text.getBoundsInLocal());
            Bounds column = message.localToScene(message.getLayoutBounds());
            // The one-pixel slack absorbs rounding between the text and label bounds.
            assertTrue(drawn.getMinX() >= column.getMinX() - 1 && drawn.getMaxX() <= column.getMaxX() + 1
                    && drawn.getMaxY() <= column.getMaxY() + 1, drawn + " outside " + column);
            assertFalse(drawn.intersects(icon.localToScene(icon.getBoundsInLocal())), "the text runs over the icon");
            return null;
        });

        // the first (1500 ms) is gone well before the second (default time)
        waitFor(() -> toasts().size() == 1, 3);
        assertEquals(List.of(second), toasts());
        waitFor(() -> toasts().isEmpty(), 6);
    }
}
