package com.Lanrera.IslamQuran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The part of Android that the tests play: it lets the app's threads and tasks finish, builds the
 * activities it starts, and runs the services it starts through the manifest's intent filters.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** Called with each service the host creates, before its first command. */
	public Consumer<Service> onServiceCreated = service -> { };
	private int startId;

	/** Runs the main looper until the condition holds, letting background work finish. */
	public void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app from its launcher activity, as far as the entry screen. */
	public FirstActivity launch() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		return follow(FirstActivity.class);
	}

	/** The home screen, opened from the entry screen's button. */
	public HomeActivity home() {
		launch().findViewById(R.id.btnQuran).performClick();
		return follow(HomeActivity.class);
	}

	/** Builds the activity that the app started last, which must be of the given class. */
	public <T extends Activity> T follow(Class<T> cls) {
		return start(cls).get();
	}

	public <T extends Activity> ActivityController<T> start(Class<T> cls) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup();
	}

	/** Runs every service intent the app has sent, as Android resolves it through the manifest. */
	public void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> running = services.remove(resolve(intent));
			if (running != null) {
				running.destroy();
			}
		}
		showRunningServices();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = resolve(intent);
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(serviceClass(name), intent).create();
				services.put(name, controller);
				onServiceCreated.accept(controller.get());
				showRunningServices();
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
			endStoppedServices();
		}
	}

	/** Destroys the services that stopped themselves. */
	public void endStoppedServices() {
		services.values().removeIf(controller -> {
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				controller.destroy();
				return true;
			}
			return false;
		});
		showRunningServices();
	}

	/** What ActivityManager.getRunningServices tells the app. */
	private void showRunningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	private String resolve(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		assertNotNull("no service for " + intent, info);
		return info.serviceInfo.name;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
