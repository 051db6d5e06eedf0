/*
 * A JavaFX control that holds a progress value between zero and maxValue, which
 * RingProgressIndicatorSkin draws as an arc whose sweep grows with the value. setProgress jumps
 * straight to a value; onBufferReady uses it to show the energy of each recorded audio buffer.
 * setProgressForPlan instead moves towards a target in small animated steps. A negative argument
 * raises the indeterminate flag, which the skin shows as a spinning arc, and the type string picks
 * the skin's colour scheme.
 */
package ir.solveno.dictation.ui.gauge;

import ir.solveno.dictation.utils.AudioRecorder;
import ir.solveno.dictation.utils.EnergyCalculator;
import ir.solveno.dictation.utils.Settings;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Duration;

/**
 * a ring-shaped progress indicator that can also show the energy of recorded audio
 */
public class RingProgressIndicator extends Control implements AudioRecorder.RecordObserver {

    private DoubleProperty ringWidth = new SimpleDoubleProperty(6);
    private DoubleProperty innerCircleRadius;

    private DoubleProperty progress = new SimpleDoubleProperty(0);
    private ReadOnlyBooleanWrapper indeterminate = new ReadOnlyBooleanWrapper(false);
    private final EnergyCalculator energyCalculator;
    /**
     * Sweep angle in degrees of a full ring, which the skin spreads over values from 0 to
     * maxValue.
     */
    private final float range;
    private int maxValue;
    private String type;

    private boolean up = true;
    /**
     * The animation of the latest setProgressForPlan call, stopped when a newer call starts.
     */
    private Timeline timeline;

    public RingProgressIndicator(int maxValue, int range, int radius, String type) {
        this.type = type;
        this.maxValue = maxValue;
        this.range = range;
        // The calculator is obtained for the sample rate read from settings, so that key must be
        // present when the control is built.
        this.energyCalculator = EnergyCalculator.getInstance(Settings.getInstance().getIntegerProperty("recorder.sample_rate"));

        innerCircleRadius = new SimpleDoubleProperty(radius);

        // The stylesheet must be on the classpath; otherwise getResource returns null and
        // construction fails.
        getStylesheets().add(RingProgressIndicator.class.getResource("/style/ringprogress.css").toExternalForm());
    }

    public RingProgressIndicator(int maxValue, int range, int radius) {
        this(maxValue, range, radius, "plan");
    }

    public void setProgress(double progress) {
        progressProperty().setValue(defaultToMax(progress));
        // The flag follows the raw argument, so a negative call shows the spinner while the stored
        // value is held at 0.
        indeterminate.set(progress < 0);
    }

    public void setProgressForPlan(double progress) {
        double dif = Math.abs(defaultToMax(progress) - this.progress.get());
        // An earlier animation still running would step towards its own target against this one.
        if (timeline != null) {
            timeline.stop();
        }
        if (dif != 0) {
            // moves the progress towards the target in steps of 0.001
            timeline = new Timeline(
                    new KeyFrame(
                            Duration.millis((200 / (dif * 1000))),
                            event -> {
                                // Here progress is the parameter, the target, and this.progress is
                                // the current value; each frame picks its direction from them, and
                                // a downward step that would reach zero or below sets exactly 0.
                                if (defaultToMax(progress) - this.progress.get() > 0) {
                                    progressProperty().setValue(progressProperty().getValue() + 0.001);
                                } else {
                                    if(progressProperty().getValue()-0.001 <=0){
                                        progressProperty().setValue(0);
                                    }
                                        else
                                    progressProperty().setValue(progressProperty().getValue()-0.001);
                                }
                            }
                    )
            );
            // Each animation lasts about 200 ms whatever the distance. For example, moving from 0
            // to 0.25 gives 250 frames of 0.8 ms, each adding 0.001.
            timeline.setCycleCount((int) (dif * 1000));
            timeline.play();

        }
        indeterminate.set(progress < 0);
    }

   /**
    * Clamps into 0..maxValue; with maxValue 100, 130 becomes 100 and -5 becomes 0.
    */
   public double defaultToMax(double value) {
        if (value > maxValue)
            return maxValue;
        else if (value < 0)
            return 0;
        else
            return value;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RingProgressIndicatorSkin(this);
    }

    public final DoubleProperty ringWidthProperty() {
        return ringWidth;
    }

    public final double getRingWidth() {
        return ringWidthProperty().get();
    }

    public double getProgress() {
        return progress.get();
    }

    public DoubleProperty progressProperty() {
        return progress;
    }

    public boolean isIndeterminate() {
        return indeterminate.get();
    }

    public ReadOnlyBooleanProperty indeterminateProperty() {
        return indeterminate.getReadOnlyProperty();
    }

    public final DoubleProperty innerCircleRadiusProperty() {
        return innerCircleRadius;
    }

    public final double getInnerCircleRadius() {
        return innerCircleRadiusProperty().get();
    }

    @Override
    public void onBufferReady(byte[] speechBuffer, int length) {
        int energyLevel = energyCalculator.processBuffer(speechBuffer, length);
        // Each buffer's energy level goes through the same clamping and indeterminate check as a
        // direct setProgress call.
        setProgress(energyLevel);
    }

    public float getRange() {
        return range;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getType() {
        return type;
    }

    /**
     * The skin reads the type on every progress change, so a new type takes effect at the next
     * change.
     */
    public void setType(String type) {
        this.type = type;
    }
}
