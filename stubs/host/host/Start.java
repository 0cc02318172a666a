// Stand-in for the device: runs the app in Robolectric for the start command (see README).
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import server.AppServer;

/** The README's start command: starts the replacement server, then walks the app from Intro in Robolectric. */
public class Start {

	public static void main(String[] args) throws Exception {
		AppServer.start();
		Result result = JUnitCore.runClasses(AppWalk.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
