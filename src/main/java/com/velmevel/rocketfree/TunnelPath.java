/*
 * Builds an endless tunnel on demand and scrolls it one column per move call. Wall columns follow
 * a half-cosine path whose middle swings between random heights, and the gap narrows with
 * distance. Each rock is laid into the gap as soon as its last column exists. move scrolls, drops
 * rocks that have passed, makes columns a rock's length past the right edge and rebuilds the
 * visible rock list. The pixel getters also make any column they read, so they work before the
 * first move.
 */
package com.velmevel.rocketfree;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The endless tunnel and its rocks. One column is one pixel of the game view, and heights are on
 * the rocket's scale: 0 is the top of the game view and 1000 its bottom. Columns are made as they
 * are needed and dropped once they have scrolled off the left.
 */
public class TunnelPath {

	/**
	 * getYCoordInPixels maps these units to pixels: 250 on a 200-pixel-high view gives
	 * 250*200/1000 = 50.
	 */
	private static final int SCALE = 1000;
	// The first columns are straight, from 250 to 750, around the rocket's start at 500.
	private static final int STRAIGHT_LEN = 600;
	private static final int START_GAP = 500;
	// After the straight start the gap narrows one unit every 40 columns, down to a quarter of the
	// view.
	private static final int NARROW_STEP = 40;
	/**
	 * With NARROW_STEP, gapAt(1600) is 500 - 1000/40 = 475, and the gap reaches this floor at
	 * tunnel x 600 + 250*40 = 10600.
	 */
	private static final int MIN_GAP = 250;
	private static final int WALL_MARGIN = 20;
	// Units a column, so that a rocket can follow the walls.
	private static final double MAX_SLOPE = 0.9;
	/**
	 * Tunnel x where the first rock starts; nothing before it is passed to addRock.
	 */
	private static final int ROCKS_FROM = 1500;
	private static final int ROCK_MIN_LEN = 40;
	private static final int ROCK_MAX_LEN = 100;
	private static final int ROCK_MIN_SPACE = 150;
	private static final int ROCK_MAX_SPACE = 600;
	// Each rock leaves at least this much free above or below it, and keeps off the walls.
	private static final int PASSAGE = 130;
	private static final int ROCK_MARGIN = 10;

	/**
	 * Rebuilt by each move in tunnel order. Only the first _visibleRocksCount entries are current;
	 * later slots may hold rocks from earlier moves.
	 */
	protected Rock[] _visibleRocks = new Rock[4];
	protected int _visibleRocksCount = 0;

	private View _view = null;
	private Random _random = new Random();
	// Walls of the columns from tunnel x _base on; _count of them are made.
	private int[] _top = new int[1024];
	private int[] _bottom = new int[1024];
	private int _base = 0;
	private int _count = 0;
	// Tunnel x of screen column 0, which is also the number of columns scrolled.
	private int _first = 0;
	// The middle of the gap goes from _from to _to along half a cosine over _segLen columns.
	private double _from = SCALE/2;
	private double _to = SCALE/2;
	private int _segStart = 0;
	private int _segLen = STRAIGHT_LEN;
	private ArrayList<Rock> _rocks = new ArrayList<Rock>();
	/**
	 * Start of the rock whose columns are still being made; makeColumn never drops columns from
	 * here on, since addRock reads them all.
	 */
	private int _nextRock = ROCKS_FROM;
	private int _nextRockLen = ROCK_MIN_LEN;

	public TunnelPath(Activity activity)
	{
		// The view is not laid out yet, so its size is read each time it is needed.
		_view = activity.findViewById(R.id.gameview);
	}

	public void move()
	{
		_first++;
		// Rocks are added in increasing x, so those that have passed are always at the head.
		while(!_rocks.isEmpty() && (_rocks.get(0)._startOffset + _rocks.get(0)._len <= _first))
		{
			_rocks.remove(0);
		}
		int end = _first + _view.getWidth();
		// Rocks are made once all their columns are, so the columns are made a rock ahead.
		ensure(end + ROCK_MAX_LEN);

		_visibleRocksCount = 0;
		for(Rock rock : _rocks)
		{
			// The list is sorted by start, so once one rock starts past the right edge, so do all
			// the rest.
			if(rock._startOffset >= end)
			{
				break;
			}
			if(rock._startOffset + rock._len > _first)
			{
				// The array starts at 4, so doubling never leaves it at zero length.
				if(_visibleRocksCount == _visibleRocks.length)
				{
					_visibleRocks = Arrays.copyOf(_visibleRocks, _visibleRocksCount*2);
				}
				_visibleRocks[_visibleRocksCount++] = rock;
			}
		}
	}

	public int getDistance()
	{
		return _first;
	}

	public int getFirstVisibleX()
	{
		return _first;
	}

	public int getYCoordInPixels(int y)
	{
		// Integer division truncates: 333 on a 200-pixel view gives 66, not 66.6.
		return y * _view.getHeight() / SCALE;
	}

	public int getPositionInPixels(int position)
	{
		return getYCoordInPixels(position);
	}

	/**
	 * Pixel y of the top wall at screen column x.
	 */
	public int getPointInPixels(int x)
	{
		return getYCoordInPixels(_top[column(x)]);
	}

	/**
	 * Pixel height of the gap at screen column x; the bottom wall is at getPointInPixels(x) plus
	 * this.
	 */
	public int getTunnelHeightInPixels(int x)
	{
		int i = column(x);
		// Both walls are converted before subtracting, so the top plus this height lands exactly
		// on the converted bottom wall.
		return getYCoordInPixels(_bottom[i]) - getYCoordInPixels(_top[i]);
	}

	private int column(int x)
	{
		// _base never passes _first, because makeColumn drops at most up to _first, so any x of 0
		// or more gives an index of 0 or more.
		ensure(_first + x);
		return _first + x - _base;
	}

	private void ensure(int x)
	{
		while(_base + _count <= x)
		{
			makeColumn();
		}
	}

	private double gapAt(int x)
	{
		if(x < STRAIGHT_LEN)
		{
			return START_GAP;
		}
		return Math.max(MIN_GAP, START_GAP - (x - STRAIGHT_LEN)/(double)NARROW_STEP);
	}

	private void makeColumn()
	{
		if(_count == _top.length)
		{
			// Drops what has scrolled off, but not the columns of a rock still being made.
			int drop = Math.min(_first, _nextRock) - _base;
			if(drop > 0)
			{
				System.arraycopy(_top, drop, _top, 0, _count - drop);
				System.arraycopy(_bottom, drop, _bottom, 0, _count - drop);
				_base += drop;
				_count -= drop;
			}
			if(_count == _top.length)
			{
				_top = Arrays.copyOf(_top, _count*2);
				_bottom = Arrays.copyOf(_bottom, _count*2);
			}
		}

		int x = _base + _count;
		double gap = gapAt(x);
		// The first 600 columns form one segment from 500 to 500, which gives the straight start;
		// each later segment begins where the last one ended.
		if(x >= _segStart + _segLen)
		{
			// A new random middle that keeps the walls inside the view, reached at a random slope.
			double half = gap/2 + WALL_MARGIN;
			_from = _to;
			// The middle lies in [half, 1000 - half], so the walls stay WALL_MARGIN inside the
			// view for this gap, and the gap only shrinks afterwards.
			_to = half + _random.nextDouble() * (SCALE - 2*half);
			double slope = MAX_SLOPE * (0.3 + 0.7*_random.nextDouble());
			_segStart = x;
			// The half-cosine's steepest slope is pi/2 * |_to - _from| / _segLen, so this length
			// caps it at slope. For example, a rise of 300 at slope 0.6 takes ceil(785.4) = 786
			// columns.
			_segLen = Math.max(50, (int)Math.ceil(Math.abs(_to - _from) * Math.PI / 2 / slope));
		}
		// At x = _segStart this is _from, and it nears _to as x reaches _segStart + _segLen, so
		// the path joins the next segment without a step.
		double middle = _from + (_to - _from) * (1 - Math.cos(Math.PI * (x - _segStart) / _segLen)) / 2;
		_top[_count] = (int)Math.round(middle - gap/2);
		_bottom[_count] = (int)Math.round(middle + gap/2);
		_count++;

		// A rock is made only once its last column exists, because addRock reads the walls of
		// every column it covers.
		if(x == _nextRock + _nextRockLen - 1)
		{
			addRock();
		}
	}

	/**
	 * Makes the rock that ends at the last column made: a lens of random size, lying off the wall
	 * opposite its passage, then picks where the next one comes.
	 */
	private void addRock()
	{
		int len = _nextRockLen;
		Rock rock = new Rock(_nextRock, len);
		boolean passageAbove = _random.nextBoolean();
		double size = 0.4 + 0.6*_random.nextDouble();
		double lift = _random.nextDouble();
		for(int j = 0; j < len; ++j)
		{
			int i = _nextRock + j - _base;
			// At the narrowest gap of 250 this is 250 - 130 - 20 = 100, so room never goes
			// negative.
			int room = _bottom[i] - _top[i] - PASSAGE - 2*ROCK_MARGIN;
			double thick = room * size;
			double t = Math.max(2, thick * Math.sin(Math.PI * (j + 0.5) / len));
			// from the wall opposite the passage to the near side of the rock
			double ofs = ROCK_MARGIN + lift * (room - thick) + (thick - t) / 2;
			if(passageAbove)
			{
				rock._arrayDown[j] = (int)(_bottom[i] - ofs);
				rock._arrayUp[j] = (int)(_bottom[i] - ofs - t);
			}
			else
			{
				rock._arrayUp[j] = (int)(_top[i] + ofs);
				rock._arrayDown[j] = (int)(_top[i] + ofs + t);
			}
		}
		_rocks.add(rock);
		// The next rock starts between 150 and 599 columns after this one ends.
		_nextRock += len + ROCK_MIN_SPACE + _random.nextInt(ROCK_MAX_SPACE - ROCK_MIN_SPACE);
		_nextRockLen = ROCK_MIN_LEN + _random.nextInt(ROCK_MAX_LEN - ROCK_MIN_LEN + 1);
	}

	/**
	 * A rock at tunnel x _startOffset, _len columns long, with its upper and lower outline at each
	 * of its columns.
	 */
	public static class Rock
	{
		protected int _startOffset = 0;
		protected int _len = 0;
		/**
		 * Heights on the 0..1000 scale, with _arrayUp[j] above _arrayDown[j] at tunnel x
		 * _startOffset + j.
		 */
		protected int[] _arrayUp = null;
		protected int[] _arrayDown = null;

		protected Rock(int startOffset, int len)
		{
			_startOffset = startOffset;
			_len = len;
			_arrayUp = new int[len];
			_arrayDown = new int[len];
		}
	}
}
