package ir.solveno.dictation;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX thread and hands back its result or what it threw.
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
}
