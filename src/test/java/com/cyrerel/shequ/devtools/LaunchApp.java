package com.cyrerel.shequ.devtools;

import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the replacement server, then the app from its launcher under Robolectric, then the steps of
 * -Dapp.steps (see AppDriver.run). Not a test (Surefire does not pick it); run with
 * {@code mvn -q test-compile exec:exec@run-app -Dapp.steps="..."}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(LaunchApp.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		AppDriver.startServer();
		try {
			AppDriver driver = new AppDriver();
			driver.screens = new File(System.getProperty("app.screens", "target/screens"));
			driver.launch();
			driver.settle(1000);
			driver.run(System.getProperty("app.steps", ""));
		} finally {
			AppDriver.stopServer();
		}
	}
}
