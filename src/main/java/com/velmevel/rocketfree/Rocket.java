/*
 * Models the vertical motion of a rocket on a 0 to 1000 scale, starting at 500, together with its
 * images and an exploded state. init loads the drawables and measures the rocket image, so it must
 * run before getImage, explode or any read of the size fields. accelerateUp and accelerateDown are
 * then called once per step to move it, and explode fixes one explosion frame.
 */
package com.velmevel.rocketfree;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

public class Rocket {

	protected Drawable _image = null;
	protected Drawable _explode1 = null;
	protected Drawable _explode2 = null;
	protected Drawable _explode3 = null;
	protected Drawable _explode = null;
	/**
	 * Integer copy of _lastPoint, truncated toward zero, used for drawing and for picking the
	 * explosion frame.
	 */
	protected int _position = 500;
	
	private double _accelerationUp = 0.314;
	private double _accelerationDown = 0.305;
	
	private double _speed = 0.0;
	/**
	 * Exact position in double precision; the step methods integrate on this rather than on the
	 * truncated _position.
	 */
	private double _lastPoint = 500;
	
	protected int _width = 0;
	protected int _height = 0;
	protected boolean _exploded = false;
	
	public void setAccelerations(double up, double down)
	{
		_accelerationUp = up;
		_accelerationDown = down;
	}
	
	public void init(Context c)
	{
		_exploded = false;
		_image = c.getResources().getDrawable( R.drawable.rocket );
		_explode1 = c.getResources().getDrawable( R.drawable.explode1 );
		_explode2 = c.getResources().getDrawable( R.drawable.explode2 );
		_explode3 = c.getResources().getDrawable( R.drawable.explode3 );
		
		_width = _image.getIntrinsicWidth();
		_height = _image.getIntrinsicHeight();
	}
	
	public boolean isTablet(Context c) {
	    try
	    {
		    // Compares only the screen size bits of the layout; large and extra large count as
		    // tablets, and any failure is treated as a tablet.
		    return ((c.getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            >= Configuration.SCREENLAYOUT_SIZE_LARGE); 
	    }
	    catch (Throwable ex)
	    {
	    	return true;
	    }
	}
	
	public Drawable getImage()
	{
		return _image;
	}
	
	public void explode()
	{
		_exploded = true;
		
		// Frame choice depends on the position at the moment of explosion; Java's remainder is
		// negative for a negative position, which falls to the default case.
		int i = _position % 3;
		
		switch (i)
		{
		case 0:
			_explode = _explode1;
			break;
		case 1:
			_explode = _explode2;
			break;
		case 2:
			_explode = _explode3;
			break;
		default:
			_explode = _explode1;
			break;
		}
	}
	
	public void accelerateUp()
	{
		// The bound is checked before moving, so one step can carry the point below 0; the next
		// call then clamps it to 0 and zeroes the speed.
		if (_lastPoint <= 0)
		{
			_lastPoint = 0;
			_position = (int)_lastPoint;
			_speed = 0.0;
		}
		else
		{
			// Upward thrust makes speed more negative; from rest at 500 with 0.314, speed becomes
			// -0.314, the averaged step is -0.157, and the point is 499.843, drawn at 499.
			double newSpeed = _speed - _accelerationUp;
	
			//new point = old point + old speed + (new speed-old speed)/2
			double middle = (_speed + newSpeed) / 2.0;
			double newPoint = _lastPoint + middle;
			
			_speed = newSpeed;
			_lastPoint = newPoint;		
			_position = (int)_lastPoint;
		}
	}
	
	public void accelerateDown()
	{
		// Mirrors accelerateUp toward the 1000 bound, using the separate downward acceleration.
		if (_lastPoint >= 1000)
		{
			_lastPoint = 1000;
			_position = (int)_lastPoint;
			_speed = 0.0;
		}
		else
		{
			double newSpeed = _speed + _accelerationDown;
	
			//new point = old point + old speed + (new speed-old speed)/2
			double middle = (_speed + newSpeed) / 2.0;
			double newPoint = _lastPoint + middle;
			
			_speed = newSpeed;
			_lastPoint = newPoint;		
			_position = (int)_lastPoint;
		}
	}
}
