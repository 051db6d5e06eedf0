package ir.solveno.dictation.controller;

import ir.solveno.dictation.FxThread;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static ir.solveno.dictation.FxThread.onFx;
import static org.junit.jupiter.api.Assertions.*;

class ResizeHelperTest {

    @BeforeAll
    static void startFx() {
        FxThread.start();
    }

    @Test
    void bordersResizeWithinLimitsAndInnerDragsReachTheNodes() throws Exception {
        onFx(() -> {
            Pane root = new Pane();
            AtomicInteger ownPresses = new AtomicInteger();
            root.setOnMousePressed(e -> ownPresses.incrementAndGet());
            Stage stage = new Stage(StageStyle.UNDECORATED);
            stage.setScene(new Scene(root, 400, 300));
            stage.setX(100);
            stage.setY(100);
            stage.show();
            ResizeHelper.addResizeListener(stage, 300, 200, 600, Double.MAX_VALUE);
            try {
                // east edge: +50
                mouse(root, stage, MouseEvent.MOUSE_PRESSED, 398, 150, 0, 0);
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 398, 150, 50, 0);
                mouse(root, stage, MouseEvent.MOUSE_RELEASED, 398, 150, 50, 0);
                assertEquals(450, stage.getWidth(), 0.5);
                assertEquals(0, ownPresses.get(), "a press on the border is the resizer's");

                // east edge beyond the maximum width
                mouse(root, stage, MouseEvent.MOUSE_PRESSED, 448, 150, 0, 0);
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 448, 150, 500, 0);
                assertEquals(600, stage.getWidth(), 0.5);

                // north-west corner below the minimum: the right and bottom edges stay put
                double right = stage.getX() + stage.getWidth(), bottom = stage.getY() + stage.getHeight();
                mouse(root, stage, MouseEvent.MOUSE_PRESSED, 1, 1, 0, 0);
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 1, 1, 1000, 1000);
                assertEquals(300, stage.getWidth(), 0.5);
                assertEquals(200, stage.getHeight(), 0.5);
                assertEquals(right, stage.getX() + stage.getWidth(), 0.5);
                assertEquals(bottom, stage.getY() + stage.getHeight(), 0.5);

                // inside: the node gets the press and nothing is resized
                mouse(root, stage, MouseEvent.MOUSE_PRESSED, 150, 100, 0, 0);
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 150, 100, 40, 40);
                assertEquals(1, ownPresses.get());
                assertEquals(300, stage.getWidth(), 0.5);
            } finally {
                stage.close();
            }
        });
    }

    /** Fires a mouse event at scene point (x, y) moved on screen by (dx, dy). */
    private static void mouse(Pane target, Stage stage, EventType<MouseEvent> type, double x, double y, double dx, double dy) {
        double sx = stage.getX() + x + dx, sy = stage.getY() + y + dy;
        Event.fireEvent(target, new MouseEvent(type, x + dx, y + dy, sx, sy, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

}
