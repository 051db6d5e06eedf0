/*
 * Shows the plans that can be bought in a scroll pane, and lets the user buy one or go back to the
 * plan view. When FXMLLoader calls initialize, the controller refreshes the default plans through
 * DoActions and then reads them with DefaultPlan.getAll. It keeps the active, buyable plans and
 * wraps each in a CustomGoldenPlan whose buy button runs a background purchase that opens the
 * returned URL. close swaps this view for the plan view on the shared mainRoot stack, and server
 * errors go to the shared ExceptionHandling singleton.
 */
package ir.solveno.dictation.controller;

import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.ui.CustomGoldenPlan;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.Utilities;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class BuyPlanController {

    @FXML
    private AnchorPane root;

    @FXML
    private ScrollPane scrollPane;

    private AnchorPane mainRoot;
    private DoActions doActions = DoActions.getInstance();
    private ExceptionHandling exceptionHandling = ExceptionHandling.getInstance();

    /**
     * The controller is created by hand and given to FXMLLoader, so mainRoot is set before FXML
     * injection and before initialize runs.
     */
    public BuyPlanController(AnchorPane mainRoot) {
        this.mainRoot = mainRoot;
    }

    @FXML
    void close(ActionEvent event) {
        // Removes the two topmost children of mainRoot, so mainRoot must hold at least two; the
        // plan view is then added the same way, as a dim overlay followed by the view.
        mainRoot.getChildren().remove(mainRoot.getChildren().size()-1);
        mainRoot.getChildren().remove(mainRoot.getChildren().size()-1);
        FXMLLoader fxmlLoader = new FXMLLoader();
        fxmlLoader.setLocation(getClass().getResource("/fxml/plan.fxml"));
        PlanController planController = new PlanController(mainRoot);
        fxmlLoader.setController(planController);
        try {
            fxmlLoader.load();
            AnchorPane anchorPane = (AnchorPane) fxmlLoader.getRoot();
            AnchorPane blackAnchor = new AnchorPane();
            blackAnchor.setPrefSize(mainRoot.getWidth(), mainRoot.getHeight());
            blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");
            mainRoot.getChildren().add(blackAnchor);
            // Centers by fixed offsets: with mainRoot at 1000 by 700 the view lands at (200, 100),
            // which is centered for a view of about 600 by 500.
            anchorPane.setLayoutX((mainRoot.getWidth()/2)-300);
            anchorPane.setLayoutY((mainRoot.getHeight()/2)-250);
            mainRoot.getChildren().add(anchorPane);
        } catch (IOException e) {
            // A load failure is only printed, and the two removed children are not put back, so
            // mainRoot is left without either view.
            e.printStackTrace();
        }

    }

    public void initialize(){
        System.out.println("Size: " + mainRoot.getChildren().size());
        System.out.println("init1");
        FlowPane planPane = new FlowPane();

        try {
            // The return value is not used; the list is read afterward from DefaultPlan.getAll, so
            // after a failed fetch the cards come from whatever getAll then returns.
            doActions.getDefaultPlans();
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        } catch (NotExistException e) {
            e.printStackTrace();
        }
        List<DefaultPlan> defaultPlans = DefaultPlan.getAll();
        ArrayList<CustomGoldenPlan> customGoldenPlans = new ArrayList<>();
        System.out.println("size: " + defaultPlans.size());
        for(DefaultPlan defaultPlan: defaultPlans){
            if(defaultPlan.isIs_active() && defaultPlan.isIs_buyable()) {
                CustomGoldenPlan customGoldenPlan = new CustomGoldenPlan(defaultPlan);
                // Each handler captures the customGoldenPlan of its own loop pass, so a click buys
                // the plan of the card that was clicked.
                customGoldenPlan.getBuyButton().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
                    Task<Object> task = new Task<Object>() {
                        @Override protected Object call(){
                            try {
                                String url = doActions.buyPaidPlan(customGoldenPlan.getDefaultPlan().getId());
                                // When the platform cannot browse, the purchase URL is still
                                // fetched but nothing is opened and no message is shown.
                                if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
                                    Desktop.getDesktop().browse(new URI(url));
                                }
                            } catch (GeneralException e) {
                                exceptionHandling.generalExceptionHandling(e);
                            } catch (ServerException e) {
                                exceptionHandling.serverExceptionHandling(e);
                            } catch (ConnectionException e) {
                                exceptionHandling.connectionExceptionHandling(e);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    // The network call and the browser launch run inside a Task passed to
                    // Utilities.runATask, not directly in the click handler.
                    Utilities.runATask(task);
                });
                customGoldenPlans.add(customGoldenPlan);
            }
        }
        System.out.println("init2");

        System.out.println("init3");
        planPane.setVgap(8.0);
        // setAll replaces any earlier children, so only the filtered cards appear.
        planPane.getChildren().setAll(customGoldenPlans);
        scrollPane.setContent(planPane);
    }
}
