/*
 * Shows a dialog that exports one document to a file in the background and lets the user start,
 * cancel, retry or open the file's folder. confirmClick starts the export while state is
 * "pre_down" and closes the dialog otherwise. startDownload builds a Task that runs the export on
 * a daemon thread, and the handlers set in runATask run on the FX thread and either retry, switch
 * the dialog to a failed look with a restart button, or switch it to a success look. tryCount is
 * shared between startDownload and the failure handler and bounds the automatic retries.
 */
package ir.solveno.dictation.controller.EditorPageControllers;

import com.jfoenix.controls.JFXButton;

import ir.solveno.dictation.Main;
import ir.solveno.dictation.exceptions.ExceptionHandling;
import ir.solveno.dictation.exceptions.InvalidTokenException;
import ir.solveno.dictation.utils.DoActions;

import java.io.IOException;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;

public class DownloadController {

    /**
     * Loaded once when the class loads and shared by every dialog; startDownload shows the gif and
     * the success handler swaps in the check image.
     */
    private static Image loadingGif = new Image(Main.class.getResourceAsStream("/icons/loading.gif"));
    private static Image successImage = new Image(Main.class.getResourceAsStream("/icons/ok.png"));

    /**
     * Automatic retry limit. startDownload increments tryCount after each start, so with 4 the
     * export is tried five times: on failure, counts 1 to 4 pass the <= test and count 5 fails it.
     */
    private static final int tryMaxCount = 4;

    @FXML
    private JFXButton confirm;

    @FXML
    private Label fileName;

    @FXML
    private ImageView loadingOrSuccess;

    @FXML
    private JFXButton showLocation;

    @FXML
    private Label notifLabel;

    @FXML
    private JFXButton cancel;

    @FXML
    private JFXButton reStart;

    private String filePath;
    private String name;
    private AnchorPane rootAnchor;
    private String uuid;
    private String format;
    /**
     * Holds "pre_down" until the first attempt ends, then "success" or "fail"; confirmClick closes
     * the dialog in both later states.
     */
    private String state;
    private Task task;
    /**
     * Not reset on success. The failure branch resets it to 0, so reStartClick gets a fresh set of
     * tries.
     */
    int tryCount;

    /**
     * Holds the export arguments until initialize runs; rootAnchor is the pane this dialog's nodes
     * were added to, and exit removes them from it.
     */
    public DownloadController(String fileName, String filePath, String uuid, String format, AnchorPane rootAnchor){
        this.name = fileName;
        this.filePath = filePath;
        this.uuid = uuid;
        this.format = format;
        this.rootAnchor = rootAnchor;
    }

    public void initialize() {
        fileName.setText(name);
        notifLabel.setVisible(false);
        loadingOrSuccess.setVisible(false);
        showLocation.setVisible(false);
        confirm.setText("شروع");
        state = "pre_down";

    }

    @FXML
    void confirmClick(ActionEvent event) {
        if (state.equals("pre_down")){
            startDownload();
        }else {
            exit();
        }
    }

    @FXML
    void cancelClick(ActionEvent event) {
        // task is null before the first start; the dialog closes whether or not a task was
        // cancelled.
        if (task != null){
            task.cancel();
            System.out.println("message: " + task.getState());
        }
        exit();
    }

    @FXML
    void showLocationClick(ActionEvent event) {
        try {
            // The "/select," switch makes Windows Explorer open the folder with the file
            // highlighted, so this only works on Windows. The path is one argument, spaces and all.
            Runtime.getRuntime().exec(new String[]{"explorer.exe", "/select," + filePath});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @FXML
    void reStartClick(ActionEvent event) {
        notifLabel.setVisible(false);
        startDownload();
    }

    private void startDownload(){
        loadingOrSuccess.setVisible(true);
        loadingOrSuccess.setImage(loadingGif);
        
        // A new Task is built for each attempt because a JavaFX Task can run only once.
        task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    DoActions.getInstance().exportDocument(uuid, format, filePath);
                } catch (InvalidTokenException e) {
                    // The access token is renewed, so the next try sends the new one.
                    ExceptionHandling.getInstance().invalidTokenExceptionHandling(e);
                    // Rethrowing marks the task as failed, so the onFailed handler decides whether
                    // to retry.
                    throw e;
                }
                System.out.println("try: " + tryCount);
                return null;
            }
        };

        runATask(task);

        // Runs on the FX thread before startDownload returns, so it always precedes that attempt's
        // onFailed handler, which is also dispatched to the FX thread.
        tryCount++;
        
    }


    private void runATask(Task task) {
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (tryCount <= tryMaxCount){
                    System.out.println("ry: " + tryCount);
                    startDownload();
                }else {
                    notifLabel.setVisible(true);
                    cancel.setVisible(false);
                    confirm.setText("انصراف");
                    confirm.setTextFill(Paint.valueOf("#ef9a9a"));
                    confirm.setRipplerFill(Paint.valueOf("#ef9a9a"));
                    confirm.setStyle("-fx-background-radius:8;-fx-border-radius:8;-fx-border-color:#ef9a9a;");
                    reStart.setVisible(true);
                    loadingOrSuccess.setVisible(false);
                    state ="fail";
                    tryCount=0;
                }

            }
        });

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                showLocation.setVisible(true);
                loadingOrSuccess.setImage(successImage);
                reStart.setVisible(false);
                cancel.setVisible(false);
                confirm.setText("تایید");
                confirm.setStyle("-fx-background-radius:8;-fx-border-radius:8;-fx-border-color:#ccff90;-fx-text-fill:#ccff90;");
                state = "success";
                
            }
        });

        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();

    }
    
    /**
     * Removes the last two children of rootAnchor, which must be this dialog's nodes, placed on
     * top when it was opened.
     */
    private void exit(){
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
        rootAnchor.getChildren().remove(rootAnchor.getChildren().size()-1);
    }

}
