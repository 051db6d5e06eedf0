/*
 * Gives a stage resizing by its edges and corners through one ResizeListener installed as mouse
 * event filters on the scene. Mouse moves near the border choose a resize cursor. A press there
 * records the stage bounds and the screen point, each drag then resizes from those fixed values,
 * and the release ends the resize. The listener is kept in the scene's properties under KEY, so a
 * repeat call detaches it before adding a new one. Filters run before node handlers, so the press,
 * drag, release and click events that a resize consumes never reach controls under the border.
 */
package ir.solveno.dictation.controller;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Edge and corner resizing for undecorated stages. The handler is installed as an event filter
 * on the stage's current scene and acts only within a few pixels of the border, so the title
 * bar's own drag-to-move and maximise keep working.
 */
public class ResizeHelper {

    /**
     * Scene property key that finds the listener installed earlier, keeping one per scene.
     */
    private static final String KEY = "ResizeHelper.listener";

    private ResizeHelper() {
    }

    /**
     * Does nothing when the stage has no scene yet, so it must run after setScene. Width and
     * height are clamped separately to their min and max.
     */
    public static void addResizeListener(Stage stage, double minW, double minH, double maxW, double maxH) {
        Scene scene = stage.getScene();
        if (scene == null)
            return;
        // Called after every setScene and sometimes again on the same scene: keep one listener.
        Object old = scene.getProperties().remove(KEY);
        // Without this, two listeners would both move the stage on every drag.
        if (old instanceof ResizeListener)
            ((ResizeListener) old).remove(scene);
        ResizeListener listener = new ResizeListener(stage, minW, minH, maxW, maxH);
        scene.getProperties().put(KEY, listener);
        scene.addEventFilter(MouseEvent.MOUSE_MOVED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_PRESSED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_DRAGGED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_RELEASED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_CLICKED, listener);
        scene.addEventFilter(MouseEvent.MOUSE_EXITED_TARGET, listener);
    }

    /**
     * The cursor chosen at the press stays in place through the drag, so the edge being resized
     * cannot change mid-drag.
     */
    static class ResizeListener implements EventHandler<MouseEvent> {
        /**
         * Band width in scene pixels: in a scene 800 wide, x below 5 is west and x above 795 is
         * east.
         */
        private static final int BORDER = 5;

        private final Stage stage;
        private final double minW;
        private final double minH;
        private final double maxW;
        private final double maxH;
        private Cursor cursor = Cursor.DEFAULT;
        /**
         * Only a cursor this listener set is reset, so cursors set by other code are left alone.
         */
        private boolean cursorSet;
        private boolean resizing;
        // The click that ends a resize must not reach a button under the border, such as close.
        private boolean swallowClick;
        // The stage bounds and the screen point at the press.
        private double startX;
        private double startY;
        private double startW;
        private double startH;
        private double pressX;
        private double pressY;

        ResizeListener(Stage stage, double minW, double minH, double maxW, double maxH) {
            this.stage = stage;
            this.minW = minW;
            this.minH = minH;
            this.maxW = maxW;
            this.maxH = maxH;
        }

        void remove(Scene scene) {
            scene.removeEventFilter(MouseEvent.MOUSE_MOVED, this);
            scene.removeEventFilter(MouseEvent.MOUSE_PRESSED, this);
            scene.removeEventFilter(MouseEvent.MOUSE_DRAGGED, this);
            scene.removeEventFilter(MouseEvent.MOUSE_RELEASED, this);
            scene.removeEventFilter(MouseEvent.MOUSE_CLICKED, this);
            scene.removeEventFilter(MouseEvent.MOUSE_EXITED_TARGET, this);
        }

        @Override
        public void handle(MouseEvent event) {
            Scene scene = stage.getScene();
            if (scene == null)
                return;
            if (event.getEventType() == MouseEvent.MOUSE_MOVED) {
                cursor = cursorAt(event.getSceneX(), event.getSceneY(), scene.getWidth(), scene.getHeight());
                if (cursor != Cursor.DEFAULT) {
                    scene.setCursor(cursor);
                    cursorSet = true;
                } else if (cursorSet) {
                    scene.setCursor(Cursor.DEFAULT);
                    cursorSet = false;
                }
            } else if (event.getEventType() == MouseEvent.MOUSE_EXITED_TARGET) {
                // Resets only when the scene itself is left, not when the pointer leaves a child
                // node, and never mid-resize, since a drag may go past the window.
                if (!resizing && cursorSet && event.getTarget() == scene) {
                    scene.setCursor(Cursor.DEFAULT);
                    cursorSet = false;
                }
            } else if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
                swallowClick = false;
                cursor = cursorAt(event.getSceneX(), event.getSceneY(), scene.getWidth(), scene.getHeight());
                // On a non-resizable stage the press passes through untouched.
                if (cursor != Cursor.DEFAULT && stage.isResizable()) {
                    resizing = true;
                    swallowClick = true;
                    startX = stage.getX();
                    startY = stage.getY();
                    startW = stage.getWidth();
                    startH = stage.getHeight();
                    pressX = event.getScreenX();
                    pressY = event.getScreenY();
                    // Consuming the press keeps the title bar's drag-to-move from also starting.
                    event.consume();
                }
            } else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED) {
                if (resizing) {
                    // Deltas are measured from the press point, not from the last drag, so errors
                    // do not build up over many events.
                    resize(event.getScreenX() - pressX, event.getScreenY() - pressY);
                    event.consume();
                }
            } else if (event.getEventType() == MouseEvent.MOUSE_RELEASED) {
                if (resizing) {
                    resizing = false;
                    event.consume();
                }
            } else if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
                if (swallowClick) {
                    swallowClick = false;
                    event.consume();
                }
            }
        }

        /**
         * West edge example: startX 100, startW 400, dx +50 give width 350 and x 150, so the right
         * edge stays at 500. With minW 380, the width is 380 and x is 120, and the right edge
         * still stays at 500.
         */
        private void resize(double dx, double dy) {
            boolean west = cursor == Cursor.W_RESIZE || cursor == Cursor.NW_RESIZE || cursor == Cursor.SW_RESIZE;
            boolean east = cursor == Cursor.E_RESIZE || cursor == Cursor.NE_RESIZE || cursor == Cursor.SE_RESIZE;
            boolean north = cursor == Cursor.N_RESIZE || cursor == Cursor.NW_RESIZE || cursor == Cursor.NE_RESIZE;
            boolean south = cursor == Cursor.S_RESIZE || cursor == Cursor.SW_RESIZE || cursor == Cursor.SE_RESIZE;
            if (east)
                stage.setWidth(clamp(startW + dx, minW, maxW));
            if (west) {
                double width = clamp(startW - dx, minW, maxW);
                stage.setX(startX + startW - width);
                stage.setWidth(width);
            }
            if (south)
                stage.setHeight(clamp(startH + dy, minH, maxH));
            if (north) {
                double height = clamp(startH - dy, minH, maxH);
                stage.setY(startY + startH - height);
                stage.setHeight(height);
            }
        }

        /**
         * If min exceeds max, min wins.
         */
        private static double clamp(double value, double min, double max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Corners are tested before edges, so a point like (2,2), inside both bands, gets
         * NW_RESIZE.
         */
        private static Cursor cursorAt(double sceneX, double sceneY, double width, double height) {
            boolean west = sceneX < BORDER;
            boolean east = sceneX > width - BORDER;
            boolean north = sceneY < BORDER;
            boolean south = sceneY > height - BORDER;
            if (north && west)
                return Cursor.NW_RESIZE;
            if (north && east)
                return Cursor.NE_RESIZE;
            if (south && west)
                return Cursor.SW_RESIZE;
            if (south && east)
                return Cursor.SE_RESIZE;
            if (west)
                return Cursor.W_RESIZE;
            if (east)
                return Cursor.E_RESIZE;
            if (north)
                return Cursor.N_RESIZE;
            if (south)
                return Cursor.S_RESIZE;
            return Cursor.DEFAULT;
        }
    }
}
