/*
 * Opens each options menu item on a freshly launched RocketActivity and checks the dialog or
 * intent it produces. The results table is compared as 12 comma-joined names. table builds the
 * expected list by inserting "You" at a rank, and names reads the rows through ids found by name.
 */
package com.velmevel.rocketfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs and the page that the options menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own launch.
	 */
	private final RocketActivity _activity = LaunchTest.start().get();

	private Dialog pick(int item) {
		shadowOf(_activity).clickMenuItem(item);
		return ShadowDialog.getLatestDialog();
	}

	private String row(Dialog dialog, String id, int n) {
		// Rows use ids such as "resulttext1" or "result4", which are looked up by name.
		int res = _activity.getResources().getIdentifier(id + n, "id", _activity.getPackageName());
		return ((TextView) dialog.findViewById(res)).getText().toString();
	}

	/** The 12 names that the table shows with "You" at the given row from 0, or none at -1. */
	private static String table(int you) {
		List<String> names = new ArrayList<>(Arrays.asList("Jackie Chan", "game developer", "Mr. Ninja",
				"Pro Gamer", "The CEO Guy", "Al Bundy", "The Bieber Fan", "New Guy", "Baby with tablet",
				"Grandma", "Lab Monkey", "Automated test"));
		if (you >= 0) {
			// Inserting shifts later names down and subList drops the one pushed past row 12. For
			// example, table(3) gives Jackie Chan, game developer, Mr. Ninja, You, Pro Gamer and
			// so on, without "Automated test".
			names.add(you, "You");
		}
		return String.join(",", names.subList(0, 12));
	}

	/** The names of the 12 rows of the results table, joined by commas. */
	private String names(Dialog dialog) {
		StringBuilder names = new StringBuilder();
		for (int n = 1; n <= 12; n++) {
			// Rows are numbered from 1, while table counts ranks from 0.
			names.append(n > 1 ? "," : "").append(row(dialog, "resulttext", n));
		}
		return names.toString();
	}

	@Test
	public void resultsPlaceYouByTheBestDistance() {
		_activity.gameEnded(1250);
		Dialog dialog = pick(R.id.menu_result);
		assertTrue(dialog instanceof ResultDialog && dialog.isShowing());
		assertEquals(table(3), names(dialog));
		assertEquals("1250", row(dialog, "result", 4));
		// "You" holds row 4, and the beaten Pro Gamer's 1200 moves down to row 5.
		assertEquals("1200", row(dialog, "result", 5));
	}

	@Test
	public void youTakeTheRankOfTheFirstResultYouBeat() {
		int[] best = {32, 33, 1300, 2501};
		// Each best is shown on its own. 32 beats no one, 33 takes the last row, and 2501 takes
		// the top.
		int[] rank = {-1, 11, 3, 0};
		for (int i = 0; i < best.length; i++) {
			ResultDialog.show(_activity, best[i]);
			assertEquals(table(rank[i]), names(ShadowDialog.getLatestDialog()));
		}
	}

	@Test
	public void resetClearsTheBestOnOkOnly() {
		_activity.gameEnded(500);
		Dialog dialog = pick(R.id.menu_reset);
		// Cancel must close the dialog without touching the saved best.
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(500, _activity.getPreferences(Context.MODE_PRIVATE).getInt("your result", -1));

		dialog = pick(R.id.menu_reset);
		dialog.findViewById(R.id.okBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, _activity.getPreferences(Context.MODE_PRIVATE).getInt("your result", -1));
		// After a reset to 0 the table lists no "You" row.
		assertFalse(names(pick(R.id.menu_result)).contains("You"));
	}

	@Test
	public void musicOpensTheAlbumPage() {
		pick(R.id.menu_music);
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.music.example/cd/album", intent.getDataString());
	}

	@Test
	public void aboutShowsBothTextsWithClickableLinks() {
		Dialog dialog = pick(R.id.menu_about);
		TextView first = dialog.findViewById(R.id.info_text1);
		TextView second = dialog.findViewById(R.id.info_text2);
		assertTrue(dialog instanceof AboutDlg && dialog.isShowing());
		assertTrue(first.getText().toString().startsWith("Rocket\nFly a rocket"));
		assertTrue(second.getText().toString().startsWith("Music\n"));
		// The second text must carry exactly one link, pointing to the same album page that the
		// music item opens.
		URLSpan[] links = ((Spanned) second.getText()).getSpans(0, second.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://www.music.example/cd/album", links[0].getURL());
		// LinkMovementMethod is what makes the link respond to taps.
		assertTrue(second.getMovementMethod() instanceof LinkMovementMethod);
	}
}
