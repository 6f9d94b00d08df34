/*
 * Shared helpers for the Robolectric tests. server() lazily starts one ParkingServer that every
 * test class calls from its @Before and that lives for the rest of the JVM, so each test registers
 * its own phone number. await and settle pump the main looper from the test thread, so callbacks
 * that background RPC work posts there actually run. Answer records what an RpcCallback receives,
 * and register chains a verification request, the code ParkingServer recorded for that phone, and
 * a register call.
 */
package com.dortetia.hzparking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.rpc.response.LoginResponse;
import com.dortetia.hzparking.server.ParkingServer;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in once, on the port that hzparking.server names; waits for answers that
 * arrive on the main looper; taps views.
 */
public class TestSupport {
	static ParkingServer server;

	/**
	 * Synchronized so that two concurrent first calls cannot start two servers on the same port.
	 */
	public static synchronized ParkingServer server() throws Exception {
		if (server == null) {
			// The hzparking.server property must hold a URI with an explicit port. If it is unset,
			// URI.create gets null and throws. If the URI has no port, getPort gives -1.
			int port = URI.create(System.getProperty("hzparking.server")).getPort();
			server = ParkingServer.start(port, "stubs/server/parkings.csv");
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. The condition is checked before any idling, so a
		// condition that already holds returns at once. Otherwise each round sleeps 20 ms so
		// background threads can post, then runs what they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets background answers arrive for a while, for checks that nothing happens. */
	public static void settle() throws Exception {
		// Always takes about one second (50 rounds of 20 ms) and has no exit condition. Tests use
		// it before asserting that something did not change.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A GPS fix, delivered to the listeners of LocationManager. */
	public static void gpsFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		Application app = RuntimeEnvironment.getApplication();
		// simulateLocation hands the fix to listeners registered with the shadow LocationManager.
		// The idle then runs whatever those listeners posted to the main thread.
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(View view) {
		// Taps at the centre of the view's current width and height.
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/**
	 * Sends a DOWN and an UP at the same point with event times 50 ms apart, so the view sees a
	 * short press with no movement.
	 */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * RpcCallback that only stores what arrives. get() waits up to ten seconds for either field to
	 * be set and returns result, which stays null when onError came first. Callers must check
	 * error themselves.
	 */
	public static class Answer<T> implements RpcCallback<T> {
		public T result;
		public Exception error;

		@Override
		public void onSuccess(T result) {
			this.result = result;
		}

		@Override
		public void onError(Exception ex) {
			error = ex;
		}

		public T get() throws Exception {
			await(() -> result != null || error != null);
			return result;
		}
	}

	/** Registers the phone through the app's UserService, which also logs it in. */
	public static void register(String phone, String password) throws Exception {
		UserService service = new UserService();
		Answer<RpcResponse> code = new Answer<RpcResponse>();
		service.verification(phone, code);
		assertTrue(code.get().isOk());
		Answer<LoginResponse> login = new Answer<LoginResponse>();
		// The plate number is fixed. The code is read from ParkingServer only after the
		// verification call has reported success.
		service.register(phone, password, "浙A12345", server().lastSms(phone), login);
		assertTrue(login.get().isOk());
	}
}
