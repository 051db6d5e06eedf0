/*
 * Builds a JavaFX card that previews one database Document: its title, up to 500 characters of its
 * content, a two-digit-year Jalali date, its labels as tags, and three action buttons whose icons
 * and tooltips depend on the document's deletion status. Each card has two layouts: a small normal
 * one (160x180) and a big one (296x340) with a tag pane. Clicking the card toggles the layout.
 * Hover handlers restyle the card, and they set effects and scroll-bar policies that canBig later
 * reads to tell whether the click landed on a button or inside the tag pane. normalInitialize and
 * bigInitialize both read isBig, so it is set before either is called.
 */
package ir.solveno.dictation.ui;

import com.jfoenix.controls.JFXTextArea;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.database.Document;
import ir.solveno.dictation.utils.Utilities;
import ir.huri.jcal.JalaliCalendar;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.NodeOrientation;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

/**
 * An AnchorPane whose children are all placed by anchor constants, so changing one size in a
 * layout method usually means changing the matching anchors in setIcons too.
 */
public class CustomDocument extends AnchorPane {


    /**
     * These tooltips are static, so every card shares the same instances; setIcons attaches them
     * to each card's buttons and sets their font again every time it runs.
     */
    private static final Tooltip editTooltip = new Tooltip("ویرایش");
    private static final Tooltip eyeTooltip = new Tooltip("مشاهده");
    private static final Tooltip deleteTooltip = new Tooltip("حذف موقت");
    private static final Tooltip archiveTooltip = new Tooltip("بایگانی سند");
    private static final Tooltip unArchiveTooltip = new Tooltip("خروج از بایگانی");
    private static final Tooltip reStoreTooltip = new Tooltip("ذخیره مجدد");
    private static final Tooltip deleteForeverTooltip = new Tooltip("حذف دائم");

    /**
     * Icons are loaded once per class and shared by all cards; each card swaps them into its own
     * ImageView objects instead of creating new images.
     */
    private static final Image pen = new Image(String.valueOf(Main.class.getResource("/icons/edit.png")));

    private static final Image trash = new Image(String.valueOf(Main.class.getResource("/icons/delete.png")));
    private static final Image arch = new Image(String.valueOf(Main.class.getResource("/icons/archive1.png")));
    private static final Image eye = new Image(String.valueOf(Main.class.getResource("/icons/visibility.png")));
    private static final Image deleteForever = new Image(String.valueOf(Main.class.getResource("/icons/deleteForever2.png")));
    private static final Image unTrash = new Image(String.valueOf(Main.class.getResource("/icons/restoreFromTrash5.png")));
    private static final Image unArch = new Image(String.valueOf(Main.class.getResource("/icons/unarchive.png")));

    /**
     * Per-card image views shown inside the three buttons; setIcons changes their image and fit
     * size in place, so the buttons never need a new graphic.
     */
    private final ImageView deleteOrDeleteForeverImage;
    private final ImageView archiveOrUnArchiveOrUnDeleteImage;
    private final ImageView editOrViewImage;
    private final FlowPane tagsBase;
    private final ScrollPane scrollPane;
    /**
     * Source of the title, content, dates, labels and deletion status; it is read again whenever
     * the tags are rebuilt or the icons are chosen.
     */
    private final Document document;
    private final ArrayList<ClosableTag> tags;
    private JalaliCalendar generateDate;
    private JalaliCalendar modifyDate;
    private Label nameLabel;
    private Label modifyDateLabel;
    private String name;
    private String text;
    private Label generateDateLabel;
    private JFXTextArea textArea;
    private com.jfoenix.controls.JFXButton editOrView;
    private com.jfoenix.controls.JFXButton deleteOrDeleteForever;
    private com.jfoenix.controls.JFXButton archiveOrUnArchiveOrUnDelete;

    private ImageView calendar;
    private ImageView reModify;
    /**
     * True when the creation and update dates differ; the normal layout then shows the
     * modification date with the update icon instead of the creation date with the calendar icon.
     */
    private boolean isModify;
    /**
     * Current layout flag, read by the hover handlers, putNameLabel and setIcons to choose radii,
     * anchors and button visibility.
     */
    private boolean isBig;
    private ScrollPane textAreaScrollPane;
    private boolean inTag;
    /**
     * Only stored and returned here, for callers that track whether the card should be taken off
     * its page.
     */
    private boolean deleteFromPage = false;
    /**
     * Font family used for the tooltip text in setIcons.
     */
    private String fontDate = "Vazir";

    /**
     * Builds every child node once, adds them to the pane, applies the normal layout and then
     * wires the mouse handlers; later layout changes only restyle and move these same nodes.
     */
    public CustomDocument(Document document) {
        this.document = document;
        name = document.getTitle();
        nameLabel = new Label(name);

        text = document.getPureContent();
        generateDate = new JalaliCalendar(document.getCreation_date());
        modifyDate = new JalaliCalendar(document.getUpdated_at());
        textArea = new JFXTextArea();

        // Long content is cut to its first 500 characters plus an ellipsis, so a 501-character
        // text shows as 503 characters; text of exactly 500 characters is shown unchanged.
        if (text.length() > 500) {
            textArea.setText(text.substring(0, 500) + "...");
        } else
            textArea.setText(text);
        // Dates are compared through their string forms; equal strings mean the document was never
        // updated after creation.
        isModify = !document.getCreation_date().toString().equalsIgnoreCase(document.getUpdated_at().toString());
        tags = new ArrayList<>();
        // This list is used only for its size, which decides whether the big layout shows the tag
        // pane.
        for (int i = 0; i < document.getLabels().size(); i++) {
            tags.add(new ClosableTag(document.getLabels().get(i)));
        }

        isBig = false;
        tagsBase = new FlowPane();
        scrollPane = new ScrollPane();
        textAreaScrollPane = new ScrollPane();
        // The pane itself stays left-to-right so the numeric anchors keep one meaning, while the
        // tag pane, text area and title are set right-to-left for their own content.
        setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        tagsBase.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        textAreaScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        textAreaScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        scrollPane.setContent(tagsBase);
        textArea.setEditable(false);
        textArea.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        nameLabel.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        nameLabel.setTextAlignment(TextAlignment.RIGHT);
        setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        // Keeps the tag FlowPane as wide and tall as the visible viewport, so tags wrap at the
        // pane's visible width instead of spreading sideways past the hidden scroll bars.
        scrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) {
                tagsBase.setPrefWidth(newValue.getWidth());
                tagsBase.setPrefHeight(newValue.getHeight());

            }
        });
        // The delay is set on the shared static tooltips each time a card is built; repeating it
        // gives the same result.
        editTooltip.setShowDelay(Duration.millis(500));
        eyeTooltip.setShowDelay(Duration.millis(500));
        deleteTooltip.setShowDelay(Duration.millis(500));
        archiveTooltip.setShowDelay(Duration.millis(500));
        unArchiveTooltip.setShowDelay(Duration.millis(500));
        reStoreTooltip.setShowDelay(Duration.millis(500));
        unArchiveTooltip.setShowDelay(Duration.millis(500));
        deleteForeverTooltip.setShowDelay(Duration.millis(500));
        modifyDateLabel = new Label(makeDate(modifyDate));
        generateDateLabel = new Label(makeDate(generateDate));
        // Starting images match the status-0 set; setIcons replaces them as soon as
        // normalInitialize runs.
        editOrViewImage = new ImageView(pen);
        deleteOrDeleteForeverImage = new ImageView(trash);
        archiveOrUnArchiveOrUnDeleteImage = new ImageView(arch);
        calendar = new ImageView(new Image(String.valueOf(Main.class.getResource("/icons/calendar.png"))));
        reModify = new ImageView(new Image(String.valueOf(Main.class.getResource("/icons/update.png"))));
        getStylesheets().add(String.valueOf(Main.class.getResource("/style/document.css")));
        scrollPane.getStylesheets().add(String.valueOf(Main.class.getResource("/style/scroll.css")));

        editOrView = new com.jfoenix.controls.JFXButton();
        deleteOrDeleteForever = new com.jfoenix.controls.JFXButton();
        archiveOrUnArchiveOrUnDelete = new com.jfoenix.controls.JFXButton();

        editOrView.setGraphic(editOrViewImage);
        deleteOrDeleteForever.setGraphic(deleteOrDeleteForeverImage);
        archiveOrUnArchiveOrUnDelete.setGraphic(archiveOrUnArchiveOrUnDeleteImage);

        editOrView.setRipplerFill(Color.valueOf("#262525"));
        deleteOrDeleteForever.setRipplerFill(Color.valueOf("#262525"));
        archiveOrUnArchiveOrUnDelete.setRipplerFill(Color.valueOf("#262525"));


        scrollPane.setStyle("-fx-font-size: 40px;");
        tagsBase.setStyle("-fx-font-size: 11px;");
        editOrView.setStyle("-fx-padding: -4px -4px -4px -3px;-fx-border-insets: -4px;-fx-background-insets: -4px -4px -4px -3px;");
        deleteOrDeleteForever.setStyle("-fx-padding: -4px;-fx-border-insets: -4px;-fx-background-insets: -3px;");
        archiveOrUnArchiveOrUnDelete.setStyle("-fx-padding: 0px;-fx-border-insets: 0px;-fx-background-insets: 0px;");

        // Children added later are drawn on top, so the buttons and icons stay above the tag pane
        // and text area where they overlap.
        getChildren().addAll(scrollPane, nameLabel, modifyDateLabel, generateDateLabel, textArea,
                editOrView, deleteOrDeleteForever, calendar, reModify, archiveOrUnArchiveOrUnDelete);
        // normalInitialize must run after the buttons exist because it calls setIcons, and isBig
        // is already false here, so the small anchors are used.
        normalInitialize();
        setActions();
    }

    /**
     * Sets the flag before relayout because normalInitialize and the methods it calls read isBig.
     */
    public void makeNormal() {
        generateDateLabel.setVisible(false);
        isBig = false;
        normalInitialize();
    }

    /**
     * Same sequence as the click handler's grow path: flag first, then the big layout.
     */
    public void makeBig() {
        generateDateLabel.setVisible(true);
        isBig = true;
        bigInitialize();

    }

    /**
     * Formats a date as year/month/day, keeping only characters 2 and 3 of the normalized year
     * string, so that string must have at least four characters.
     */
    public String makeDate(JalaliCalendar date) {
        String day, month, year;
        day = Utilities.normalizeDigits(String.valueOf(date.getDay()));
        month = Utilities.normalizeDigits(String.valueOf(date.getMonth()));
        year = Utilities.normalizeDigits(String.valueOf(date.getYear()));
        // Example: if the normalized parts come back as 1402, 5 and 17, the result is "02/5/17";
        // month and day are not zero-padded here.
        return year.substring(2, 4) + "/" + month + "/" + day;

    }

    /**
     * Registers all mouse handlers. The drop shadows set on button hover and the scroll-bar policy
     * set on tag-pane hover also act as flags that canBig checks before a click toggles the
     * layout.
     */
    private void setActions() {

        // One shadow per button kind, created once and reused on every hover; a non-null effect on
        // a button means the pointer is over that button.
        final DropShadow deleteShadow = new DropShadow();
        deleteShadow.setColor((Color) Paint.valueOf("#ff8a80"));
        deleteShadow.setRadius(3);

        final DropShadow editShadow = new DropShadow();
        editShadow.setColor((Color) Paint.valueOf("#fff59d"));
        editShadow.setRadius(3);

        final DropShadow archiveShadow = new DropShadow();
        archiveShadow.setColor((Color) Paint.valueOf("#ffd54f"));
        archiveShadow.setRadius(3);

        // Entering lightens the card background and shows the three buttons; the radius matches
        // the current layout, 8px when big and 4px when normal.
        super.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (isBig)
                    CustomDocument.super.setStyle("-fx-background-color:#262525;-fx-border-radius:8px;-fx-background-radius:8px;-fx-border-color:#3E3B3B;");
                else
                    CustomDocument.super.setStyle("-fx-background-color:#262525;-fx-border-radius:4px;-fx-background-radius:4px;-fx-border-color:#3E3B3B;");


                // The text area and tag pane get the same background so the card looks like one
                // surface; the focus colors are set to it so the text area's focus line does not
                // show.
                if (isBig)
                    textArea.setStyle("-fx-background-color: #262525;-fx-background-padding:10px;-fx-text-fill : #e4e4e4;");
                else
                    textArea.setStyle("-fx-background-color: #262525;-fx-text-fill : #e4e4e4;-fx-background-padding:10px;");

                textArea.setFocusColor(Paint.valueOf("#262525"));
                textArea.setUnFocusColor(Paint.valueOf("#262525"));

                tagsBase.setStyle("-fx-padding: 4px;-fx-background-color:#262525;-fx-font-size: 10px;");
                scrollPane.setStyle("-fx-background-color:#262525;-fx-padding:8px 8px 8px 5px;-fx-font-size: 10px;");

                deleteOrDeleteForever.setVisible(true);
                editOrView.setVisible(true);
                archiveOrUnArchiveOrUnDelete.setVisible(true);
            }
        });
        // Leaving restores the darker background and the slightly larger tag font.
        super.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (isBig)
                    CustomDocument.super.setStyle("-fx-background-color:#121212;-fx-border-radius:8px;-fx-background-radius:8px;-fx-border-color:#3E3B3B;");
                else
                    CustomDocument.super.setStyle("-fx-background-color:#121212;-fx-border-radius:4px;-fx-background-radius: 4px;-fx-border-color:#3E3B3B;");


                if (isBig)
                    textArea.setStyle("-fx-text-fill:#e4e4e4;-fx-background-color : #121212;-fx-background-padding:10px 10px 10px 10px;");
                else
                    textArea.setStyle("-fx-text-fill : #e4e4e4;-fx-background-color: #121212;-fx-background-padding:10px 10px 10px 10px;");

                textArea.setFocusColor(Paint.valueOf("#121212"));
                textArea.setUnFocusColor(Paint.valueOf("#121212"));

                tagsBase.setStyle("-fx-padding: 4px 4px 4px 4px;-fx-background-color:#121212;-fx-font-size: 11px;");
                scrollPane.setStyle("-fx-background-color:#121212;-fx-padding:8px 8px 8px 5px;-fx-font-size: 11px;");
                // In the big layout the buttons stay visible after the pointer leaves; only the
                // normal layout hides them.
                if (!isBig) {
                    deleteOrDeleteForever.setVisible(false);
                    editOrView.setVisible(false);
                    archiveOrUnArchiveOrUnDelete.setVisible(false);
                }
            }
        });
        // A click anywhere on the card toggles between the two layouts, unless canBig reports that
        // the pointer is over a button or inside the tag pane.
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                tagsBase.setStyle("-fx-padding: 4px 4px 4px 32px;-fx-background-color: #262525;-fx-font-size: 11px;");
                scrollPane.setStyle("-fx-background-color:#262525;-fx-padding:8px 8px 8px 5px;-fx-font-size: 40px;");
                // Without this check, clicking an action button or scrolling tags would also
                // resize the card.
                if (canBig()) {
                    if (!isBig) {
                        generateDateLabel.setVisible(true);
                        isBig = true;
                        bigInitialize();
                    } else {
                        generateDateLabel.setVisible(false);
                        isBig = false;
                        normalInitialize();
                    }
                }
            }
        });
        // The text area gets the same toggle, with a 10px tag font instead of 40px on the scroll
        // pane.
        textArea.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                tagsBase.setStyle("-fx-padding: 4px 4px 4px 32px;-fx-background-color: #262525;-fx-font-size: 10px;");
                scrollPane.setStyle("-fx-background-color:#262525;-fx-padding:8px 8px 8px 5px;-fx-font-size: 10px;");

                if (canBig()) {
                    if (!isBig) {
                        generateDateLabel.setVisible(true);
                        isBig = true;
                        bigInitialize();
                    } else {
                        generateDateLabel.setVisible(false);
                        isBig = false;
                        normalInitialize();
                    }
                }
            }
        });
        // The shadow gives hover feedback, and while it is set canBig returns false so a click on
        // this button does not resize the card.
        editOrView.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                editOrView.setEffect(editShadow);
            }
        });
        // Clearing the effect on exit lets clicks elsewhere toggle the layout again.
        editOrView.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                editOrView.setEffect(null);
            }
        });
        deleteOrDeleteForever.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                deleteOrDeleteForever.setEffect(deleteShadow);
            }
        });
        deleteOrDeleteForever.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                deleteOrDeleteForever.setEffect(null);
            }
        });
        archiveOrUnArchiveOrUnDelete.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                archiveOrUnArchiveOrUnDelete.setEffect(archiveShadow);
            }
        });
        archiveOrUnArchiveOrUnDelete.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                archiveOrUnArchiveOrUnDelete.setEffect(null);
            }
        });
        // The vertical bar appears only while the pointer is inside the tag pane; this policy is
        // also the signal canBig uses to ignore clicks there.
        scrollPane.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            }
        });

        // Going back to NEVER on exit both hides the bar and lets clicks toggle the layout again.
        scrollPane.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            }
        });
    }

    /**
     * Returns true only when no button has a hover effect and the tag pane's vertical bar policy
     * is NEVER, meaning the pointer is over neither.
     */
    public boolean canBig() {
        if (editOrView.getEffect() != null || deleteOrDeleteForever.getEffect() != null || archiveOrUnArchiveOrUnDelete.getEffect() != null)
            return false;
        else if (!(scrollPane.getVbarPolicy() == ScrollPane.ScrollBarPolicy.NEVER))
            return false;
        return true;
    }

    /**
     * Creates fresh tag nodes from the document's labels each time and marks them as in-document;
     * normalInitialize clears them when the card shrinks.
     */
    private void putTags() {
        for (int i = 0; i < document.getLabels().size(); i++) {
            ClosableTag closableTag = new ClosableTag(document.getLabels().get(i));
            closableTag.setInDoc(true);
            tagsBase.getChildren().add(closableTag);
        }
    }

    /**
     * Applies the 296x340 layout. It expects isBig to already be true, because putNameLabel and
     * setIcons pick the big anchors from that flag.
     */
    public void bigInitialize() {

        setMaxHeight(340);
        setMaxWidth(296);
        setPrefHeight(340);
        setPrefWidth(296);
        putNameLabel();
        nameLabel.setMaxWidth(250);
        textArea.setPrefHeight(175);
        textArea.setMaxWidth(264);
        textArea.setPrefWidth(264);
        textArea.setMinHeight(175);
        textArea.setMaxHeight(175);
        calendar.setFitHeight(14);
        calendar.setFitWidth(14);
        reModify.setFitWidth(14);
        reModify.setFitHeight(14);
        tagsBase.setHgap(4);
        tagsBase.setVgap(7);

        // The tag pane sits at top 45 with height 78, above the text area that starts at top 112
        // when tags exist.
        scrollPane.setPrefHeight(78);
        scrollPane.setPrefWidth(290);
        tagsBase.setStyle("-fx-padding: 4px 4px 4px 4px;-fx-background-color:#262525;");
        scrollPane.setStyle("-fx-background-color:#262525;-fx-padding:0px 8px 0px 5px;");


        textArea.setFont(Font.font("IranSans", FontWeight.MEDIUM, 12));


        generateDateLabel.setVisible(true);
        generateDateLabel.setStyle("-fx-background-blur:12px");
        nameLabel.setFont(Font.font("IranSans", FontWeight.BOLD, 16));
        generateDateLabel.setFont(Font.font("Vazir", FontWeight.BLACK, 12));

        modifyDateLabel.setVisible(true);
        modifyDateLabel.setStyle("-fx-background-blur:12px");
        modifyDateLabel.setFont(Font.font("Vazir", FontWeight.BLACK, 12));


        // Fixed anchors for the big card: text 16px from the right edge, with the creation date
        // label and calendar icon near the right side.
        AnchorPane.setRightAnchor(textArea, 16.0);
        AnchorPane.setTopAnchor(textArea, 112.0);
        AnchorPane.setLeftAnchor(generateDateLabel, 242.0);
        AnchorPane.setLeftAnchor(calendar, 223.6);
        reModify.setLayoutY(311);
        reModify.setLayoutX(16);
        AnchorPane.setTopAnchor(scrollPane, 45.0);
        AnchorPane.setLeftAnchor(scrollPane, 2.0);
        // Runs after the size changes so the buttons move to the top row used by the big layout.
        setIcons();
        // With tags the text area stays 175 tall below the tag pane; without tags it moves up to
        // top 45 and grows to 250 to fill the space the hidden tag pane would use.
        if (tags.size() != 0) {
            this.putTags();
            scrollPane.setVisible(true);
        } else {
            AnchorPane.setTopAnchor(textArea, 45.0);
            textArea.setMinHeight(250);
            textArea.setMaxHeight(250);
            textArea.setPrefHeight(250);
            scrollPane.setVisible(false);
        }


        // The big layout shows both icons and both date labels at once, unlike the normal layout,
        // which shows only one pair.
        reModify.setVisible(true);
        calendar.setVisible(true);
    }

    /**
     * Applies the 160x180 layout, hides the tag pane and buttons, and picks which date to show;
     * min sizes are set here too, so the card cannot be squeezed below this size.
     */
    public void normalInitialize() {
        scrollPane.setVisible(false);
        setMaxHeight(180);
        setMaxWidth(160);
        setPrefHeight(180);
        setPrefWidth(160);
        setMinHeight(180);
        setMinWidth(160);

        // Removes the tags added by putTags, so the next bigInitialize starts from an empty pane.
        tagsBase.getChildren().clear();

        super.setStyle("-fx-background-color: #121212;-fx-border-color: #3E3B3B;-fx-background-radius: 4px;-fx-border-radius: 4px;");

        // Shows either the creation date with the calendar icon or the modification date with the
        // update icon; both sit at the same anchors further down, so only one pair is visible at a
        // time.
        if (!isModify) {
            reModify.setVisible(false);
            calendar.setVisible(true);
            generateDateLabel.setVisible(true);
            modifyDateLabel.setVisible(false);
            generateDateLabel.setPrefHeight(15);
            generateDateLabel.setPrefWidth(65);
            generateDateLabel.setStyle("-fx-background-blur:10px");
            generateDateLabel.setTextFill(Paint.valueOf("#56564f"));
            generateDateLabel.setFont(Font.font("Vazir", FontWeight.BOLD, 12));
        } else {
            reModify.setVisible(true);
            calendar.setVisible(false);
            generateDateLabel.setVisible(false);
            modifyDateLabel.setVisible(true);
            modifyDateLabel.setPrefHeight(15);
            modifyDateLabel.setPrefWidth(65);
            modifyDateLabel.setTextFill(Paint.valueOf("#56564f"));
            modifyDateLabel.setStyle("-fx-background-blur:10px");
            modifyDateLabel.setFont(Font.font("Vazir", FontWeight.BOLD, 12));
        }
        putNameLabel();
        nameLabel.setMaxWidth(100);
        textArea.setPrefHeight(116);
        textArea.setPrefWidth(120);
        textArea.setMinHeight(116);
        textArea.setMaxWidth(120);
        modifyDateLabel.setPrefHeight(15);
        modifyDateLabel.setPrefWidth(65);
        generateDateLabel.setPrefHeight(15);
        generateDateLabel.setPrefWidth(65);
        reModify.setFitWidth(14);
        reModify.setFitHeight(14);
        calendar.setFitHeight(14);
        calendar.setFitWidth(14);


        // Title and text styles are reset here because the hover handlers change the text area
        // style and this layout must start from the non-hover look.
        nameLabel.setStyle("-fx-text-fill: #fff59d;");
        nameLabel.setFont(Font.font("IranSans", FontWeight.EXTRA_BOLD, 16));
        textArea.setStyle("-fx-text-fill : #e4e4e4;-fx-background-color: #121212;-fx-background-padding:10px 10px 10px 10px;-fx-background-margin:10px;");
        textArea.setFocusColor(Paint.valueOf("#121212"));
        textArea.setUnFocusColor(Paint.valueOf("#121212"));
        textArea.setFont(Font.font("IranSans", FontWeight.SEMI_BOLD, 12));
        modifyDateLabel.setTextFill(Paint.valueOf("#56564f"));
        modifyDateLabel.setStyle("-fx-background-blur:10px");

        generateDateLabel.setStyle("-fx-background-blur:10px");
        generateDateLabel.setTextFill(Paint.valueOf("#56564f"));
        AnchorPane.setLeftAnchor(generateDateLabel, 33.0);
        AnchorPane.setBottomAnchor(generateDateLabel, 9.0);
        AnchorPane.setLeftAnchor(modifyDateLabel, 33.0);
        AnchorPane.setBottomAnchor(modifyDateLabel, 9.0);
        AnchorPane.setLeftAnchor(reModify, 15.0);
        AnchorPane.setBottomAnchor(reModify, 11.0);
        AnchorPane.setLeftAnchor(calendar, 15.0);
        AnchorPane.setBottomAnchor(calendar, 11.0);

        AnchorPane.setRightAnchor(textArea, 16.0);
        AnchorPane.setTopAnchor(textArea, 30.0);
        // Buttons start hidden; the mouse-entered handler shows them while the pointer is over the
        // small card.
        deleteOrDeleteForever.setVisible(false);
        editOrView.setVisible(false);
        archiveOrUnArchiveOrUnDelete.setVisible(false);

        // Called last so the button anchors use the small-card positions for the current deletion
        // status.
        setIcons();
    }

    /**
     * Title sits 1px from the top in the small card and 13px in the big one, always 20px from the
     * right edge.
     */
    private void putNameLabel() {
        if (!isBig)
            AnchorPane.setTopAnchor(nameLabel, 1.0);
        else
            AnchorPane.setTopAnchor(nameLabel, 13.0);
        AnchorPane.setRightAnchor(nameLabel, 20.0);
    }

    /**
     * Chooses button images, sizes, tooltips and anchors from the document's deletion status (0, 1
     * or 2) and from isBig; for any other status nothing here changes, so the buttons keep
     * whatever they already had.
     */
    private void setIcons() {
        // Status 1 shows the eye image on the first button, the unArch image with unArchiveTooltip
        // on the second, and the trash image on the third.
        if (document.getDeletion_status() == 1) {

            editOrView.setTooltip(eyeTooltip);
            editOrView.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));
            archiveOrUnArchiveOrUnDelete.setTooltip(unArchiveTooltip);
            archiveOrUnArchiveOrUnDelete.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));
            deleteOrDeleteForever.setTooltip(deleteTooltip);
            deleteOrDeleteForever.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));

            editOrViewImage.setImage(eye);
            archiveOrUnArchiveOrUnDeleteImage.setImage(unArch);
            deleteOrDeleteForeverImage.setImage(trash);

            archiveOrUnArchiveOrUnDeleteImage.setFitWidth(20);
            archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);

            editOrViewImage.setFitHeight(20);
            editOrViewImage.setFitWidth(20);

            deleteOrDeleteForeverImage.setFitHeight(22);
            deleteOrDeleteForeverImage.setFitWidth(24);
            // Small card: buttons in a bottom row measured from the right edge; big card: a top
            // row measured from the bottom edge of the 340-high pane, 308 for two buttons and 305
            // for the third.
            if (!isBig) {
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 37.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 12.0);
                AnchorPane.setRightAnchor(editOrView, 12.0);
                AnchorPane.setBottomAnchor(editOrView, 12.0);
                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 58.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 9.0);
            } else {
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 230.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 308.0);
                AnchorPane.setRightAnchor(editOrView, 195.0);
                AnchorPane.setBottomAnchor(editOrView, 308.0);
                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 264.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 305.0);
            }


        } else if (document.getDeletion_status() == 2) {

            editOrView.setTooltip(eyeTooltip);
            editOrView.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));
            archiveOrUnArchiveOrUnDelete.setTooltip(reStoreTooltip);
            archiveOrUnArchiveOrUnDelete.getTooltip().setFont(Font.font(fontDate, FontWeight.BOLD, 10));
            deleteOrDeleteForever.setTooltip(deleteForeverTooltip);
            deleteOrDeleteForever.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));

            editOrViewImage.setImage(eye);
            deleteOrDeleteForeverImage.setImage(deleteForever);
            archiveOrUnArchiveOrUnDeleteImage.setImage(unTrash);


            editOrViewImage.setFitHeight(20);
            editOrViewImage.setFitWidth(20);
            deleteOrDeleteForeverImage.setFitHeight(22);
            deleteOrDeleteForeverImage.setFitWidth(22);
            archiveOrUnArchiveOrUnDeleteImage.setFitWidth(19);
            archiveOrUnArchiveOrUnDeleteImage.setFitHeight(22);

            if (!isBig) {
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 37.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 12.0);
                AnchorPane.setRightAnchor(editOrView, 14.0);
                AnchorPane.setBottomAnchor(editOrView, 12.0);
                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 58.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 8.0);
            } else {
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 230.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 308.0);
                AnchorPane.setRightAnchor(editOrView, 195.0);
                AnchorPane.setBottomAnchor(editOrView, 308.0);
                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 264.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 305.0);
            }

        } else if (document.getDeletion_status() == 0) {
            editOrView.setTooltip(editTooltip);
            editOrView.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));
            archiveOrUnArchiveOrUnDelete.setTooltip(archiveTooltip);
            archiveOrUnArchiveOrUnDelete.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));
            deleteOrDeleteForever.setTooltip(deleteTooltip);
            deleteOrDeleteForever.getTooltip().setFont(Font.font(fontDate, FontWeight.BLACK, 10));

            editOrViewImage.setImage(pen);
            archiveOrUnArchiveOrUnDeleteImage.setImage(arch);
            deleteOrDeleteForeverImage.setImage(trash);

            archiveOrUnArchiveOrUnDeleteImage.setFitHeight(19);
            archiveOrUnArchiveOrUnDeleteImage.setFitWidth(21);

            editOrViewImage.setFitHeight(20);
            editOrViewImage.setFitWidth(20);
            deleteOrDeleteForeverImage.setFitHeight(21);
            deleteOrDeleteForeverImage.setFitWidth(21);
            if (!isBig) {
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 37.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 12.0);
                AnchorPane.setRightAnchor(editOrView, 12.0);
                AnchorPane.setBottomAnchor(editOrView, 12.0);

                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 58.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 9.0);
            } else {
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                archiveOrUnArchiveOrUnDeleteImage.setFitHeight(20);
                AnchorPane.setRightAnchor(deleteOrDeleteForever, 230.0);
                AnchorPane.setBottomAnchor(deleteOrDeleteForever, 308.0);
                AnchorPane.setRightAnchor(editOrView, 195.0);
                AnchorPane.setBottomAnchor(editOrView, 308.0);
                AnchorPane.setRightAnchor(archiveOrUnArchiveOrUnDelete, 264.0);
                AnchorPane.setBottomAnchor(archiveOrUnArchiveOrUnDelete, 305.0);
            }
        }

    }

    public JalaliCalendar getGenerateDate() {
        return generateDate;
    }

    public void setGenerateDate(JalaliCalendar generateDate) {
        this.generateDate = generateDate;
    }

    public JalaliCalendar getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(JalaliCalendar modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Label getNameLabel() {
        return nameLabel;
    }

    /**
     * Only the field is replaced; the label added to the children in the constructor stays on
     * screen, and later layout calls style the new object.
     */
    public void setNameLabel(Label nameLabel) {
        this.nameLabel = nameLabel;
    }

    public Label getModifyDateLabel() {
        return modifyDateLabel;
    }

    public void setModifyDateLabel(Label modifyDateLabel) {
        this.modifyDateLabel = modifyDateLabel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    /**
     * Changes only the stored string; the text area keeps the text set in the constructor.
     */
    public void setText(String text) {
        this.text = text;
    }

    public Label getGenerateDateLabel() {
        return generateDateLabel;
    }

    public void setGenerateDateLabel(Label generateDateLabel) {
        this.generateDateLabel = generateDateLabel;
    }

    public JFXTextArea getTextArea() {
        return textArea;
    }

    public void setTextArea(JFXTextArea textArea) {
        this.textArea = textArea;
    }

    public com.jfoenix.controls.JFXButton getEditOrView() {
        return editOrView;
    }

    public void setEditOrView(com.jfoenix.controls.JFXButton editOrView) {
        this.editOrView = editOrView;
    }

    public com.jfoenix.controls.JFXButton getArchiveOrUnArchiveOrUnDelete() {
        return archiveOrUnArchiveOrUnDelete;
    }

    public void setArchiveOrUnArchiveOrUnDelete(com.jfoenix.controls.JFXButton archiveOrUnArchiveOrUnDelete) {
        this.archiveOrUnArchiveOrUnDelete = archiveOrUnArchiveOrUnDelete;
    }

    public com.jfoenix.controls.JFXButton getDeleteOrDeleteForever() {
        return deleteOrDeleteForever;
    }

    public void setDeleteOrDeleteForever(com.jfoenix.controls.JFXButton deleteOrDeleteForever) {
        this.deleteOrDeleteForever = deleteOrDeleteForever;
    }

    public ImageView getCalendar() {
        return calendar;
    }

    public void setCalendar(ImageView calendar) {
        this.calendar = calendar;
    }

    public ImageView getReModify() {
        return reModify;
    }

    public void setReModify(ImageView reModify) {
        this.reModify = reModify;
    }

    public boolean isModify() {
        return isModify;
    }

    /**
     * Takes effect at the next normalInitialize, which chooses the visible date from this flag.
     */
    public void setModify(boolean modify) {
        isModify = modify;
    }

    public boolean isBig() {
        return isBig;
    }

    /**
     * Changes only the flag, with no relayout; makeBig and makeNormal change the flag and the
     * layout together.
     */
    public void setBig(boolean big) {
        isBig = big;
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    public FlowPane getTagsBase() {
        return tagsBase;
    }

    public Document getDocument() {
        return document;
    }

    public boolean isDeleteFromPage() {
        return deleteFromPage;
    }

    /**
     * Plain flag with no effect inside this class.
     */
    public void setDeleteFromPage(boolean deleteFromPage) {
        this.deleteFromPage = deleteFromPage;
    }
}
