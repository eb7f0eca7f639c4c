/*
 * Records up to eight past vertical positions and draws them as dots trailing left of the rocket's
 * x offset. clear must run first, since it sets the paint and the spacing between dots.
 */
package com.velmevel.rocketfree;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Trace {

	protected static final int SIZE = 8;

	protected int[] _trace = new int[SIZE];
	
	protected int _offset = 0;
	protected int _rocketOffset = 0;
	protected int _pointsOffset = 0;
	protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected void clear(int rocketOffset){
		for(int i=0; i<SIZE; i++){
			_trace[i] = 0;
		}
		_offset = 0;
		_rocketOffset = rocketOffset;
		// Spacing between dots, e.g. rocketOffset 80 gives 10, so eight dots span x 80 down to 10.
		_pointsOffset = _rocketOffset / SIZE;
		_paint.setStrokeWidth(1);
		_paint.setColor(0xBBD8D8DA);
		_paint.setStyle(Paint.Style.STROKE);
	}
	
	public void addPoint(int point){
		// A point is stored only once _offset has reached the spacing; then _offset resets and
		// older points shift one slot back, dropping the eighth.
		if(_offset >= _pointsOffset){
			_offset = 0;
			for(int i=SIZE-1; i>0; i--){
				_trace[i] = _trace[i-1];
			}
			_trace[0] = point;
		}
	}
	
	public void draw(Canvas canvas, int size){
		// Newest dot sits at _rocketOffset - _offset, each older one a further spacing to the
		// left.
		int offset = _rocketOffset - _offset;
		int vOffset = size / 2;
		int r = 1;
		for(int i=0; i<SIZE; i++){
			// Zero marks an empty slot, so a point at y 0 is never drawn.
			if(_trace[i] > 0){
				int y = _trace[i];
				canvas.drawCircle(offset, y + vOffset, r, _paint);
			}
			// Radius grows 1, 2, 3, then stays 4, so older dots are drawn larger.
			if(r < 4){
				r++;
			}
			offset -= _pointsOffset;
		}
	}

}
