/*
 * Builds the plan page inside a parent pane that the caller passes in. It syncs the user's plans
 * and loads default plan definitions if none are stored. Each plan that has a definition becomes a
 * gauge card, and the cards go at the top of the VBox with the earliest end date first. Closing
 * the page, or opening the buy-plan overlay, removes this page's root and one more child of the
 * parent pane by position. So the page relies on the order in which overlays were added to that
 * pane.
 */
package ir.solveno.dictation.controller;

import com.jfoenix.controls.JFXButton;

import io.sentry.Sentry;

import ir.solveno.dictation.database.Boxes;
import ir.solveno.dictation.database.DefaultPlan;
import ir.solveno.dictation.database.Plan;
import ir.solveno.dictation.exceptions.ConnectionException;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.GeneralException;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.exceptions.NotExistException;
import ir.solveno.dictation.exceptions.ServerException;
import ir.solveno.dictation.ui.planpackage.PackageWithOneGauge;
import ir.solveno.dictation.ui.planpackage.PackageWithTwoGauge;
import ir.solveno.dictation.utils.DoActions;
import ir.solveno.dictation.utils.UserInfo;
import ir.solveno.dictation.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class PlanController {

    /**
     * Pane that hosts this page and its overlays. Children are added to it and removed from it by
     * index, so their order matters.
     */
    private AnchorPane mainRoot;
    @FXML
    private AnchorPane root;
    @FXML private VBox VBox;
    @FXML private VBox descriptionVBox;
    @FXML private JFXButton buyGoldenPlanButton;
    @FXML private Label emptyPlanLabel;

    private ExceptionHandling exceptionHandling;
    /**
     * Cards built in initialize, in end-date order until they are reversed for insertion.
     */
    private ArrayList<ir.solveno.dictation.ui.planpackage.Package> packages = new ArrayList<>();

    public PlanController(AnchorPane mainRoot) {
        this.mainRoot = mainRoot;
    }

    public void initialize() {
        System.out.println("Size: " + mainRoot.getChildren().size());
        exceptionHandling = ExceptionHandling.getInstance();

        // sync user plans
        try {
            // If the sync fails, the error goes to the shared handler and the page still builds
            // from whatever Plan.getAll returns afterwards.
            UserInfo.getInstance().syncPlans();
        } catch (ConnectionException e) {
            exceptionHandling.connectionExceptionHandling(e);
        } catch (GeneralException e) {
            exceptionHandling.generalExceptionHandling(e);
        } catch (InvalidTokenException e) {
            exceptionHandling.invalidTokenExceptionHandling(e);
        } catch (ServerException e) {
            exceptionHandling.serverExceptionHandling(e);
        }

        // Default definitions are fetched only when the box is empty. A plan whose definition
        // DefaultPlan.get cannot find is skipped below. A NotExistException is only reported.
        if (Boxes.defaultPlanBox.isEmpty()) {
            // get default plans if box is empty
            try {
                DoActions.getInstance().getDefaultPlans();
            } catch (ConnectionException e) {
                exceptionHandling.connectionExceptionHandling(e);
            } catch (GeneralException e) {
                exceptionHandling.generalExceptionHandling(e);
            } catch (InvalidTokenException e) {
                exceptionHandling.invalidTokenExceptionHandling(e);
            } catch (ServerException e) {
                exceptionHandling.serverExceptionHandling(e);
            } catch (NotExistException e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
        }

        // Resets the VBox to its two fixed children. Cards inserted later at index 0 then sit
        // above the empty-plan label and the description.
        VBox.getChildren().clear();
        VBox.getChildren().add(emptyPlanLabel);
        VBox.getChildren().add(descriptionVBox);

        List<Plan> plans = Plan.getAll(UserInfo.getInstance().getUser_id(), false, true);
        plans = sortPlans(plans);

        for (Plan plan : plans) {
            DefaultPlan defaultPlan = DefaultPlan.get(plan.getPlan());
            if (defaultPlan == null) continue;
            // A definition with speciality basic gets one minute gauge. Any other speciality,
            // including null, gets both a minute gauge and a day gauge.
            if (defaultPlan.getSpeciality() != null && defaultPlan.getSpeciality().equals("basic")) {
                PackageWithOneGauge newPackage = new PackageWithOneGauge(defaultPlan);

                /// ----------------GaugeMinute--------------------
                // Remaining minutes
                newPackage.getGaugeMinute().getGauge().setProgress((double) plan.getRemaining_quota_sec() / 60);

                // Add this package to arrayList
                packages.add(newPackage);
            } else {
                // The minute gauge takes the remaining seconds divided by 60. For example, 5400 s
                // gives 90 minutes.
                PackageWithTwoGauge newPackage = new PackageWithTwoGauge(defaultPlan);

                /// ----------------GaugeMinute--------------------
                // Remaining minutes
                newPackage.getGaugeMinute().getGauge().progressProperty().set(newPackage.getGaugeMinute().getGauge().defaultToMax((double) plan.getRemaining_quota_sec() / 60));

                /// ----------------GaugeDay--------------------
                // Remaining days
                float remainingDay = (float) ((plan.getEnd_date().getTime() - (new Date() ).getTime()) / (8.64E07));
                newPackage.getGaugeDay().getGauge().progressProperty().set(newPackage.getGaugeDay().getGauge().defaultToMax(Math.round(remainingDay)));

                // if remaining days is smaller than 1 convert to hours
                if (remainingDay < 1) {
                    // convert days to hours
                    if ((remainingDay * 24) < 1) {
                        // convert hours to minutes
                        newPackage.getGaugeDay().setNumberLabel(Utilities.normalizeDigits(String.valueOf((int) newPackage.getGaugeDay().getGauge().defaultToMax(remainingDay * 24 * 60))));
                        // Less than one hour left. For example, 0.02 days is 28.8 minutes, shown
                        // as 28 after the int cast, out of expire_at_hours times 60 minutes.
                        newPackage.getGaugeDay().setFromUnitText("دقیقه");
                        newPackage.getGaugeDay().setFromLabelText("از " + Utilities.normalizeDigits(String.valueOf((defaultPlan.getExpire_at_hours())*60)));
                    }else {
                        // At least one hour but less than one day left. For example, 0.5 days
                        // shows 12, out of expire_at_hours hours.
                        newPackage.getGaugeDay().setNumberLabel(Utilities.normalizeDigits(String.valueOf((int) newPackage.getGaugeDay().getGauge().defaultToMax(remainingDay * 24))));
                        newPackage.getGaugeDay().setFromUnitText("ساعت");
                        newPackage.getGaugeDay().setFromLabelText("از " + Utilities.normalizeDigits(String.valueOf(defaultPlan.getExpire_at_hours())));
                    }
                }

                // Add this package to arrayList
                packages.add(newPackage);
            }
        }


        // Only the first card, the one with the earliest end date, is marked as in use. The
        // empty-plan label is hidden as soon as any card exists.
        if (packages.size() > 0) {
            // set using status for first package
            packages.get(0).setUsingStatusTwo();
            emptyPlanLabel.setVisible(false);
        }


        // Reverse packages
        Collections.reverse(packages);
        // Add packages to vbox
        for (ir.solveno.dictation.ui.planpackage.Package planPackage : packages) {
            // Reversing the list and then inserting each card at index 0 restores the sorted
            // order. Cards A, B, C are reversed to C, B, A, and the VBox ends as A, B, C, then the
            // label and the description.
            VBox.getChildren().add(0,planPackage);
        }
    }

    /**
     * Queued on the FX thread so it runs after buyGoldenPlan has added the dim layer and the buy
     * pane. Children [..., layer, root, dim, buy] become [..., layer, dim, buy] once root is
     * removed. Then size minus 3 points at the layer that sat under this page.
     */
    private void closePageGoToBuy() {
        Platform.runLater(()->{
            mainRoot.getChildren().remove(root);
            mainRoot.getChildren().remove(mainRoot.getChildren().size()-3);
        });

    }

    @FXML
    void close(ActionEvent event) {
        // After root is removed, the last child is whatever had been added just before this page,
        // when root was topmost.
        mainRoot.getChildren().remove(root);
        mainRoot.getChildren().remove(mainRoot.getChildren().size()-1);
    }

    @FXML
    void buyGoldenPlan(ActionEvent event) {

        AnchorPane anchorPane = null;

        try {
            FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("/fxml/buy-plan.fxml"));
            // The buy-plan controller gets the same parent pane, so its overlays are added to the
            // same stack.
            BuyPlanController buyPlanController = new BuyPlanController(mainRoot);
            fxmlLoader.setController(buyPlanController);
            fxmlLoader.load();

            anchorPane = fxmlLoader.getRoot();


            if (anchorPane != null) {
                System.out.println("here1");
                AnchorPane blackAnchor = new AnchorPane();

                // The dim layer covers the parent at its size at this moment and is not resized
                // later.
                blackAnchor.setPrefSize(mainRoot.getWidth(), mainRoot.getHeight());
                System.out.println("here2");
                blackAnchor.setStyle("-fx-background-color: rgb(0,0,0,0.8)");

                mainRoot.getChildren().add(blackAnchor);

                // Offsets of 300 and 250 centre a pane of 600 by 500. For example, a 1000 by 800
                // parent places it at (200, 150).
                anchorPane.setLayoutX(((mainRoot.getWidth()) / 2) - 300);
                anchorPane.setLayoutY(((mainRoot.getHeight()) / 2) - 250);

                System.out.println("here3 "+anchorPane.getChildren());

                mainRoot.getChildren().add(anchorPane);

                System.out.println("here4");

                System.out.println(mainRoot.getChildren());


                // close plan page
                closePageGoToBuy();

            } else {
                // If there is no root, the failure is only reported and no overlay is added.
                Sentry.captureException(new NullPointerException("anchor pane of buy plan is null"));
            }
        } catch (IOException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<Plan> sortPlans(List<Plan> plans) {
        plans.sort(new Comparator<Plan>() {
            @Override
            public int compare(Plan o1, Plan o2) {
                // in ascending order of end date
                long endTime1 = o1.getEnd_date().getTime();
                long endTime2 = o2.getEnd_date().getTime();
                long diff = endTime1 - endTime2;
                // Compares the sign of the long difference rather than casting the difference to
                // int, which could overflow and flip the order.
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return plans;
    }
}
