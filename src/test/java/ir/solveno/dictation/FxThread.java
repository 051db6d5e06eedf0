package ir.solveno.dictation;

import ir.solveno.dictation.ui.notification.models.CustomStage;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Labeled;
import javafx.stage.Window;

/**
 * Runs test code on the JavaFX thread and hands back its result or what it threw; waits for what
 * the program does in the background.
 */
public final class FxThread {

    private FxThread() {
    }

    /**
     * Starts the toolkit unless another test class did; closing the last window does not end it.
     */
    public static void start() {
        Platform.setImplicitExit(false);
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test class
        }
    }

    public static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }

    public static void onFx(Runnable body) throws Exception {
        fx(() -> {
            body.run();
            return null;
        });
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Checks the condition every 50 ms until it holds; fails when it still does not after the
     * given seconds.
     */
    public static void waitFor(Condition condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * The toast windows showing now, oldest first.
     */
    public static List<CustomStage> toasts() throws Exception {
        return fx(() -> Window.getWindows().stream()
                .filter(window -> window instanceof CustomStage && window.isShowing())
                .map(window -> (CustomStage) window)
                .collect(Collectors.toList()));
    }

    /**
     * The texts of the toasts showing now.
     */
    public static List<String> toastTexts() throws Exception {
        List<CustomStage> toasts = toasts();
        return fx(() -> toasts.stream()
                .flatMap(toast -> toast.getScene().getRoot().lookupAll(".label").stream())
                .map(label -> ((Labeled) label).getText().replace('\n', ' '))
                .collect(Collectors.toList()));
    }
}
