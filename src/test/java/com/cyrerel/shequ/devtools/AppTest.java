package com.cyrerel.shequ.devtools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job test: the replacement server with fresh seed data, and a driver that runs the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppDriver driver;

	@Before
	public void startServer() throws Exception {
		AppDriver.startServer();
		driver = new AppDriver();
	}

	@After
	public void stopServer() {
		AppDriver.stopServer();
	}
}
