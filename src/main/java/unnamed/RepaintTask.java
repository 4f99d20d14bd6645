/*
 * Timer task that replays the last key and repaints, skipping ticks while a paint runs.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
	private AppCanvas canvas;

	RepaintTask(AppCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		if (!canvas.painted)
			return;

		canvas.onKey(canvas.lastKey);
		canvas.repaint();
	}
}
