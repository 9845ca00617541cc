/*
 * Runs the game as a MIDlet. The first startApp creates the sound manager and the game canvas,
 * shows the canvas and starts a thread that executes run. That loop ticks and repaints the canvas
 * with the milliseconds elapsed since its previous pass. A startApp after pauseApp only clears the
 * paused flag, since resumeMIDlet and resumeApp are empty. The static thread field serves as the
 * stop signal: destroyApp nulls it, which ends this loop and the loop in SmsSender.
 */
package lines;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class App extends MIDlet implements Runnable {

	private static boolean paused = false;

	/** The game canvas. */
	private static GameCanvas canvas;

	/** The thread. */
	static volatile Thread thread;

	/** The running MIDlet instance. */
	static MIDlet instance;

	/** Start MIDlet. */
	public void startMIDlet() {
		SoundManager.createInstance();
	}

	/** Resume MIDlet. */
	public void resumeMIDlet() {
	}

	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	private Command exitCommand;

	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 0);
		}
		return exitCommand;
	}

	/** Get Display. */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/** Exit MIDlet. */
	public void exitMIDlet() {
		switchDisplayable(null, null);
		// Nulling the thread ends the run loop at its next check.
		destroyApp(true);
		notifyDestroyed();
	}

	private static long lastTickTime;

	public void startApp() {
		if (paused) {
			resumeMIDlet();
			resumeApp();
		} else {
			startMIDlet();
			canvas = new GameCanvas();
			getDisplay().setCurrent(canvas);
			// Seeding the tick time just before the thread starts keeps the first time step near
			// zero.
			lastTickTime = System.currentTimeMillis();
			App.instance = this;
			thread = new Thread(this);
			thread.start();
		}
		paused = false;
	}

	/** Pause Application. */
	public void pauseApp() {
		paused = true;
		canvas.pause();
	}

	/** Resume Application. */
	public void resumeApp() {
	}

	/** Destroy Application. */
	public void destroyApp(boolean unconditional) {
		thread = null;
	}

	/** Run Application. */
	public void run() {
		while (thread != null) {
			if (canvas != null) {
				// For example, if the previous pass read 1000 ms and this one reads 1017 ms, the
				// canvas ticks by 17.
				int timeStep = (int) (System.currentTimeMillis() - lastTickTime);
				lastTickTime = System.currentTimeMillis();
				canvas.tick(timeStep);
				canvas.repaint();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
