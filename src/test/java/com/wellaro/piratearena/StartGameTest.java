package com.wellaro.piratearena;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
	@Test
	public void startsAndRunsTheLifecycleThroughTheEngine() {
		GameHost host = new GameHost().start();
		host.controller.pause().stop().destroy();
		String engine = host.engineOutput();
		assertTrue(engine, engine.contains("initNative"));
	}
}
