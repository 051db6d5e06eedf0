/*
 * Builds a compact ring gauge with four stacked labels (current number, unit, a fixed "remaining"
 * caption and "from limit") inside an AnchorPane. The constructor parses the limit string, builds
 * the ring indicator and lays every child out at a fixed position. A progress listener copies the
 * ring's progress, floored, into the number label. Calling setNumberLabel detaches that listener
 * for good, so after it the number only changes through further setNumberLabel calls.
 */
package ir.solveno.dictation.ui.planpackage;

import ir.solveno.dictation.ui.gauge.RingProgressIndicator;
import ir.solveno.dictation.utils.Utilities;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class CustomGauge extends AnchorPane
{
	private Label numberLabel;
	private Label unitLabel;
	private Label remainingLabel;
	private Label fromLabel;
	private RingProgressIndicator gauge;
	private AnchorPane root;

	ChangeListener<Number> changeListener;

	public CustomGauge(AnchorPane root, String limit, String unit)
	{
		//init fields:
		numberLabel  = new Label("\u0660");
		unitLabel    = new Label();
		remainingLabel = new Label("مانده");
		fromLabel    = new Label();
		// Every left anchor below subtracts this offset, so the numberLabel anchor, for example,
		// is 12 - 40 = -28, which shifts the whole group left of this pane's edge.
		double place = 40;
		// The limit must parse as a float or NumberFormatException is thrown, and the fraction is
		// cut off, so "12.7" gives 12.
		gauge        = new RingProgressIndicator((int)Float.parseFloat(limit), 270, 28);
		// The stylesheet must be on the classpath, because toExternalForm is called on the
		// looked-up URL directly.
		getStylesheets().add(getClass().getResource("/style/plan.css").toExternalForm());

		// set up fields:
		this.root = root;
		numberLabel.setLayoutY(16);
		AnchorPane.setLeftAnchor(numberLabel, (12 - place));
		numberLabel.setPrefWidth(50);
		numberLabel.setMinWidth(50);
		numberLabel.setAlignment(Pos.CENTER);
		numberLabel.setTextAlignment(TextAlignment.CENTER);
		numberLabel.setLineSpacing(0.0);
		numberLabel.getStyleClass().add("unit-label");
		numberLabel.setFont(Font.font("Vazir", FontWeight.BOLD, 12.0));

		unitLabel.setLayoutY(32.5);
		unitLabel.setText(unit);
		unitLabel.setTextAlignment(TextAlignment.CENTER);
		unitLabel.setAlignment(Pos.CENTER);
		unitLabel.setLineSpacing(0.0);
		unitLabel.getStyleClass().add("unit-label");
		unitLabel.setPrefWidth(50);
		unitLabel.setMinWidth(50);
		AnchorPane.setLeftAnchor(unitLabel, (14-place));

		remainingLabel.setLayoutY(49);
		remainingLabel.setAlignment(Pos.CENTER);
		remainingLabel.setLineSpacing(0.0);
		remainingLabel.getStyleClass().add("unit-label");
		remainingLabel.setPrefWidth(30);
		remainingLabel.setMinWidth(30);
		remainingLabel.setTextAlignment(TextAlignment.CENTER);
		AnchorPane.setLeftAnchor(remainingLabel, (23-place));

		fromLabel.setLayoutY(71);
		AnchorPane.setLeftAnchor(fromLabel, (12.5 - place));
		// This label uses the raw limit string, so "12.7" keeps its fraction here even though the
		// ring got 12.
		fromLabel.setText("از " + Utilities.normalizeDigits(limit));
		fromLabel.getStyleClass().add("from-label");
		fromLabel.setAlignment(Pos.CENTER);
		fromLabel.setTextAlignment(TextAlignment.CENTER);
		fromLabel.setPrefWidth(50);
		fromLabel.setMinWidth(50);

		gauge.setRotate(16);
		gauge.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
		// Pref, min and max sizes are all set to 65, so the parent cannot stretch or shrink the
		// ring.
		gauge.setPrefHeight(65.0);
		gauge.setPrefWidth(65.0);
		gauge.setMaxHeight(65.0);
		gauge.setMaxWidth(65.0);
		gauge.setMinHeight(65.0);
		gauge.setMinWidth(65.0);
		gauge.setLayoutY(8.0);
		AnchorPane.setLeftAnchor(gauge, (5 - place));

		// The listener is kept in a field so that setNumberLabel can remove this exact instance.
		this.changeListener = new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
								Number oldValue, Number newValue) {
				// Progress is floored before display, e.g. 12.9 shows 12.
				numberLabel.setText(Utilities.normalizeDigits(String.valueOf((int) Math.floor(newValue.doubleValue()))));
			}
		};

		gauge.progressProperty().addListener(this.changeListener);
		getChildren().addAll(gauge, numberLabel, unitLabel, remainingLabel, fromLabel);
	}

	public RingProgressIndicator getGauge()
	{
		return gauge;
	}

	public void setFromLabelText(String fromText)
	{
		this.fromLabel.setText(fromText);
	}

	public void setFromUnitText(String unitText)
	{
		this.unitLabel.setText(unitText);
	}

	/**
	 * The listener is removed before the text is set, so later progress changes cannot overwrite
	 * the given text, and nothing adds it back.
	 */
	public void setNumberLabel(String numberText)
	{
		this.gauge.progressProperty().removeListener(this.changeListener);
		this.numberLabel.setText(numberText);
	}
}
