package com.cyririo.template;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the stub server (stubs/) before the tests, in the tests' JVM, outside Robolectric's sandbox. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
