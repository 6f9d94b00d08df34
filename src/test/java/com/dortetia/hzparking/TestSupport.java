package com.dortetia.hzparking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortetia.hzparking.server.ParkingServer;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in once, on the port that hzparking.server names, and waits for answers
 * that arrive on the main looper.
 */
public class TestSupport {
	static ParkingServer server;

	public static synchronized ParkingServer server() throws Exception {
		if (server == null) {
			int port = URI.create(System.getProperty("hzparking.server")).getPort();
			server = ParkingServer.start(port, "stubs/server/parkings.csv");
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
