/*
 * Each tick advances the bar by 5, resets it to 0 and toggles direction once it reaches 100,
 * clamps overshoot such as 97+5 to 100, then repaints.
 */
package unnamed;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	private final ProgressBar owner;

	ProgressTimerTask(ProgressBar animation) {
		owner = animation;
	}

	public final void run() {
		int val = ProgressBar.getProgress(owner);
		if (val >= 100) {
			val = 0;
			ProgressBar.toggleDirection(owner, -1);
		} else {
			val += 5;
		}

		if (val > 100) {
			val = 100;
		}

		ProgressBar.setProgressValue(owner, val);
		AppCanvas.canvas.repaint();
	}
}
