/*
 * Provides a custom JavaFX title bar with close, maximize, minimize and toolbar-mode buttons for
 * an undecorated stage, kept as one shared instance. Dragging the bar moves the window. Releasing
 * at the top edge of the screen, or pressing maximize, fills the primary screen's visual bounds
 * and saves the old geometry in lastX to lastHeight so a second press can restore it. Close either
 * exits the JVM or loads the main page, depending on Utilities.isInEditor. The launch button
 * replaces the stage with MainFrame, a small always-on-top Swing frame with a tray icon, kept in
 * the static frame field.
 */
package ir.solveno.dictation.ui;

import io.sentry.Sentry;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.controller.ResizeHelper;
import ir.solveno.dictation.controller.ToolbarWithSettingController;
import ir.solveno.dictation.utils.Utilities;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TitleBar extends AnchorPane {

    private Button closeBtn = new Button();
    private Button minimizeBtn = new Button();
    private Button launchBtn = new Button();
    private Button maximizeBtn = new Button();
    /**
     * Geometry saved before the last maximize, which restore reads back; the drag-detected handler
     * also overwrites lastX and lastY with the position at the start of a drag.
     */
    private double lastX=0;
    private double lastY=0;
    private double lastWidth=0;
    private double lastHeight=0;
    private  boolean autoMaximize=false;

    private TitleBar(){
        // Buttons are 24 px wide, so from the right edge close takes 0 to 24, maximize 30 to 54,
        // minimize 60 to 84 and launch 114 to 138, leaving a wider gap before launch.
        AnchorPane.setRightAnchor(closeBtn, 0.0);
        AnchorPane.setRightAnchor(maximizeBtn, 30.0);
        AnchorPane.setRightAnchor(minimizeBtn, 60.0);
        AnchorPane.setRightAnchor(launchBtn, 114.0);
        setPrefSize(960.0, 24  );
        setMinSize(960.0, 24  );
        setStyle("-fx-background-color: #fff59d");
        closeBtn.setPrefSize(24.0 , 24.0);
        maximizeBtn.setPrefSize(24.0 , 24.0);
        minimizeBtn.setPrefSize(24.0 , 24.0);
        launchBtn.setPrefSize(24.0 , 24.0);
        closeBtn.setPrefSize(24.0 , 24.0);
        closeBtn.setMinSize(24.0 , 24.0);
        maximizeBtn.setMinSize(24.0 , 24.0);
        minimizeBtn.setMinSize(24.0 , 24.0);
        launchBtn.setMinSize(24.0 , 24.0);
        closeBtn.setMinSize(24.0 , 24.0);
        ImageView closeImg = new ImageView(new Image(getClass().getResourceAsStream("/icons/normal-close.png")));
        ImageView minimizeImg = new ImageView(new Image(getClass().getResourceAsStream("/icons/minimize.png")));
        ImageView maximizeImg = new ImageView(new Image(getClass().getResourceAsStream("/icons/maximize-big.png")));
        ImageView launchImg = new ImageView(new Image(getClass().getResourceAsStream("/icons/launch.png")));
        Tooltip launchTooltip=new Tooltip("حالت نوار ابزار");
        launchTooltip.setFont(Font.font("IranSans" , FontWeight.BLACK ,  12.0));
        launchTooltip.setShowDelay(Duration.millis(400.0));
        // The launch icon is turned 180 degrees from how the image file draws it.
        launchImg.setRotate(180.0);
        closeImg.setFitHeight(15.0);
        closeImg.setFitWidth(15.0);
        maximizeImg.setFitHeight(15.0);
        maximizeImg.setFitWidth(15.0);
        minimizeImg.setFitHeight(15.0);
        minimizeImg.setFitWidth(15.0);
        launchImg.setFitHeight(15.0);
        launchImg.setFitWidth(15.0);
        closeBtn.setGraphic(closeImg);
        maximizeBtn.setGraphic(maximizeImg);
        minimizeBtn.setGraphic(minimizeImg);
        launchBtn.setGraphic(launchImg);
        launchBtn.setTooltip(launchTooltip);
        // Buttons start with a transparent background; the hover handlers recolour them on enter
        // and clear them on exit.
        closeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        maximizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        minimizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        launchBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        getChildren().add(closeBtn);
        getChildren().add(minimizeBtn);
        getChildren().add(maximizeBtn);
        getChildren().add(launchBtn);
        setEventForBackGroundColor();
        setMainEvents();
        // A release at screen y 0 or above, for example after dragging the bar to the top edge,
        // maximizes the window; this handler never restores it.
        addEventHandler(MouseEvent.MOUSE_RELEASED,new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getScreenY()<=0) {
                    maximizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
                    Window w = maximizeBtn.getScene().getWindow();
                    double currentX = w.getX();
                    double currentY = w.getY();
                    double currentWidth = w.getWidth();
                    double currentHeight = w.getHeight();

                    Screen screen = Screen.getPrimary();
                    Rectangle2D bounds = screen.getVisualBounds();

                    // Maximizes unless x, y, width and height all match the visual bounds, that
                    // is unless the window is maximized already.
                    if ((currentX != bounds.getMinX()) || (currentY != bounds.getMinY())
                            || (currentWidth != bounds.getWidth()) || (currentHeight != bounds.getHeight())) {
                        maximize(w, currentX, currentY, currentWidth, currentHeight, bounds);
                    }
                }
            }
        });

    }

    /**
     * Every call overwrites the static page even when the instance already exists, so the last
     * caller's kind decides restore sizing. pageKind must be non-null because
     * maximizeAndDemaximize calls page.equals.
     */
    public static TitleBar getInstance(String pageKind) {
        page = pageKind;
        if (titleBar == null) {
            titleBar = new TitleBar();
        }
        return titleBar;
    }

    /**
     * A hidden button is also disabled so it cannot be clicked.
     */
    public void visibleLaunch(boolean launchVisibility){
        if (launchVisibility)
        {
            launchBtn.setVisible(true);
            launchBtn.setDisable(false);
        }
        else
        {
            launchBtn.setVisible(false);
            launchBtn.setDisable(true);
        }
    }

    /**
     * Pointer position within the scene at press time; the drag handler subtracts it so the
     * grabbed point stays under the pointer. For example, a press at scene x 200 and a drag to
     * screen x 900 put the stage at x 700.
     */
    double xOffset;
    double yOffset;

    private void setMainEvents() {

        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The cast assumes the bar sits in a JavaFX Stage, not in a Swing-hosted scene.
                Stage stage = (Stage) closeBtn.getScene().getWindow();
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });
        // Stores the window position at the start of each drag, so dragging a maximized window
        // replaces the pre-maximize position that a later restore would use.
        setOnDragDetected(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Window w = maximizeBtn.getScene().getWindow();
                    lastX = w.getX();
                    lastY = w.getY();
            }
        });
        // With isInEditor false, closing ends the whole JVM; with it true, the same stage gets the
        // main page instead.
        closeBtn.setOnMouseClicked(event -> {
            System.out.println("state: " + Utilities.isInEditor);
            if (!Utilities.isInEditor) {
                Stage stage = (Stage) closeBtn.getScene().getWindow();
                stage.close();
                closeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
                System.exit(0);
            } else
                changeSceneToMainPage();
        });
        minimizeBtn.setOnMouseClicked(event -> {
                 minimize();
        });
        launchBtn.setOnMouseClicked(event -> {
            changeSceneToToolBar();
            launchBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        });
        maximizeBtn.setOnMouseClicked(event -> {
                maximizeAndDemaximize();
        });
    }

    public void minimize(){
        Stage stage = (Stage) closeBtn.getScene().getWindow();
        stage.setIconified(true);
        // Clears the hover highlight that the mouse-entered handler set.
        minimizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
    }

    /**
     * Toggles between maximized and restored. The window counts as maximized only when its x, y,
     * width and height all equal the visual bounds exactly.
     */
    public void maximizeAndDemaximize(){
        maximizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
        Window w = maximizeBtn.getScene().getWindow();
        double currentX = w.getX();
        double currentY = w.getY();
        double currentWidth = w.getWidth();
        double currentHeight = w.getHeight();

        Screen screen = Screen.getPrimary();
        Rectangle2D bounds = screen.getVisualBounds();
        // Same rule as on mouse release: only a window matching the visual bounds in all four
        // counts as maximized and leads to a restore.
        if ((currentX != bounds.getMinX()) || (currentY != bounds.getMinY())
                || (currentWidth != bounds.getWidth()) || (currentHeight!=bounds.getHeight()))
        {
            maximize(w, currentX, currentY, currentWidth, currentHeight, bounds);
        }
        else
        {
            w.setX(lastX);
            // A negative saved y is clamped to 0 so the restored window's top cannot land above
            // the screen; for example, lastY -5 becomes 0.
            w.setY((lastY>0)?lastY:0);
            System.out.println("=="+">"+lastY);
            // The editor page is restored to at least 1100 by 642.25; for example, a saved width
            // of 800 becomes 1100. Other pages get the saved size unchanged.
            if (page.equals("editor"))
            {w.setWidth(Math.max(lastWidth, 1100));
            w.setHeight(Math.max(lastHeight, 642.25));}
            else
            {w.setWidth(lastWidth);
                w.setHeight(lastHeight);}
            // Switches back to the maximize-big icon; maximize sets maximize-small, so the icon
            // shows which action the next press takes.
            ImageView imageView=new ImageView(new Image(getClass().getResource("/icons/maximize-big.png").toExternalForm()));
            imageView.setFitWidth(15.0);
            imageView.setFitHeight(15.0);
            maximizeBtn.setGraphic(imageView);
        }
    }

    /**
     * The saved values come from the caller's parameters, read before the window was resized,
     * because w already holds the maximized geometry by the time they are stored.
     */
    private void maximize(Window w, double currentX, double currentY, double currentWidth, double currentHeight, Rectangle2D bounds) {
        w.setX(bounds.getMinX());
        w.setY(bounds.getMinY());
        w.setWidth(bounds.getWidth());
        w.setHeight(bounds.getHeight());
        lastX = currentX;
        lastY = currentY;
        System.out.println("changed last Y");
        lastWidth = currentWidth;
        lastHeight = currentHeight;
        ImageView imageView=new ImageView(new Image(getClass().getResource("/icons/maximize-small.png").toExternalForm()));
        imageView.setFitWidth(15.0);
        imageView.setFitHeight(15.0);
        maximizeBtn.setGraphic(imageView);
        // Reinstalls the hover handlers; setOnMouseEntered and setOnMouseExited replace the single
        // handler each holds, so repeated calls do not stack.
        setEventForBackGroundColor();
    }

    private void setEventForBackGroundColor() {
        closeBtn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                closeBtn.setStyle("-fx-background-color: red; ");
            }
        });
        closeBtn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                closeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
            }
        });
        maximizeBtn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                maximizeBtn.setStyle("-fx-background-color: rgb(86, 86, 79,0.2); ");
            }
        });
        maximizeBtn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                maximizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
            }
        });
        minimizeBtn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                minimizeBtn.setStyle("-fx-background-color: rgb(86, 86, 79,0.2); ");
            }
        });
        minimizeBtn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                minimizeBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
            }
        });
        launchBtn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                launchBtn.setStyle("-fx-background-color: rgb(86, 86, 79,0.2); ");
            }
        });
        launchBtn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                launchBtn.setStyle("-fx-background-color: rgb(0,0,0,0)");
            }
        });
    }

    /**
     * Loads main-page.fxml into the current stage; load failures are sent to Sentry and printed.
     */
    private void changeSceneToMainPage() {
        System.setProperty("prism.lcdtext", "false");
        Stage stage = (Stage) closeBtn.getScene().getWindow();
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(Main.class.getResource("/fxml/main-page.fxml"));
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Parent root = fxmlLoader.getRoot();
        Scene scene;
        // A stage at most 1100 wide or 642.5 tall gets the FXML's preferred size; a larger one
        // keeps its size. For example, 1280 by 720 stays 1280 by 720, while 1000 by 700 uses the
        // preferred size.
        if (stage.getHeight() <= 642.5 || stage.getWidth() <= 1100.0) {
            scene = new Scene(root);
        } else {
            scene = new Scene(root, stage.getWidth(), stage.getHeight());
        }
        stage.sizeToScene();
        stage.setScene(scene);
        stage.setResizable(true);
        ResizeHelper.addResizeListener(stage, 960, 564, Double.MAX_VALUE, Double.MAX_VALUE);
        stage.show();
    }

    public Button getLaunchBtn(){
        return launchBtn;
    }

    /**
     * Posts to the Swing thread, where creating a JFXPanel ensures the JavaFX toolkit is running,
     * then works on the JavaFX thread: it loads the toolbar FXML, builds a MainFrame, closes the
     * current stage and shows the frame. A missing FXML exits the JavaFX platform.
     */
    private void changeSceneToToolBar() {

        SwingUtilities.invokeLater(() -> {
            // creating a JFXPanel initializes the JavaFX toolkit
            new JFXPanel();
            Platform.runLater(() -> {
                // Clears the static reference so it never points at the previous toolbar while the
                // new one is being built.
                frame = null;
                URL fxmlUrl = getClass().getResource("/fxml/toolbarWithSetting.fxml");

                if (fxmlUrl == null) {
                    System.out.println("File not found.");
                    Platform.exit();
                    return;
                }

                Parent root = null;
                try {
                    root = FXMLLoader.load(fxmlUrl);
                } catch (IOException e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }

                final Scene scene = new Scene(root);
                scene.setFill(Color.TRANSPARENT);
                frame = new MainFrame(scene);

                Stage stage = (Stage) closeBtn.getScene().getWindow();
                // The stage is closed only after the new frame exists, so a window stays on screen
                // through the switch.
                stage.close();

                frame.setVisible(true);

            });
        });
    }
    /**
     * A 260 by 100 undecorated, always-on-top, non-focusable utility frame that hosts the toolbar
     * scene; closing it exits the JVM.
     */
    public static class MainFrame extends JFrame {
        private JFXPanel fxContainer;
        public MainFrame(Scene scene) {
            fxContainer = new JFXPanel();
            fxContainer.setScene(scene);

            getContentPane().add(fxContainer);

            setAlwaysOnTop(true);

            setType(Type.UTILITY);
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setSize(260,100);
            setUndecorated(true);
            setFocusable(false);
            setFocusableWindowState(false);
            // The tray icon is set up in a later Swing event, after the constructor returns.
            SwingUtilities.invokeLater(this::addAppToTray);
            final Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
            // The scene width, not the fixed 260, centres the frame on the top edge; for example,
            // a visual width of 1920 and a scene width of 260 give x 830 and y 0.
            int x = (int) ((bounds.getWidth() - scene.getWidth()) * 0.5);
            setLocation(x, 0);
            // An alpha-0 frame background lets the transparent scene fill show through.
            setBackground(new java.awt.Color(1.0f, 1.0f, 1.0f, 0.0f));
        }

        private void addAppToTray() {
            try {
                java.awt.Toolkit.getDefaultToolkit();
                // Without system tray support the frame is hidden and disposed and the JVM exits.
                if (!java.awt.SystemTray.isSupported()) {
                    System.out.println("No system tray support, application exiting.");
                    setVisible(false);
                    dispose();
                    System.exit(0);
                }
                SystemTray tray = SystemTray.getSystemTray();
                // The icon of an earlier toolbar goes, so the tray shows only this toolbar.
                for (TrayIcon oldIcon : tray.getTrayIcons()) {
                    tray.remove(oldIcon);
                }
                java.awt.Image image = ImageIO.read(getClass().getResource("/icons/mic-small.png"));
                TrayIcon trayIcon = new TrayIcon(image);
                // Activating the icon and choosing Show both run showStage on the JavaFX thread.
                trayIcon.addActionListener(event -> Platform.runLater(this::showStage));
                MenuItem openItem = new MenuItem("Show");
                openItem.addActionListener(event -> Platform.runLater(this::showStage));
                // Font.decode(null) returns the plain 12-point Dialog font, which is then made
                // bold for the menu items.
                java.awt.Font defaultFont = java.awt.Font.decode(null);
                java.awt.Font boldFont = defaultFont.deriveFont(java.awt.Font.BOLD);
                openItem.setFont(boldFont);
                MenuItem find = new MenuItem("Recover");
                find.addActionListener(event -> Platform.runLater(this::findToolbar));
                find.setFont(boldFont);
                MenuItem exitItem = new MenuItem("Exit");
                exitItem.addActionListener(event -> {
                    setVisible(false);
                    dispose();
                    System.exit(0);
                    tray.remove(trayIcon);
                });
                final PopupMenu popup = new PopupMenu();
                popup.add(openItem);
                popup.addSeparator();
                popup.add(find);
                popup.addSeparator();
                popup.add(exitItem);
                trayIcon.setPopupMenu(popup);
                tray.add(trayIcon);
            } catch (AWTException | IOException e) {
                Sentry.captureException(e);
                System.out.println("Unable to init system tray");
                e.printStackTrace();
            }
        }
        private void showStage() {
            // The frame is shown and raised only while ToolbarWithSettingController.isInToolBar is
            // true; otherwise the call does nothing.
            if(ToolbarWithSettingController.isInToolBar) {
                setVisible(true);
                toFront();
            }
        }

        private void findToolbar() {
             // Moves the current static frame, not necessarily this instance, to the top edge at x
             // = (visual width - 100) / 2 - 100; for example, 1920 gives 910 - 100 = 810.
             frame.setLocation(new Point((int)((Screen.getPrimary().getVisualBounds().getWidth()-100)/2) -100, 0));
        }


    }

    /**
     * The shared title bar, the current toolbar frame, and the page kind from the last getInstance
     * call.
     */
    private static TitleBar titleBar;
    public static JFrame frame;
    private static String page;
}
