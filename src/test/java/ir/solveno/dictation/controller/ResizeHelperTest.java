/*
 * Checks ResizeHelper and the title bar's maximize toggle on real undecorated stages, with every
 * step run on the FX thread through FxThread.onFx after FxThread.start has launched the toolkit.
 * The first test fires synthetic presses, drags and releases at a 400x300 stage's root pane.
 * Presses near a border must resize the stage within the limits given to addResizeListener and
 * must not reach the pane's own handler. Presses inside must reach the pane and leave the size
 * alone. The mouse helper derives screen coordinates from the stage's current position, so each
 * drag moves the pointer by exactly (dx, dy) on screen.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.FxThread;
import ir.solveno.dictation.ui.TitleBar;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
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
            // Counts the presses that reach the pane itself; border presses must leave it at zero.
            AtomicInteger ownPresses = new AtomicInteger();
            root.setOnMousePressed(e -> ownPresses.incrementAndGet());
            Stage stage = new Stage(StageStyle.UNDECORATED);
            stage.setScene(new Scene(root, 400, 300));
            stage.setX(100);
            stage.setY(100);
            stage.show();
            // The limits are a minimum of 300x200 and a maximum width of 600, with no cap on
            // height, as the assertions below rely on.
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
                // A 1000 px drag down and right from 600x300 would give a negative size; it clamps
                // to the 300x200 minimum.
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 1, 1, 1000, 1000);
                assertEquals(300, stage.getWidth(), 0.5);
                assertEquals(200, stage.getHeight(), 0.5);
                assertEquals(right, stage.getX() + stage.getWidth(), 0.5);
                assertEquals(bottom, stage.getY() + stage.getHeight(), 0.5);

                // inside: the node gets the press and nothing is resized
                mouse(root, stage, MouseEvent.MOUSE_PRESSED, 150, 100, 0, 0);
                mouse(root, stage, MouseEvent.MOUSE_DRAGGED, 150, 100, 40, 40);
                // Only this inner press may raise the count, from 0 to 1.
                assertEquals(1, ownPresses.get());
                assertEquals(300, stage.getWidth(), 0.5);
            } finally {
                // Closing in finally keeps a failed assertion from leaving the window open for
                // later tests.
                stage.close();
            }
        });
    }

    /**
     * The title bar's maximize button fills the screen from a window at the screen's left edge and
     * the second press gives the window its place and size back.
     */
    @Test
    void titleBarMaximizesAWindowAtTheScreenEdge() throws Exception {
        onFx(() -> {
            TitleBar bar = TitleBar.getInstance("normal");
            Stage stage = new Stage(StageStyle.UNDECORATED);
            stage.setScene(new Scene(new VBox(bar)));
            Rectangle2D screen = Screen.getPrimary().getVisualBounds();
            // The window starts flush with the screen's left edge and 50 px below its top, at
            // 1000x600.
            stage.setX(screen.getMinX());
            stage.setY(screen.getMinY() + 50);
            stage.setWidth(1000);
            stage.setHeight(600);
            stage.show();
            try {
                bar.maximizeAndDemaximize();
                // The whole rectangle is compared, so both the position and the size must match
                // the visual bounds.
                assertEquals(screen, new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
                bar.maximizeAndDemaximize();
                assertEquals(new Rectangle2D(screen.getMinX(), screen.getMinY() + 50, 1000, 600),
                        new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
            } finally {
                stage.close();
            }
        });
    }

    /** Fires a mouse event at scene point (x, y) moved on screen by (dx, dy). */
    private static void mouse(Pane target, Stage stage, EventType<MouseEvent> type, double x, double y, double dx, double dy) {
        // For example, with the stage at x 100, a scene x of 398 and dx 50, the screen x is 548
        // and the event's scene x is 448.
        double sx = stage.getX() + x + dx, sy = stage.getY() + y + dy;
        // The arguments give a primary-button event with click count 1 and primaryButtonDown true.
        // Firing it at the pane sends it along the pane's dispatch chain through its scene and
        // window.
        Event.fireEvent(target, new MouseEvent(type, x + dx, y + dy, sx, sy, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

}
