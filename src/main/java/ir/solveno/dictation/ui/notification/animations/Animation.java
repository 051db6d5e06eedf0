/*
 * Contract for a notification animation that shows, dismisses or sequences its display on a custom
 * stage and reports whether it is showing.
 */
package ir.solveno.dictation.ui.notification.animations;

import ir.solveno.dictation.ui.notification.models.CustomStage;

import javafx.util.Duration;

public interface Animation
{
	void playSequential(Duration duration);
	void playShowAnimation();
	void playDismissAnimation();
	boolean isShowing();
	CustomStage getStage();
}
