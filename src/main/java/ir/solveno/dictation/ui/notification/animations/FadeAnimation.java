/*
 * Drives one CustomStage's opacity: open shows it fully transparent, a 300 ms Timeline fades it to
 * 1 or 0, and the end of a fade-out closes it. The showing flag is set by open and cleared by
 * close, not read from the window.
 */
package ir.solveno.dictation.ui.notification.animations;

import ir.solveno.dictation.ui.notification.models.CustomStage;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.util.Duration;

/**
 * Shows the stage by fading it in and dismisses it by fading it out and closing it.
 * Must be used on the FX thread.
 */
public class FadeAnimation implements Animation {
    private static final Duration FADE_TIME = Duration.millis(300);

    private final CustomStage stage;
    private boolean showing;

    public FadeAnimation(CustomStage stage) {
        this.stage = stage;
    }

    private Timeline fade(double toOpacity) {
        return new Timeline(new KeyFrame(FADE_TIME, new KeyValue(stage.opacityProperty(), toOpacity)));
    }

    private void close() {
        showing = false;
        stage.close();
    }

    private void open() {
        // A stage already on screen keeps its current opacity instead of dropping back to
        // transparent.
        if (!stage.isShowing()) {
            stage.setOpacity(0);
            stage.show();
        }
        showing = true;
    }

    @Override
    public void playSequential(Duration duration) {
        open();
        // Fade in, hold, fade out: with a 4000 ms hold the toast lasts 4.6 s in all.
        SequentialTransition sequence = new SequentialTransition(fade(1), new PauseTransition(duration), fade(0));
        sequence.setOnFinished(event -> close());
        sequence.play();
    }

    @Override
    public void playShowAnimation() {
        open();
        fade(1).play();
    }

    @Override
    public void playDismissAnimation() {
        Timeline dismissAnimation = fade(0);
        // showing stays true until this fade ends and close runs.
        dismissAnimation.setOnFinished(event -> close());
        dismissAnimation.play();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public CustomStage getStage() {
        return stage;
    }
}
