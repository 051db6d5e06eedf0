/*
 * Builds a fixed 340 by 138 card for one DefaultPlan. The card shows the plan's name, its quota in
 * whole minutes, its length in whole days, the discounted and struck-through original prices with
 * the discount percent, a buy button and a toggle that reveals the description. All displayed
 * numbers are computed once in the constructor and passed through Utilities.normalizeDigits before
 * being put into labels. The constructor ends by calling setStyle, which calls setLocation, which
 * calls setActions, so styling, anchoring and the toggle handler are set up in that fixed order.
 * The only state kept afterwards is whether the description is shown.
 */
package ir.solveno.dictation.ui;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.utils.Utilities;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class CustomGoldenPlan extends AnchorPane {
    private DefaultPlan defaultPlan;
    private Label nameLabel;
    private Label minuteLabelNum;
    private Label dayLabelNum;
    private Text priceWithoutDiscountLabel;
    private Text priceWithDiscountLabel;
    private Label discountLabel;
    private JFXButton buyButton;
    private JFXButton descriptionButton;
    private Label descriptionLabel;
    private Label minute;
    private Label day;
    private Text tooman1;
    private Text tooman2;
    private HBox discountBox;
    private HBox withoutDiscountBox;
    private Image expandMore;
    private Image expandLess;
    private ImageView expand;
    /**
     * Either "normal" (description hidden, height 138) or "big" (description shown, taller card);
     * only the description toggle changes it.
     */
    private String state;

    public CustomGoldenPlan(DefaultPlan defaultPlan) {
        this.defaultPlan = defaultPlan;
        nameLabel = new Label(defaultPlan.getName());
        // Seconds are divided by 60.0 and truncated, so 5430 seconds gives 90.5 and shows 90.
        String minuteNum = String.valueOf((int) (defaultPlan.getQuota_sec() / 60.0));
        // Hours are divided by 24.0 and truncated, so 720 gives 30 and 36 gives 1.
        String dayNum = String.valueOf((int) (defaultPlan.getExpire_at_hours() / 24.0));
        String priceNum = String.valueOf(defaultPlan.getPrice());
        // The price minus its discount share, truncated to an int. A price of 50000 at 15 gives
        // 42500, and 9999 at 10 gives 8999.1, shown as 8999. The 100.0 makes the division
        // floating-point, so 15 becomes 0.15 rather than 0 when the discount is an integer.
        String priceWithDiscount = String.valueOf((int) (defaultPlan.getPrice() - ((defaultPlan.getPrice()) * (defaultPlan.getDiscount() / 100.0))));
        String discount = String.valueOf(defaultPlan.getDiscount());
        minuteNum = Utilities.normalizeDigits(minuteNum);
        dayNum = Utilities.normalizeDigits(dayNum);
        priceNum = Utilities.normalizeDigits(priceNum);
        priceWithDiscount = Utilities.normalizeDigits(priceWithDiscount);
        discount = Utilities.normalizeDigits(discount);
        minuteLabelNum = new Label(minuteNum);
        dayLabelNum = new Label(dayNum);
        priceWithoutDiscountLabel = new Text(priceNum);
        priceWithDiscountLabel = new Text(priceWithDiscount);
        discountLabel = new Label("%" + discount);
        buyButton = new JFXButton("فعال سازی");
        descriptionButton = new JFXButton("توضیحات");
        descriptionLabel = new Label(defaultPlan.getDescription());
        minute = new Label("دقیقه");
        day = new Label("روزه");
        tooman1 = new Text("تومان");
        tooman2 = new Text("تومان");
        discountBox = new HBox(tooman1, priceWithDiscountLabel);
        // The badge, the currency word and the original price are grouped so they move together
        // under one right anchor below the discounted price.
        withoutDiscountBox = new HBox(discountLabel, tooman2, priceWithoutDiscountLabel);
        expandLess = new Image(String.valueOf(getClass().getResource("/icons/expand_less.png")));
        expandMore = new Image(String.valueOf(getClass().getResource("/icons/expand_more.png")));
        expand = new ImageView();
        // The expand icon is not added here because it becomes the description button's graphic,
        // and the currency texts live inside the two boxes.
        getChildren().addAll(nameLabel,minuteLabelNum,dayLabelNum,discountBox,withoutDiscountBox,buyButton,descriptionLabel,descriptionButton,minute,day);
        state = "normal";
        setStyle();

    }
    /**
     * A no-argument overload of the inherited Node.setStyle(String). Calls with a CSS string
     * inside it still reach the inherited method.
     */
    private void setStyle(){
        setPrefSize(340,138);
        setStyle("-fx-background-color: #2f2f2f;-fx-background-radius: 8 8 8 8px;");
        buyButton.setStyle("-fx-background-radius:10;-fx-border-radius:10;-fx-border-color:#69f0ae;");
        buyButton.setRipplerFill(Paint.valueOf("#69f0ae"));
        buyButton.setTextFill(Paint.valueOf("#69f0ae"));
        buyButton.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
        buyButton.setPrefSize(USE_COMPUTED_SIZE,USE_COMPUTED_SIZE);
        descriptionButton.setFont(Font.font("IranSans", FontWeight.BLACK, 12));
        descriptionButton.setMaxSize(USE_COMPUTED_SIZE,20);
        descriptionButton.setTextFill(Paint.valueOf("#fff59d"));
        descriptionButton.setRipplerFill(Paint.valueOf("#fff59d"));
        nameLabel.setTextAlignment(TextAlignment.RIGHT);
        nameLabel.setTextFill(Paint.valueOf("#ffff8d"));
        nameLabel.setFont(Font.font("IranSans", FontWeight.BOLD, 16));
        priceWithDiscountLabel.setFill(Paint.valueOf("#69f0ae"));
        priceWithDiscountLabel.setTextAlignment(TextAlignment.RIGHT);
        priceWithDiscountLabel.setFont(Font.font("IranSans", FontWeight.BLACK, 14));
        priceWithoutDiscountLabel.setFill(Paint.valueOf("#ef9a9a"));
        priceWithoutDiscountLabel.setTextAlignment(TextAlignment.RIGHT);
        priceWithoutDiscountLabel.setFont(Font.font("IranSans", FontWeight.LIGHT, 12));
        // The original price and its currency word are both struck through so the pair reads as
        // the pre-discount amount.
        priceWithoutDiscountLabel.setStrikethrough(true);
        tooman1.setFill(Paint.valueOf("#69f0ae"));
        tooman1.setTextAlignment(TextAlignment.RIGHT);
        tooman1.setFont(Font.font("IranSans", FontWeight.BLACK, 14));
        tooman2.setFill(Paint.valueOf("#ef9a9a"));
        tooman2.setTextAlignment(TextAlignment.RIGHT);
        tooman2.setFont(Font.font("IranSans", FontWeight.LIGHT, 12));
        tooman2.setStrikethrough(true);
        discountLabel.setTextAlignment(TextAlignment.LEFT);
        discountLabel.setTextFill(Paint.valueOf("#2f2f2f"));
        discountLabel.setFont(Font.font("IranSans", FontWeight.BOLD, 12));
        discountLabel.setStyle("-fx-background-color:#69f0ae;-fx-background-radius:10;-fx-border-radius:10;");
        discountLabel.setPrefSize(USE_COMPUTED_SIZE,20);
        descriptionLabel.setTextAlignment(TextAlignment.LEFT);
        descriptionLabel.setTextFill(Paint.valueOf("#fafafa"));
        descriptionLabel.setFont(Font.font("IranSans", FontWeight.BOLD, 12));
        descriptionLabel.setWrapText(true);
        descriptionLabel.setPrefWidth(336);
        // This overrides the LEFT alignment set a few lines above, so wrapped description text is
        // right-aligned.
        descriptionLabel.setTextAlignment(TextAlignment.RIGHT);
        // The label is hidden but stays managed, so AnchorPane still lays it out and its height is
        // known when the toggle first runs after the card has been shown.
        descriptionLabel.setVisible(false);
        day.setTextFill(Paint.valueOf("#fafafa"));
        day.setFont(Font.font("IranSans", FontWeight.BLACK, 12));
        minute.setTextFill(Paint.valueOf("#fafafa"));
        minute.setFont(Font.font("IranSans", FontWeight.BLACK, 12));
        minuteLabelNum.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
        minuteLabelNum.setTextFill(Paint.valueOf("#ffff8d"));
        dayLabelNum.setFont(Font.font("IranSans", FontWeight.BOLD, 14));
        dayLabelNum.setTextFill(Paint.valueOf("#ffff8d"));
        expand.setFitHeight(20);
        expand.setFitWidth(20);
        expand.setImage(expandMore);
        descriptionButton.setGraphic(expand);
        discountBox.setSpacing(5);
        withoutDiscountBox.setSpacing(5);
        setLocation();
    }
    /**
     * Anchors each node to the card's edges. The name and both price rows hang from the right at
     * 18, while the buy button, numbers and units sit on the left. The description button spans
     * the full bottom width and the description label shares that bottom edge with 18-pixel side
     * margins.
     */
    private void setLocation(){
        AnchorPane.setLeftAnchor(buyButton,12.0);
        AnchorPane.setTopAnchor(buyButton,63.0);
        AnchorPane.setTopAnchor(nameLabel,6.0);
        AnchorPane.setRightAnchor(nameLabel,18.0);
        AnchorPane.setTopAnchor(minute,12.0);
        AnchorPane.setLeftAnchor(minute,14.0);
        AnchorPane.setLeftAnchor(day,18.0);
        AnchorPane.setTopAnchor(day,28.0);
        AnchorPane.setTopAnchor(minuteLabelNum,8.0);
        AnchorPane.setLeftAnchor(minuteLabelNum,45.0);
        AnchorPane.setTopAnchor(dayLabelNum,28.0);
        AnchorPane.setLeftAnchor(dayLabelNum,45.0);
        AnchorPane.setBottomAnchor(descriptionButton,0.0);
        AnchorPane.setLeftAnchor(descriptionButton,0.0);
        AnchorPane.setRightAnchor(descriptionButton,0.0);
        AnchorPane.setRightAnchor(discountBox,18.0);
        AnchorPane.setTopAnchor(discountBox,48.0);
        AnchorPane.setRightAnchor(withoutDiscountBox,18.0);
        AnchorPane.setTopAnchor(withoutDiscountBox,72.0);
        AnchorPane.setBottomAnchor(descriptionLabel,0.0);
        AnchorPane.setRightAnchor(descriptionLabel,18.0);
        AnchorPane.setLeftAnchor(descriptionLabel,18.0);
        setActions();
    }

    /**
     * No action is attached to the buy button in this file; callers wire it through this getter.
     */
    public JFXButton getBuyButton() {
        return buyButton;
    }

    public DefaultPlan getDefaultPlan() {
        return defaultPlan;
    }

    /**
     * The description button is the only handler this card installs; it flips state and resizes
     * the card.
     */
    private void setActions(){
        descriptionButton.addEventHandler(MouseEvent.MOUSE_CLICKED,new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (state.equals("normal")){
                    // The card grows by exactly the description's laid-out height; with a 60-pixel
                    // description the preferred height becomes 198.
                    setPrefSize(340,138+descriptionLabel.getHeight());
                    expand.setImage(expandLess);
                    // Lifting the button's bottom anchor by the same height places it just above
                    // the description, which fills the new strip at the bottom.
                    AnchorPane.setBottomAnchor(descriptionButton,descriptionLabel.getHeight());
                    state = "big";
                    descriptionLabel.setVisible(true);
                }else {
                    descriptionLabel.setVisible(false);
                    setPrefSize(340,138);
                    expand.setImage(expandMore);
                    AnchorPane.setBottomAnchor(descriptionButton,0.0);
                    state = "normal";
                }
            }
        });
    }


}
