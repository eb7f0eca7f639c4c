/*
 * Launches RocketActivity through the app's own launcher intent and checks the first screen and
 * the ad banner. It also provides start and field, which the other tests use to begin a game and
 * to read private state. The ads classes used are the stubs, so no ad server is involved.
 */
package com.velmevel.rocketfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch, and how the other tests start the game: RocketActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static ActivityController<RocketActivity> start() {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest; the assertion fails if it names an activity
		// other than RocketActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(RocketActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(RocketActivity.class, intent).setup();
	}

	/** Reads a private field of the game, such as GameView's rocket. */
	static Object field(Object object, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones. Any failure becomes an AssertionError, so the test fails at that point.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void launchShowsTheGameAndABannerWhileANetworkIsActive() {
		RocketActivity activity = start().get();
		assertEquals(View.VISIBLE, activity.gameView().getVisibility());
		assertEquals("Distance: 0", activity.distance().getText().toString());
		assertEquals(View.VISIBLE, activity.startText().getVisibility());
		assertEquals(View.GONE, activity.resultView().getVisibility());
		LinearLayout banner = activity.admobParentView();
		assertEquals(1, banner.getChildCount());
		assertEquals(AdView.class, banner.getChildAt(0).getClass());
	}

	@Test
	public void noBannerWithoutANetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch must not add an AdView.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, start().get().admobParentView().getChildCount());
	}
}
