package ir.solveno.dictation.ui.notification.models;

import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent, always-on-top stage for one notification. When shown it places itself in the
 * bottom-right corner of the primary screen, above the notification stages already showing.
 * Must be used on the FX thread.
 */
public class CustomStage extends Stage {
    private static final double GAP = 10;
    // The notification stages currently on screen, oldest first.
    private static final List<CustomStage> showingStages = new ArrayList<>();

    public CustomStage(Parent content) {
        initStyle(StageStyle.TRANSPARENT);
        setAlwaysOnTop(true);
        Scene scene = new Scene(content);
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);

        // The stage is placed before it is shown, from the content's preferred size, as the
        // window's own size is not known yet.
        setOnShowing(event -> {
            content.applyCss();
            double width = content.prefWidth(-1);
            double height = content.prefHeight(width);
            Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
            double bottom = bounds.getMaxY();
            for (CustomStage other : showingStages) {
                bottom = Math.min(bottom, other.getY());
            }
            setX(bounds.getMaxX() - width - GAP);
            setY(bottom - height - GAP);
            showingStages.add(this);
        });
        setOnHidden(event -> showingStages.remove(this));
    }
}
