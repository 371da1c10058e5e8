package unnamed;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	private final Accessory owner;

	ProgressTimerTask(Accessory animation) {
		owner = animation;
	}

	public final void run() {
		int val = Accessory.getProgress(owner);
		if (val >= 100) {
			val = 0;
			Accessory.toggleDirection(owner, -1);
		} else {
			val += 5;
		}

		if (val > 100) {
			val = 100;
		}

		Accessory.setProgressValue(owner, val);
		AppCanvas.canvas.repaint();
	}
}
