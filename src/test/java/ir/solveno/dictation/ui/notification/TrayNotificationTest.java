package ir.solveno.dictation.ui.notification;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.ui.notification.models.CustomStage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static ir.solveno.dictation.FxThread.toasts;
import static ir.solveno.dictation.FxThread.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
        new TrayNotification("خطا", "پیامی طولانی برای آزمودن شکستن خط در پنجره اعلان", 1500, Notifications.ERROR)
                .showAndDismiss();
        new TrayNotification("پیام بدون عنوان", Notifications.SUCCESS).showAndDismiss();

        // the first window of a fresh toolkit takes seconds to build and show under Xvfb
        waitFor(() -> toasts().size() == 2, 30);
        List<CustomStage> toasts = toasts();
        CustomStage first = toasts.get(0), second = toasts.get(1);
        assertTrue(second.getY() + second.getHeight() <= first.getY(), "second toast is above the first");

        // the first (1500 ms) is gone well before the second (default time)
        waitFor(() -> toasts().size() == 1, 3);
        assertEquals(List.of(second), toasts());
        waitFor(() -> toasts().isEmpty(), 6);
    }
}
