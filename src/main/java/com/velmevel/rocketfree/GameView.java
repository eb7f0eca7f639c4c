/*
 * Runs the rocket-through-tunnel game: a Timer posts tick to the UI thread, where tick steers the
 * rocket up while a touch is held and down otherwise, checks collisions, scrolls the tunnel and
 * requests a redraw through onDraw. init must run once before use; start arms the game and the
 * first ACTION_DOWN starts the timer. A collision stops the timer and music, plays the explosion
 * and reports the distance to the activity. Low and medium density screens use slower
 * accelerations, a 10 ms period and two scroll steps per tick instead of five.
 */
package com.velmevel.rocketfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View {

	private static final int TUNNEL_COLOR = 0xFFF5B23D;
	private static final int BACK_COLOR   = 0xFF202020;
	/**
	 * Fixed pixel x of the rocket's left edge; the tunnel scrolls past it while the rocket moves
	 * only vertically.
	 */
	private static final int ROCKET_POS_X = 150;
	private static final int DISTANCE_COUNT_STEP = 10;

	private Paint		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint		_paintStone = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TunnelPath	_tunnel = null;
	private Rect		_drawRect = new Rect();
	private Timer		_timer = null;
	private TickRunnable _tickRun = null;
	private Path		_path1 = new Path();
	private Path		_path2 = new Path();
	private Rocket		_rocket = null;
	/**
	 * Set by ACTION_DOWN and cleared by ACTION_UP or ACTION_CANCEL; tick reads it to pick upward
	 * or downward acceleration.
	 */
	protected boolean _tapDown = false;
	/**
	 * True while the game is armed but the timer is stopped; the next ACTION_DOWN clears it and
	 * starts the timer.
	 */
	private boolean		_mayStart = false;
	private SoundPlayer _sound = null;
	/**
	 * Stream id of the looping engine sound from SoundPlayer.play; 0 means there is nothing to
	 * stop.
	 */
	private int			_engineStreamID = 0;
	/**
	 * Pixel point where the explosion drawable is centered, written by the collision checks.
	 */
	private int			_explodeX = 0;
	private int			_explodeY = 0;
	/**
	 * Held weakly so the view does not keep the activity alive; activity() can therefore return
	 * null.
	 */
	WeakReference<RocketActivity> _activityRef = null;
	private Trace		_rocketTrace = new Trace();
	private int _distance = 0;
	private int _distanceCountStep = DISTANCE_COUNT_STEP;
	private MediaPlayer _mp = null;
	private boolean _rockOn = false;
	private boolean _muteSFx = false;
	private boolean _useOldSpeed = false;

	public GameView(Context context) {
		super(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(RocketActivity activity)
	{
		_useOldSpeed = false;
		DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
		int dpi = displaymetrics.densityDpi;
		// Only DENSITY_LOW and DENSITY_MEDIUM select the old speed; every other density, including
		// unlisted ones, keeps the faster settings.
		switch(dpi)
		{
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				_useOldSpeed = true;
		}

		_activityRef = new WeakReference<RocketActivity>(activity);

		_paint.setColor(BACK_COLOR);
		_paint.setStrokeWidth(5.0f);

		_paintStone.setColor(BACK_COLOR);
		_paintStone.setStrokeWidth(3.0f);
		_paintStone.setColor(TUNNEL_COLOR);
		// Rocks are drawn as outlines with this paint, while the walls use _paint.
		_paintStone.setStyle(Paint.Style.STROKE);

		_tickRun = new TickRunnable(this);

		_tunnel = new TunnelPath(activity);
		_rocket = new Rocket();
		_rocket.init(activity);
		if(_useOldSpeed)
		{
			_rocket.setAccelerations(0.134, 0.133);
		}
		else
		{
			_rocket.setAccelerations(0.314, 0.305);
		}
		_distance = 0;
		_distanceCountStep = DISTANCE_COUNT_STEP;

		loadSounds(activity);
	}
	
	/**
	 * Builds a fresh rocket and tunnel, resets the distance counters and re-arms through start,
	 * which builds the tunnel again; the timer starts only on the next touch.
	 */
	public void playAgain()
	{
		RocketActivity activity = activity();
		_tunnel = new TunnelPath(activity);
		_rocket = new Rocket();
		_rocket.init(activity);
		if(_useOldSpeed)
		{
			_rocket.setAccelerations(0.134, 0.133);
		}
		else
		{
			_rocket.setAccelerations(0.314, 0.305);
		}
		_distance = 0;
		_distanceCountStep = DISTANCE_COUNT_STEP;
		
		postInvalidate();
		start(activity);
	}
	
	/**
	 * Displayed distance is tunnel distance divided by 10, so 357 shows as 35. Music starts once
	 * this value exceeds 20, if rock mode is on and no player exists.
	 */
	protected void updateDistance()
	{
		_distanceCountStep = DISTANCE_COUNT_STEP;
		RocketActivity activity = activity();
		if(activity != null)
		{
			_distance = _tunnel.getDistance()/10;
			activity.distance().setText("Distance: "+_distance);
			
			if(_rockOn)
			{
				if((_distance > 20) && (_mp == null))
					startMusic(activity);
			}
		}
	}

	/**
	 * Applies the same music rule as updateDistance, so music can resume after pause stopped it;
	 * failures are ignored.
	 */
	public void restoreMusic()
	{
		try
		{
			if(_rockOn)
			{
				if((_distance > 20) && (_mp == null))
					startMusic(activity());
			}
		}
		catch(Throwable ex){}
	}

	protected RocketActivity activity()
	{
		return _activityRef == null ? null : _activityRef.get();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// _drawRect is refreshed first because drawTunnel and checkForCollision both read its left
		// edge. The order paints background, then tunnel, then trace, then rocket.
		getDrawingRect(_drawRect);
		drawBackground(canvas);
		drawTunnel(canvas);
		drawRocketTrace(canvas);
		drawRocket(canvas);
	}

	protected void drawRocketTrace(Canvas canvas)
	{
		if(_rocket != null)
		{
			_rocketTrace.draw(canvas, _rocket._height);
		}
	}
	
	protected void drawRocket(Canvas canvas)
	{
		if(_rocket != null)
		{
			int x = ROCKET_POS_X;
			// The rocket's position is converted to pixels by the tunnel, so it shares the
			// tunnel's vertical scale.
			int y = _tunnel.getPositionInPixels(_rocket._position);

			if(_rocket._exploded)
			{
				// After an explosion, the explosion image is centered on the collision point in
				// place of the rocket, and no trace points are added.
				Drawable explode = _rocket._explode;

				int w = explode.getIntrinsicWidth()/2;
				int h = explode.getIntrinsicHeight()/2;

				explode.setBounds(_explodeX-w, _explodeY-h, _explodeX+w, _explodeY+h);

				explode.draw(canvas);
			}
			else
			{
				Drawable image = _rocket._image;

				image.setBounds(x, y, x+_rocket._width, y+_rocket._height);

				image.draw(canvas);

				// One trace point is added per frame; tick shifts the trace offset once per tunnel
				// move so the trace scrolls with the walls.
				_rocketTrace.addPoint(y);
			}
		}
	}

	protected void drawBackground(Canvas canvas)
	{
		_paint.setColor(BACK_COLOR);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawRect(_drawRect, _paint);
	}

	protected void drawTunnel(Canvas canvas)
	{
		if(_tunnel != null)
		{
			_paint.setColor(TUNNEL_COLOR);
			_paint.setStyle(Paint.Style.STROKE);

			int x = _drawRect.left;
			// For each screen column, the upper wall is at getPointInPixels and the lower wall at
			// that value plus the tunnel height.
			int y = _tunnel.getPointInPixels(0);
			int y2 = _tunnel.getTunnelHeightInPixels(0);
			int len = _drawRect.width();
			int step = 2;

			_path1.reset();
			_path2.reset();

			_path1.moveTo(x, y);
			_path2.moveTo(x, y+y2);

			// Wider views sample every third column instead of every second, so a 720 px view
			// gives about 240 segments per wall rather than 360.
			if(len >= 700)
			{
				step = 3;
			}
			
			for(int i = 1; i < len; i += step)
			{
				x = i+_drawRect.left;
				y = _tunnel.getPointInPixels(i);
				y2 = _tunnel.getTunnelHeightInPixels(i);
				_path1.lineTo(x, y);
				_path2.lineTo(x, y+y2);
			}

			canvas.drawPath(_path1, _paint);
			canvas.drawPath(_path2, _paint);

			// Rock x is its start offset minus the first visible tunnel x, so a rock at offset 500
			// with ofs 420 starts 80 px right of the left edge.
			if(_tunnel._visibleRocksCount > 0)
			{
				int n = _tunnel._visibleRocksCount;
				int ofs = _tunnel.getFirstVisibleX();
				
				for(int i = 0; i < n; ++i)
				{
					TunnelPath.Rock rock = _tunnel._visibleRocks[i];
					if(rock != null)
					{
						int rlen = rock._len;

						x = _drawRect.left+rock._startOffset - ofs;
						y = _tunnel.getYCoordInPixels(rock._arrayUp[0]);

						_path1.reset();
						_path1.moveTo(x, y);

						// upper outline left to right, then lower outline back
						for(int j = 1; j < rlen; ++j)
						{
							x++;
							y = _tunnel.getYCoordInPixels(rock._arrayUp[j]);
							_path1.lineTo(x, y);
						}

						// The backward walk ends with a point on the lower outline at the start
						// column, and the lineTo below joins it back to the first upper point.
						for(int j = rlen-1; j >= 0; --j)
						{
							y = _tunnel.getYCoordInPixels(rock._arrayDown[j]);
							_path1.lineTo(x, y);
							--x;
						}

						_path1.lineTo(_drawRect.left+rock._startOffset - ofs, _tunnel.getYCoordInPixels(rock._arrayUp[0]));

						canvas.drawPath(_path1, _paintStone);
					}
				}
			}
		}
	}

	protected void tick()
	{
		if(_tunnel != null)
		{
			if(_rocket._exploded)
			{
				invalidate();
			}
			else
			{
				if(_tapDown)
				{
					_rocket.accelerateUp();
				}
				else
				{
					_rocket.accelerateDown();
				}

				// Collision is tested before the tunnel scrolls, against the same layout the last
				// frame drew.
				checkForCollision();

				_tunnel.move();
				_rocketTrace._offset++;
				_tunnel.move();
				_rocketTrace._offset++;
				if(!_useOldSpeed)
				{
					_tunnel.move();
					_rocketTrace._offset++;
					_tunnel.move();
					_rocketTrace._offset++;
					_tunnel.move();
					_rocketTrace._offset++;
				}

				// Starting from 10, the first update comes on the 11th tick; updateDistance resets
				// the counter to 10 before this decrement, so later updates come every 11 ticks.
				if(_distanceCountStep <= 0)
				{
					updateDistance();
				}
				
				_distanceCountStep--;

				invalidate();
			}
		}
	}

	/**
	 * Tests the rocket's right edge, left edge and middle column against the walls, then rock
	 * outlines. The first hit wins and its point is stored in _explodeX and _explodeY.
	 */
	private void checkForCollision()
	{
		int x1 = ROCKET_POS_X;
		int x2 = ROCKET_POS_X + _rocket._width - 1;

		int y1 = _tunnel.getPositionInPixels(_rocket._position);
		int y2 = y1+_rocket._height;

		// With a rocket width of 40: x1 is 150, x2 is 189 and x3 is (150+189)/2 = 169.
		int x3 = (x1+x2)/2;

		int y3 = _tunnel.getTunnelHeightInPixels(x2);
		int y4 = _tunnel.getTunnelHeightInPixels(x1);
		int y5 = _tunnel.getTunnelHeightInPixels(x3);
		boolean explode = explodeInPoint(x2, y1, y2, y3);
		if(explode == false)
		{
			explode = explodeInPoint(x1, y1, y2, y4);
		}
		if(explode == false)
		{
			explode = explodeInPoint(x3, y1, y2, y5);
		}
		if(explode == false)
		{
			// Only the first non-null rock that overlaps the rocket horizontally is scanned; the
			// break after its column loop ends the search.
			if(_tunnel._visibleRocksCount > 0)
			{
				for(int i = 0; i < _tunnel._visibleRocksCount; ++i)
				{
					TunnelPath.Rock rock = _tunnel._visibleRocks[i];
					if(rock != null)
					{
						int ofs = _tunnel.getFirstVisibleX();
						int rx1 = _drawRect.left+rock._startOffset - ofs;
						int rx2 = rx1+rock._len;

						if((rx1 > x2) || (rx2 < x1))
						{
							continue;
						}

						// overlap of the rock with the rocket's horizontal span
						int fx1 = rx1;
						if(fx1 < x1)
						{
							fx1 = x1;
						}
						
						int fx2 = x2;
						if(fx2 > rx2)
						{
							fx2 = rx2;
						}
						
						// x-rx1 indexes the rock's column arrays. The upper edge hits if it lies
						// in (y1, y2], and the lower edge hits if it lies in [y1, y2).
						for(int x = fx1; x < fx2; ++x)
						{
							int y = _tunnel.getYCoordInPixels(rock._arrayUp[x-rx1]);
							if((y <= y2) && (y > y1))
							{
								explode = true;
								_explodeX = x;
								_explodeY = y;
								break;
							}
							y = _tunnel.getYCoordInPixels(rock._arrayDown[x-rx1]);
							if((y >= y1) && (y < y2))
							{
								explode = true;
								_explodeX = x;
								_explodeY = y;
								break;
							}
						}
						break;
					}
				}
			}
		}
		// On a hit, music stops, the rocket is marked exploded, the explosion plays and the timer
		// stops before the distance is reported.
		if(explode == true)
		{
			stopMusic();
			_rocket.explode();
			playExplosion();
			stopTimer();
			
			_distance = _tunnel.getDistance()/10;
			activity().gameEnded(_distance);
		}
	}

	/**
	 * y0 is the upper wall at column x. It is a hit if that wall reaches the rocket top y1, or if
	 * the lower wall y0+y3 is at or above the bottom y2. Wall 100, height 80, rocket 120–170: 100
	 * < 120 and 180 > 170, so there is no hit.
	 */
	private boolean explodeInPoint(int x, int y1, int y2, int y3)
	{
		boolean explode = true;
		int y0 = _tunnel.getPointInPixels(x);
		if(y0 >= y1)
		{
			_explodeX = x;
			_explodeY = y0;
		}
		else
		{
			y0 += y3;
			if(y0 <= y2)
			{
				_explodeX = x;
				_explodeY = y0;
			}
			else
			{
				explode = false;
			}
		}
		return explode;
	}

	/**
	 * Holds the view weakly so the runnable posted to the UI thread does not keep the view alive.
	 */
	static class TickRunnable implements Runnable
	{
		WeakReference<GameView> _viewRef = null;

		protected TickRunnable(GameView view)
		{
			_viewRef = new WeakReference<GameView>(view);
		}

		@Override
		public void run() 
		{
			_viewRef.get().tick();
		}
	}

	/**
	 * Runs on the Timer's background thread and only forwards to the UI thread, where tick can
	 * touch view and drawing state.
	 */
	class TickTask extends TimerTask
	{
		Activity _activity = null;
		public TickTask(Activity activity)
		{
			_activity = activity;
		}

		@Override
		public void run() {
			_activity.runOnUiThread(_tickRun);
		}
	}

	protected void startTimer()
	{
		// Any earlier timer is cancelled first so two timers never drive tick together. The cast
		// requires the view's context to be an Activity.
		stopTimer();
		_timer = new Timer();
		TickTask task = new TickTask((Activity)getContext());
		if(_useOldSpeed)
		{
			// The first tick fires after 100 ms, then repeats every 10 ms on the slow path or
			// every 20 ms otherwise.
			_timer.schedule(task, 100, 10);
		}
		else
		{
			_timer.schedule(task, 100, 20);
		}
	}

	private void stopTimer()
	{
		if(_timer != null)
		{
			// cancel stops future runs, and purge removes the cancelled task from the queue.
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
	}

	/**
	 * Arms the game without starting the timer: builds a new tunnel, resets the trace at the
	 * rocket column and unmutes effects.
	 */
	public void start(Activity activity)
	{
		_tunnel = new TunnelPath(activity);
		System.gc();
		_rocketTrace.clear(ROCKET_POS_X);
		_mayStart = true;
		_muteSFx = false;
	}

	public boolean mayStart()
	{
		return _mayStart;
	}

	/**
	 * Stops ticking and music and re-arms, so the next touch resumes with the same tunnel and
	 * rocket.
	 */
	public void pause()
	{
		stopTimer();
		_mayStart = true;
		stopMusic();
		System.gc();
	}
	
	/**
	 * Any current player is released before a new one is created at half volume; failures are
	 * ignored.
	 */
	public void startMusic(Context context)
	{
		try
		{
			stopMusic();
			
			_mp = MediaPlayer.create(context, R.raw.pinup);
			_mp.setVolume(0.5f, 0.5f);
			_mp.start();
		}
		catch(Throwable ex){}
	}
	
	public void stopMusic()
	{
		if(_mp != null)
		{
			try
			{
				_mp.pause();
				_mp.stop();
				_mp.release();
				_mp = null;
			}
			catch(Throwable ex){}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event != null)
		{
			int action = event.getAction();
	        // Masking keeps only the action code, so pointer-index bits from multi-touch events do
	        // not hide DOWN or UP.
	        final int eventCode = action & MotionEvent.ACTION_MASK;
			switch(eventCode)
			{
			case MotionEvent.ACTION_DOWN :
				if(_mayStart)
				{
					_mayStart = false;
					RocketActivity activity = activity();
					if(activity != null)
					{
						activity.hideStartText();
					}
					startTimer();
				}
				_tapDown = true;
				if((_rocket != null) && !_rocket._exploded)
				{
					playEngine();
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				_tapDown = false;
				stopEngine();
				break;
			}
		}
		// Always consumes the event so the rest of the gesture, including ACTION_UP, reaches this
		// view.
		return true;
	}

	protected void loadSounds(Context context)
	{
		_sound = new SoundPlayer(context);
		// Slot 0 holds the engine sound and slot 1 the explosion; playEngine and playExplosion use
		// these indices.
		_sound.load(0, R.raw.engine);
		_sound.load(1, R.raw.explosion);
	}

	private void playEngine()
	{
		// The engine loop is skipped while rock music is on or effects are muted, leaving
		// _engineStreamID unchanged.
		if(!_rockOn && !_muteSFx)
		{
			_engineStreamID = _sound.play(0, true);
		}
	}

	/**
	 * Music starts or stops only when the mode changes, and starting here ignores the distance
	 * threshold used by updateDistance.
	 */
	public void rockOn(boolean rock)
	{
		try
		{
			if(_rockOn)
			{
				if(rock == false)
				{
					stopMusic();
				}
			}
			else
			{
				if(rock == true)
				{
					startMusic(activity());
				}
			}
			
			_rockOn = rock;
		}
		catch(Throwable ex){}
	}
	
	public boolean isRockOn()
	{
		return _rockOn;
	}
	
	private void stopEngine()
	{
		// Because 0 means no active stream, repeated ACTION_UP or ACTION_CANCEL events do nothing.
		if(_engineStreamID != 0)
		{
			_sound.stop(_engineStreamID);
			_engineStreamID = 0;
		}
	}

	private void playExplosion()
	{
		if(!_muteSFx)
		{
			_sound.play(1, true);
		}
	}
	
	/**
	 * Affects only sounds started later, and start resets it to false.
	 */
	public void muteSFx(boolean mute)
	{
		_muteSFx = mute;
	}
}
