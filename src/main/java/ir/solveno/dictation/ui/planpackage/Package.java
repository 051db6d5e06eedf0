/*
 * Shows one subscription plan as a 400-wide card, 145 high when collapsed, with its name, usage
 * status, an optional golden badge and an auto-renew label. A button along the bottom edge toggles
 * the plan description and grows or shrinks the card to fit it. The constructor adds only the
 * auto-renew label itself, and only for periodic plans. Subclasses add the gauges and the other
 * protected labels and the button. Plans whose SKU is anything other than "basic" get the golden
 * badge and golden description style.
 */
package ir.solveno.dictation.ui.planpackage;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.utils.UserInfo;

import java.nio.charset.StandardCharsets;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class Package extends AnchorPane
{
	protected Label name;
	protected Label usingStatus;
	protected Label description;
	protected JFXButton descriptionButton = new JFXButton("توضیحات");
	protected Label updatable = new Label("تمدید خودکار");

	/**
	 * The badge text is encoded to UTF-8 and decoded back, which gives the same string, and this
	 * becomes the golden label's text.
	 */
	String test = "اشتراک طلایی";
	byte[] testByte = test.getBytes(StandardCharsets.UTF_8);
	String corTest = new String(testByte,StandardCharsets.UTF_8);

	protected Label goldenLabel = new Label(corTest);
	/**
	 * Holds "normal" while collapsed and "big" while expanded. Only the button handler changes it.
	 */
	private String state = "normal";
	private Image expandMore;
	private Image expandLess;
	private ImageView expand;

	public Package(DefaultPlan plan)
	{
		getStylesheets().add(getClass().getResource("/style/plan.css").toExternalForm());
		name = new Label(plan.getName());
		usingStatus = new Label();
		expandLess = new Image(String.valueOf(getClass().getResource("/icons/expand_less.png")));
		expandMore = new Image(String.valueOf(getClass().getResource("/icons/expand_more.png")));
		expand = new ImageView();
		description = new Label(plan.getDescription());

		// The collapsed height of 145 is also the minimum, and collapsing restores exactly this
		// value.
		setPrefSize(400.0, 145);
		setMaxWidth(400);
		setMinSize(400, 145);
		setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
		setRightAnchor(name, 16.0);
		setTopAnchor(name, 12.0);
		setRightAnchor(usingStatus, 16.0);
		setRightAnchor(goldenLabel, 16.0);
		setRightAnchor(description, 16.0);
		setRightAnchor(updatable, 16.0);
		// The button is anchored left, right and bottom at 0, so it spans the card's full width at
		// its bottom edge.
		setRightAnchor(descriptionButton, 0.0);
		setLeftAnchor(descriptionButton, 0.0);
		setBottomAnchor(descriptionButton, 0.0);

		// The description sits at the very bottom. When it is expanded, the button is lifted by
		// the description's height so that it stays just above it.
		setBottomAnchor(description, 0.0);
		usingStatus.setLayoutY(43);

		goldenLabel.setLayoutY(73);

		description.setVisible(false);
		goldenLabel.setVisible(false);

		getStyleClass().add("package-anchor");
		name.getStyleClass().add("name-label");
		usingStatus.getStyleClass().add("using-label");
		goldenLabel.getStyleClass().add("label-golden");
		getStyleClass().add("label_golden");
		description.getStyleClass().add("description-label");
		updatable.getStyleClass().add("description-label");
		description.setFont(Font.font("IranSans", FontWeight.BLACK, 12.0));

		descriptionButton.setStyle("-fx-background-color:transparent;");
		descriptionButton.setRipplerFill(Paint.valueOf("#fff59d"));
		descriptionButton.setFont(Font.font("IranSans", FontWeight.BLACK, 12.0));
		descriptionButton.setTextFill(Paint.valueOf("#fff59d"));
		descriptionButton.setPrefSize(400,USE_COMPUTED_SIZE);

		expand.setFitHeight(20.0);
		expand.setFitWidth(20.0);
		expand.setImage(expandMore);
		descriptionButton.setGraphic(expand);

		descriptionButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// description.getHeight() is read while the description is still invisible.
				// Invisible nodes are still laid out, so once a subclass has added it this is its
				// real height. For example, a height of 40 gives a card of 145 + 40 = 185 with the
				// button 40 above the bottom.
				if (state.equals("normal"))
				{
					System.out.println("height: " + getHeight() + " , " + description.getHeight() + "," + getPrefHeight());

					description.setVisible(true);
					setPrefSize(400.0,getPrefHeight() + description.getHeight());
					setBottomAnchor(description, 0.0);
					setBottomAnchor(descriptionButton, description.getHeight());
					expand.setImage(expandLess);
					state = "big";
					System.out.println("height: " + getHeight() + " , " + description.getHeight() + "," + getPrefHeight());

				}
				else
				{
					description.setVisible(false);
					// Collapsing resets the height to the fixed 145 rather than subtracting, so
					// repeated toggles do not add up.
					setPrefSize(400.0,145.0);
					setBottomAnchor(descriptionButton, 0.0);
					expand.setImage(expandMore);
					state = "normal";
				}
			}
		});

		// The plan's SKU must not be null. Any value other than "basic" counts as golden here.
		if(!plan.getProduct_sku().equals("basic")) {
			System.out.println("id: " + UserInfo.getInstance().getUser_id());
			goldenLabel.setVisible(true);
			// clear() also removes JavaFX's default "label" class before the golden style is
			// added.
			description.getStyleClass().clear();
			description.getStyleClass().add("description-label-golden");
			goldenLabel.toFront();
		}

		name.setWrapText(true);
		name.setAlignment(Pos.TOP_LEFT);
		name.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
		name.setMaxWidth(200);
		System.out.println("spacing: " + name.getLineSpacing());
		description.setMaxWidth(380.0);
		description.setWrapText(true);
		description.setTextAlignment(TextAlignment.RIGHT);

		// updatable is added only for periodic plans, yet both setUsingStatus methods still move
		// it.
		if(plan.isIs_periodic()) {
			getChildren().add(updatable);
			updatable.setLayoutY(41);

		}
	}

	/**
	 * Places usingStatus at y 41 with updatable 25 below it at 66. setUsingStatusTwo uses the same
	 * gap, 14 lower.
	 */
	public void setUsingStatus1() {
		usingStatus.setText("در حال استفاده");
		updatable.setLayoutY(66);
		usingStatus.setLayoutY(41);
	}

	public void setUsingStatusTwo() {
		usingStatus.setText("در حال استفاده");
		updatable.setLayoutY(80);
		usingStatus.setLayoutY(55);
	}

}
