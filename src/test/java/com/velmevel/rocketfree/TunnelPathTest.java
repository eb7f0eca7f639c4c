/*
 * Checks TunnelPath in the activity's laid-out GameView. The view is laid out by hand, so its
 * height sets the pixel scale. One test checks the straight start and the scaling on resize. The
 * other scrolls 40000 columns and checks, at the newest column, that the walls stay in the view
 * and change smoothly and that every rock leaves a passage.
 */
package com.velmevel.rocketfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tunnel and rocks, made as GameView makes them, in a laid-out RocketActivity. */
@RunWith(RobolectricTestRunner.class)
public class TunnelPathTest {

	private final RocketActivity _activity = LaunchTest.start().get();
	private final GameView _view = _activity.gameView();

	@Test
	public void aNewTunnelStartsStraightAndWideAndScrolls() {
		// At 200 pixels high, the top wall at 250 maps to 50 and the gap of 500 maps to 100.
		_view.layout(0, 0, 400, 200);
		TunnelPath tunnel = new TunnelPath(_activity);
		assertEquals(0, tunnel.getDistance());
		for (int x = 0; x < 400; x++) {
			assertEquals(50, tunnel.getPointInPixels(x));
			assertEquals(100, tunnel.getTunnelHeightInPixels(x));
		}
		assertEquals(100, tunnel.getPositionInPixels(500));
		// The visible list is filled only by move.
		assertEquals(0, tunnel._visibleRocksCount);

		// The view's size is read when it is needed.
		_view.layout(0, 0, 400, 400);
		// At 400 pixels high, 250 now maps to 100 without making a new tunnel.
		assertEquals(100, tunnel.getPointInPixels(0));
		assertEquals(200, tunnel.getTunnelHeightInPixels(0));
		assertEquals(400, tunnel.getYCoordInPixels(1000));

		for (int i = 0; i < 7; i++) {
			tunnel.move();
		}
		assertEquals(7, tunnel.getDistance());
		assertEquals(7, tunnel.getFirstVisibleX());
	}

	@Test
	public void aLongFlightKeepsTheWallsAndRocksPassable() {
		// A view 1000 pixels high, so that pixels are units of the tunnel's scale.
		int width = 800;
		_view.layout(0, 0, width, 1000);
		TunnelPath tunnel = new TunnelPath(_activity);
		List<TunnelPath.Rock> rocks = new ArrayList<>();
		// The right-most screen column is the newest one each move reveals.
		int lastTop = tunnel.getPointInPixels(width - 1);
		int lastBottom = lastTop + tunnel.getTunnelHeightInPixels(width - 1);
		int highest = lastTop;
		int lowest = lastTop;
		int seen = 0;
		for (int i = 0; i < 40000; i++) {
			tunnel.move();
			int x = width - 1;
			int top = tunnel.getPointInPixels(x);
			int gap = tunnel.getTunnelHeightInPixels(x);
			assertTrue(top >= 0 && top + gap <= 1000);
			// The gap never drops below MIN_GAP and never widens by more than 1 pixel of rounding.
			assertTrue("gap " + gap, gap >= 250 && gap <= lastBottom - lastTop + 1);
			// Both walls move at most 1 unit per column, which follows from MAX_SLOPE below 1 plus
			// rounding.
			assertTrue(Math.abs(top - lastTop) <= 1 && Math.abs(top + gap - lastBottom) <= 1);
			lastTop = top;
			lastBottom = top + gap;
			highest = Math.min(highest, top);
			lowest = Math.max(lowest, top);

			int first = tunnel.getFirstVisibleX();
			for (int v = 0; v < tunnel._visibleRocksCount; v++) {
				TunnelPath.Rock rock = tunnel._visibleRocks[v];
				// Listed rocks must overlap the screen and come in order without overlapping each
				// other.
				assertTrue(rock._startOffset < first + width && rock._startOffset + rock._len > first);
				if (v > 0) {
					TunnelPath.Rock left = tunnel._visibleRocks[v - 1];
					assertTrue(left._startOffset + left._len <= rock._startOffset);
				}
				if (!rocks.contains(rock)) {
					// A rock is listed as soon as its first column shows, and lies in the gap.
					assertEquals(first + width - 1, rock._startOffset);
					rocks.add(rock);
					seen++;
					boolean above = true;
					boolean below = true;
					for (int j = 0; j < rock._len; j++) {
						int rockTop = tunnel.getPointInPixels(rock._startOffset + j - first);
						int rockBottom = rockTop + tunnel.getTunnelHeightInPixels(rock._startOffset + j - first);
						// Each rock lies strictly between the walls of every column it covers.
						assertTrue(rockTop < rock._arrayUp[j] && rock._arrayUp[j] < rock._arrayDown[j]
								&& rock._arrayDown[j] < rockBottom);
						// 125 rather than the 140 addRock leaves allows for pixel rounding and int
						// truncation.
						above &= rock._arrayUp[j] - rockTop >= 125;
						below &= rockBottom - rock._arrayDown[j] >= 125;
					}
					assertTrue(above || below);
				}
			}
			// A rock leaves the list once its last column has scrolled off.
			for (TunnelPath.Rock rock : rocks) {
				boolean visible = rock._startOffset + rock._len > first && rock._startOffset < first + width;
				boolean listed = false;
				for (int v = 0; v < tunnel._visibleRocksCount; v++) {
					listed |= tunnel._visibleRocks[v] == rock;
				}
				assertEquals(visible, listed);
			}
			// Rocks that have scrolled off are forgotten, which keeps the check above quick.
			rocks.removeIf(rock -> rock._startOffset + rock._len <= first);
		}
		// After 40000 columns the gap has long reached its floor, at tunnel x 10600.
		assertEquals(250, lastBottom - lastTop);
		// The top wall must swing more than 300 units, so the path really wanders.
		assertTrue(lowest - highest > 300);
		assertTrue("rocks " + seen, seen > 40);
	}
}
