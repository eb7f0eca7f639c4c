/*
 * Drives whole flights through the real RocketActivity under Robolectric. Touches and direct
 * GameView.tick calls stand in for the timer. Private game state is read by reflection through
 * LaunchTest.field. Media playback is observed through Robolectric's MediaPlayer and SoundPool
 * shadows, which are set up before each launch so that the music player the launch creates is
 * recorded.
 */
package com.velmevel.rocketfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Flights, crashes, rock mode and pauses, driven by touches and GameView's ticks. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

	/**
	 * Every MediaPlayer created since the test began; the last one is taken to be the current
	 * music.
	 */
	private final List<MediaPlayer> _players = new ArrayList<>();
	private ActivityController<RocketActivity> _controller;
	private RocketActivity _activity;
	private GameView _view;

	@Before
	public void launch() {
		// Gives every media source a 60000 ms duration and no preparation delay, so that the
		// shadowed players can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> _players.add(player));
		_controller = LaunchTest.start();
		_activity = _controller.get();
		_view = _activity.gameView();
	}

	@After
	public void stopTheTimer() {
		_view.pause();
	}

	private void touch(int action) {
		// Arguments are down time, event time, action, x, y and meta state: one touch at (10, 10).
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private Rocket rocket() {
		return (Rocket) LaunchTest.field(_view, "_rocket");
	}

	private ShadowSoundPool sounds() {
		// Reaches the view's _sound object, then its SoundPool, and wraps it in Robolectric's
		// shadow, which records which resources were played.
		return shadowOf((SoundPool) LaunchTest.field(LaunchTest.field(_view, "_sound"), "_soundPool"));
	}

	private boolean musicPlaying() {
		// False before any player exists, for example when the music was never started.
		return !_players.isEmpty() && _players.get(_players.size() - 1).isPlaying();
	}

	private String label() {
		return _activity.distance().getText().toString();
	}

	private void crash() {
		// Stops as soon as the result view shows; otherwise gives up after 1000 ticks.
		for (int i = 0; i < 1000 && _activity.resultView().getVisibility() != View.VISIBLE; i++) {
			_view.tick();
		}
	}

	/** Keeps the rocket around the middle until the label shows more than 20. */
	private void flyPast20() {
		// substring(10) skips the 10 characters of "Distance: ". Holding while the position is
		// above 500 keeps the rocket near the middle, since holding lowers the position.
		for (int i = 0; i < 200 && Integer.parseInt(label().substring(10)) <= 20; i++) {
			_view._tapDown = rocket()._position > 500;
			_view.tick();
		}
		assertFalse(rocket()._exploded);
	}

	@Test
	public void holdingClimbsAndReleasingFalls() {
		// Turning the music off here lets the engine sound play, which rockOnAndOff shows does not
		// happen with the music on.
		shadowOf(_activity).clickMenuItem(R.id.menu_rockoff);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(View.GONE, _activity.startText().getVisibility());
		assertNotNull(LaunchTest.field(_view, "_timer"));
		assertTrue(sounds().wasResourcePlayed(R.raw.engine));
		for (int i = 0; i < 10; i++) {
			int position = rocket()._position;
			_view.tick();
			// Holding never raises the position; smaller positions are higher on screen.
			assertTrue(rocket()._position <= position);
		}
		assertTrue(rocket()._position < 500);
		assertEquals("Distance: 0", label());
		touch(MotionEvent.ACTION_UP);
		// The 11th tick shows the label: 11 ticks of 2 columns at this density, a tenth of them.
		_view.tick();
		assertEquals("Distance: 2", label());
		for (int i = 0; i < 30; i++) {
			_view.tick();
		}
		int position = rocket()._position;
		_view.tick();
		assertTrue(rocket()._position > position);
	}

	@Test
	public void aRocketLeftAloneCrashesIntoTheBottomWall() {
		assertTrue(musicPlaying());
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		crash();
		Rocket rocket = rocket();
		// A position above 500 means the rocket went down, so it struck the bottom wall.
		assertTrue(rocket._exploded && rocket._position > 500);
		assertNotNull(rocket._explode);
		// The explosion's bounds are checked only after a draw, on an 800 by 480 bitmap.
		_view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		Rect bounds = rocket._explode.getBounds();
		assertEquals(LaunchTest.field(_view, "_explodeY"), bounds.centerY());
		assertEquals(rocket._explode.getIntrinsicHeight(), bounds.height());
		assertTrue(sounds().wasResourcePlayed(R.raw.explosion));
		assertNull(LaunchTest.field(_view, "_timer"));
		assertFalse(musicPlaying());
		assertEquals(View.VISIBLE, _activity.resultView().getVisibility());
		assertEquals("\"Hah, there was a rocket on that screen!\"", _activity.resultText().getText().toString());
		int distance = (Integer) LaunchTest.field(_view, "_distance");
		assertTrue(distance < 20);
		// The first result of a fresh launch is saved as the best.
		assertEquals(distance, _activity.getPreferences(Context.MODE_PRIVATE).getInt("your result", -1));
	}

	@Test
	public void playAgainFliesANewRocketAndTheMusicComesBackPast20() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		crash();
		Object tunnel = LaunchTest.field(_view, "_tunnel");
		Rocket rocket = rocket();
		_activity.playAgainBtn().performClick();
		assertEquals("Distance: 0", label());
		assertEquals(View.GONE, _activity.resultView().getVisibility());
		assertEquals(View.VISIBLE, _activity.startText().getVisibility());
		// Play again must give a new tunnel and a new rocket, not reset the old ones.
		assertNotSame(tunnel, LaunchTest.field(_view, "_tunnel"));
		assertNotSame(rocket, rocket());

		touch(MotionEvent.ACTION_DOWN);
		assertEquals(View.GONE, _activity.startText().getVisibility());
		assertNotNull(LaunchTest.field(_view, "_timer"));
		assertFalse(musicPlaying());
		flyPast20();
		assertTrue(musicPlaying());
	}

	@Test
	public void rockOnAndOffSwitchTheMusicAndComeBackAtTheNextLaunch() {
		assertTrue(musicPlaying());
		shadowOf(_activity).clickMenuItem(R.id.menu_rockoff);
		assertFalse(musicPlaying());
		assertTrue(((Menu) LaunchTest.field(_activity, "_menu")).findItem(R.id.menu_rockon).isVisible());
		assertFalse(((Menu) LaunchTest.field(_activity, "_menu")).findItem(R.id.menu_rockoff).isVisible());

		// A second launch inside the same test; the music setting must survive it.
		launch();
		assertFalse(_view.isRockOn());
		assertFalse(musicPlaying());
		shadowOf(_activity).clickMenuItem(R.id.menu_rockon);
		assertTrue(musicPlaying());
		touch(MotionEvent.ACTION_DOWN);
		assertFalse(sounds().wasResourcePlayed(R.raw.engine));

		launch();
		assertTrue(_view.isRockOn());
	}

	@Test
	public void aConfigurationChangePausesTheFlightTillTheNextTouch() {
		touch(MotionEvent.ACTION_DOWN);
		_view.tick();
		int position = rocket()._position;
		Configuration config = new Configuration(_activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		_controller.configurationChange(config);
		assertNull(LaunchTest.field(_view, "_timer"));
		assertFalse(musicPlaying());
		touch(MotionEvent.ACTION_DOWN);
		assertNotNull(LaunchTest.field(_view, "_timer"));
		// The touch restarts the timer, but without a tick the rocket has not moved.
		assertEquals(position, rocket()._position);
	}

	@Test
	public void leavingStopsTheMusicAndComingBackPlaysItAgain() {
		flyPast20();
		assertTrue(musicPlaying());
		_controller.pause().stop();
		assertFalse(musicPlaying());
		// END is the shadow's state for a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(_players.get(_players.size() - 1)).getState());
		assertTrue((Boolean) LaunchTest.field(_view, "_muteSFx"));
		_controller.restart().resume();
		assertTrue(musicPlaying());
		// After coming back, the tunnel reads a distance of 0.
		assertEquals(0, ((TunnelPath) LaunchTest.field(_view, "_tunnel")).getDistance());
	}

	@Test
	public void gameEndedTellsTheBandAndKeepsTheBestDistance() {
		// Pairs such as 19 and 20 or 49 and 50 pin where each message starts. 150 and 152 give
		// different messages, so a band starts at 151 or 152.
		Object[][] cases = {
				{19, "\"Hah, there was a rocket on that screen!\""},
				{20, "\"Obviously, you failed.\""},
				{49, "\"Damn. You ain't got it\""},
				{50, "\"Quick, how many fingers am I holding up?\""},
				{99, "\"Oh, come on!\""},
				{100, "\"My grandma plays better \n than you!\""},
				{149, "\"Of course you crashed it!\""},
				{150, "\"You need some more practice!\""},
				{152, "\"Keep calm! It was a cheap rocket :)\""},
				{299, "\"Damn, you are playing like a drunk.\""},
				{300, "The average Justin Bieber fan will do better job!"},
				{699, "\"Blah, blah, blah. You can do it better!\""},
				{700, "Are you a ninja?"},
		};
		SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
		for (Object[] c : cases) {
			// The distances rise, so each one beats the saved best and is stored.
			_activity.gameEnded((Integer) c[0]);
			assertEquals(c[1], _activity.resultText().getText().toString());
			assertEquals(c[0], prefs.getInt("your result", -1));
		}
		// A lower distance leaves the best of 700 in place.
		_activity.gameEnded(301);
		assertEquals(700, prefs.getInt("your result", -1));
		// A tie saves again.
		prefs.edit().clear().commit();
		_activity.gameEnded(700);
		assertEquals(700, prefs.getInt("your result", -1));
	}
}
