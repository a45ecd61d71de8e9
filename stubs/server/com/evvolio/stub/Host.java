package com.evvolio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device and Android's activity manager under Robolectric: it gives the device
 * an id, starts the manifest's launcher activity, starts each activity the app asks for, hands
 * results back to the asking activity and closes finished ones, while running the main looper so
 * that network answers arrive.
 */
public class Host {
	static class Screen {
		ActivityController<? extends Activity> controller;
		Screen caller;
		int requestCode;
	}

	private static final List<Screen> stack = new ArrayList<Screen>();

	/** Starts the API stand-in with its seeded team and readies the device. */
	public static void boot() throws Exception {
		ApiServer.start();
		stack.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
	}

	/** Starts the launcher activity, as the home screen does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts an activity by its intent, as another app would. */
	public static Activity open(Intent intent) {
		start(intent, null, -1);
		step();
		return top();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	private static void start(Intent intent, Screen caller, int requestCode) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Screen s = new Screen();
			s.caller = caller;
			s.requestCode = requestCode;
			stack.add(s);
			s.controller = Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper, then starts asked-for activities and closes finished ones. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// the started intents are recorded app-wide; the activity on top is the one that asked
		Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		ShadowActivity.IntentForResult next;
		while (caller != null && (next = shadowOf(caller.controller.get()).getNextStartedActivityForResult()) != null) {
			start(next.intent, caller, next.requestCode);
		}
		for (Screen s : new ArrayList<Screen>(stack)) {
			Activity a = s.controller.get();
			if (a.isFinishing()) {
				stack.remove(s);
				if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
					ShadowActivity shadow = shadowOf(a);
					ReflectionHelpers.callInstanceMethod(s.caller.controller.get(), "dispatchActivityResult",
							ClassParameter.from(String.class, null), ClassParameter.from(int.class, s.requestCode),
							ClassParameter.from(int.class, shadow.getResultCode()),
							ClassParameter.from(Intent.class, shadow.getResultIntent()), ClassParameter.from(String.class, "result"));
				}
				s.controller.pause().stop().destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Steps until the condition holds, for up to 20 seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; showing " + top());
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the shown activity is of the given class. */
	public static <T extends Activity> T waitFor(Class<T> screen) {
		waitUntil(screen.getSimpleName(), () -> screen.isInstance(top()));
		return screen.cast(top());
	}
}
