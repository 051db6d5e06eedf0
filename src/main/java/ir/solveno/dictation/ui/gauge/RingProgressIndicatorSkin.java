/*
 * Draws a RingProgressIndicator as a single Arc in a StackPane, keeping the arc centred and sizing
 * its radius and stroke from the indicator's ring width and inner radius. Listeners on the
 * indicator turn each progress change into a sweep and a stroke colour. They switch between the
 * determinate arc and a spinning indeterminate arc, and pause or resume the spin with visibility.
 * The constructor wires this up once, and dispose only stops the spin.
 */
package ir.solveno.dictation.ui.gauge;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Arc;
import javafx.util.Duration;

/**
 * Skin of {@link RingProgressIndicator}
 */
public class RingProgressIndicatorSkin implements Skin<RingProgressIndicator> {
  private final RingProgressIndicator indicator;
  private final StackPane container = new StackPane();
  private final Arc fillerArc = new Arc();
  private final RotateTransition transition = new RotateTransition(Duration.millis(500), fillerArc);


  public RingProgressIndicatorSkin(RingProgressIndicator indicator) {
    this.indicator = indicator;
    // setColor reads the indicator's type, so the type must be non-null before the skin is built.
    setColor(indicator.progressProperty().intValue());
    initContainer(indicator);
    initFillerArc();

    // update fillerArc with current container size
    container.widthProperty()
        .addListener((o, oldVal, newVal) -> fillerArc.setCenterX(newVal.intValue() / 2));
    container.heightProperty()
        .addListener((o, oldVal, newVal) -> fillerArc.setCenterY(newVal.intValue() / 2));

    updateRadii();
    // react to changes of the indicator's properties
    this.indicator.indeterminateProperty().addListener((o, oldVal, newVal) -> initIndeterminate(newVal));

    this.indicator.progressProperty().addListener((o, oldVal, newVal) -> {
      if (newVal.intValue() >= 0) {

        // Sweep is the integer part of the value times range/maxValue, negated so the arc runs
        // clockwise from its start angle. With range 300 and maxValue 100, a value of 42.7 gives
        // -126 degrees. Negative values leave the sweep unchanged.
        fillerArc.setLength((newVal.intValue() * -(indicator.getRange() * 1.0f /indicator.getMaxValue())));
      }
      int newValue = newVal.intValue();
      setColor(newValue);
    });
    this.indicator.ringWidthProperty().addListener((o, oldVal, newVal) -> updateRadii());

    initTransition();
    initIndeterminate(indicator.isIndeterminate());
    indicator.visibleProperty().addListener((o, oldVal, newVal) -> {
      if (newVal && indicator.isIndeterminate()) {
        transition.play();
      } else {
        transition.pause();
      }
    });

    container.getChildren().addAll(fillerArc);
  }

  public void setColor(int newValue) {
    // For volume_indicator, each band of 10 from 0 to 100 gets a gradient with more stops; values
    // outside 0..100 keep the previous style.
    if (indicator.getType().equals("volume_indicator")) {

      if (newValue >= 0 && newValue < 10) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#76f91f , #76f91f);");
      } else if (newValue >= 10 && newValue < 20) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fff700, #76f91f);");
      } else if (newValue >= 20 && newValue < 30) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fff700, #fff700, #76f91f);");
      } else if (newValue >= 30 && newValue < 40) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 40 && newValue < 50) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fbb81d, #fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 50 && newValue < 60) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fbbf1d, #fbb81d, #fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 60 && newValue < 70) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#fbbf1d, #fbbf1d, #fbb81d, #fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 70 && newValue < 80) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#ff5700,#fbbf1d, #fbbf1d, #fbb81d, #fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 80 && newValue < 90) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#ff5700, #ff5700,#fbbf1d, #fbbf1d, #fbb81d, #fbb81d, #fff700, #fff700, #76f91f);");
      } else if (newValue >= 90 && newValue <= 100) {
        fillerArc.setStyle("-fx-stroke: linear-gradient(#ff5700, #ff5700,#ff5700,#fbbf1d, #fbbf1d, #fbb81d, #fbb81d, #fff700, #fff700, #76f91f );");
      }
    } else {
      // Other types use three colours by share of maxValue. With maxValue 100, 29 gets the first,
      // 30 to 69 the second, and 70 and up, or any negative value, the third.
      if(newValue >=0 && newValue<indicator.getMaxValue()*0.3) {
        fillerArc.setStyle("-fx-stroke: #ef9a9a;");
      }else if(newValue >= indicator.getMaxValue()*0.3 && newValue<indicator.getMaxValue()*0.7) {
        fillerArc.setStyle("-fx-stroke: #ffff8d;");
      }else {
        fillerArc.setStyle("-fx-stroke: #69f0ae;");

      }
    }
  }

  private void initTransition() {
    transition.setAutoReverse(false);
    transition.setCycleCount(Animation.INDEFINITE);
    transition.setDelay(Duration.ZERO);
    transition.setInterpolator(Interpolator.LINEAR);
    // Rotates the arc by a full turn every 500 ms, without end, at constant speed, so each cycle
    // ends where the next one starts.
    transition.setByAngle(360);
  }

  private void initFillerArc() {
    fillerArc.setManaged(false);
    fillerArc.getStyleClass().add("ringindicator-filler");
    fillerArc.setStartAngle(240);
    fillerArc.setLength(indicator.getProgress() * -(indicator.getRange() * 1.0f /indicator.getMaxValue()));
  }

  private void initContainer(RingProgressIndicator indicator) {
    container.getStylesheets().addAll(indicator.getStylesheets());
    container.getStyleClass().addAll("circleindicator-container");
    container.setMaxHeight(Region.USE_PREF_SIZE);
    container.setMaxWidth(Region.USE_PREF_SIZE);
  }

  private void updateRadii() {
    double ringWidth = indicator.getRingWidth();
    double innerCircleRadius = indicator.getInnerCircleRadius();
    // The stroke is centred on the arc path. With inner radius 40 and width 6, the radius is 42
    // and the stroke spans 39 to 45, just overlapping the inner circle.
    fillerArc.setRadiusY(innerCircleRadius - 1
        + ringWidth / 2);
    fillerArc.setRadiusX(innerCircleRadius - 1
        + ringWidth / 2);
    fillerArc.setStrokeWidth(ringWidth);

  }

  private void initIndeterminate(boolean newVal) {
    if (newVal) {
      // The indeterminate arc spans the whole range; if the indicator is hidden, the visibility
      // listener starts the spin later.
      fillerArc.setLength(indicator.getRange());
      fillerArc.getStyleClass().add("indeterminate");

      if (indicator.isVisible()) {
        transition.play();
      }
    } else {
      fillerArc.getStyleClass().remove("indeterminate");
      // Rotation is reset so the determinate arc begins at its start angle again, and stop rather
      // than pause makes a later play start a fresh cycle.
      fillerArc.setRotate(0);

      transition.stop();
    }
  }

  @Override
  public RingProgressIndicator getSkinnable() {
    return indicator;
  }
  
  @Override
  public Node getNode() {
    return container;
  }

  @Override
  public void dispose() {
    transition.stop();
  }
}
