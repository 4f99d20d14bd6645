/*
 * Thread that hides the canvas message once its duration passes, polling every 100 ms; a new
 * message changes messageStart, which restarts the count. Example: 3000 ms gives 30 ticks.
 */
package unnamed;

final class MessageTimeout extends Thread
{
	private long lastStamp;
	private AppCanvas canvas;

	MessageTimeout(AppCanvas canvas)
	{
		this.canvas = canvas;
		lastStamp = canvas.messageStart;
	}

	public final void run()
	{
		int iterate = 0;
		while (true)
		{
			if (lastStamp != canvas.messageStart)
			{
				iterate = 0;
				lastStamp = canvas.messageStart;
			}

			if (iterate >= canvas.messageDuration / 100)
			{
				canvas.showMessage = false;
				canvas.repaint();
				return;
			}
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
			iterate++;
		}
	}
}
