/*
 * Draws a gauge that maps an integer value in the range startValue..endValue onto an arc of
 * sweepAngle degrees beginning at startAngle, or onto a horizontal line when sweepAngle is 0. The
 * constructors read colours, widths, angles and the range from XML attributes. init then turns
 * these into a degrees-per-unit factor and the pointer angle. onDraw paints the background track
 * across the padded area, and then, while valid is true, a thicker pointer arc or line in
 * pointerColor. setValue clamps the new value, recomputes pos and calls invalidate to redraw.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Gauge extends View{
	RectF rect;
	Paint paint;
	float left, top, right, bottom;
	boolean valid;
	int pos;
	/**
	 * Angle of value 0 on the arc; it is only set when startValue is negative and is used only by
	 * the signed branch of onDraw.
	 */
	int zeroAngle;
	/**
	 * Degrees per unit of value; it is fixed once in init, so the range and angles must not change
	 * afterwards.
	 */
	double coefAngle;
	
	protected final int START_ANGLE_DEFAULT = -220;
	protected final int SWEEP_ANGLE_DEFAULT= 260;
	protected final int START_VALUE_DEFAULT = 0;
	protected final int END_VALUE_DEFAULT = 100;
	protected final int GAUGE_COLOR_DEFAULT = 0xffaaaaaa; // android.R.color.darker_gray
	protected final int POINTER_COLOR_DEFAULT = 0xff000000; // android.R.color.black
	protected final int GAUGE_WIDTH_DEFAULT = 20;
	protected final int POINTER_WIDTH_DEFAULT = 20;
	
	int gaugeColor = GAUGE_COLOR_DEFAULT;
	int pointerColor = POINTER_COLOR_DEFAULT;
	int gaugeWidth = GAUGE_WIDTH_DEFAULT;
	int pointerWidth = POINTER_WIDTH_DEFAULT;
	int startAngle = START_ANGLE_DEFAULT;
	int sweepAngle = SWEEP_ANGLE_DEFAULT;
	int startValue = START_VALUE_DEFAULT;
	int endValue = END_VALUE_DEFAULT;
    int value = 0;
	
	public Gauge(Context context) {
		super(context);
		init();
	}	
		
	public Gauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gauge, 0, 0);
		gaugeColor = a.getColor(R.styleable.Gauge_gaugeColor, GAUGE_COLOR_DEFAULT);
		pointerColor = a.getColor(R.styleable.Gauge_pointerColor, POINTER_COLOR_DEFAULT);
		gaugeWidth = a.getDimensionPixelSize(R.styleable.Gauge_gaugeWidth, GAUGE_WIDTH_DEFAULT);
		pointerWidth = a.getDimensionPixelSize(R.styleable.Gauge_pointWidth, POINTER_WIDTH_DEFAULT);
		startAngle = a.getInteger(R.styleable.Gauge_startAngle, START_ANGLE_DEFAULT);
		sweepAngle = a.getInteger(R.styleable.Gauge_sweepAngle, SWEEP_ANGLE_DEFAULT);
		startValue = a.getInteger(R.styleable.Gauge_startValue, START_VALUE_DEFAULT);
		endValue = a.getInteger(R.styleable.Gauge_endValue, END_VALUE_DEFAULT);
		value = a.getInteger(R.styleable.Gauge_gaugePosition, 0);
		// The TypedArray must be recycled once every attribute has been read.
		a.recycle();
		
		// init must run after the attributes are read, because coefAngle and pos depend on them.
		init();
	}
	
	protected void init(){
	    paint = new Paint();	
	    rect = new RectF();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// With the defaults, 260 / (100 - 0) gives 2.6 degrees per unit.
		coefAngle = Math.abs(sweepAngle)/(double)(endValue-startValue);
		if (startValue<0) {
			// Example: startValue -50, endValue 50 and the default angles give a coefficient of
			// 2.6, so zeroAngle = -220 + 130 = -90, straight up.
			zeroAngle = (int) (startAngle - startValue*coefAngle);
		}
		// With the defaults, a value of 50 gives pos = -220 + 50 * 2.6 = -90.
		pos = (int) (startAngle + (value-startValue)*coefAngle);
		valid = true;	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			
		float left = getPaddingLeft();
		float right = getPaddingRight();
		float top = getPaddingTop();
		float bottom = getPaddingBottom();
		float width = getWidth() - (left + right);
		float height = getHeight() - (top + bottom);
		
		// Ajusta o tamanho do rect conforme previamente estabelecido.
		this.left = left;
		this.top = top;
		this.right = width + left;
		this.bottom = height + top;
		// Vertical centre of the padded area, used only by the linear (sweep 0) style.
		float y = this.top + height / 2;
		rect.set(this.left, this.top, this.right, this.bottom);
			
		// Desenha o arc do gauge utilizando o treco de angulo definido.
		paint.setColor(gaugeColor);
		paint.setStrokeWidth(gaugeWidth);
		if (sweepAngle == 0) {
			canvas.drawLine(this.left, y, this.right, y, paint);
		} else  {
			canvas.drawArc(rect, startAngle, sweepAngle, false, paint);	
		}
		
		// Desenha o ponteiro controlado pelo "value".
		if (valid) {
			paint.setColor(pointerColor);
			paint.setStrokeWidth(pointerWidth);
			// Linear pointer example: left 0, width 200, range 0..100, value 50 gives x = 100.
			if (sweepAngle == 0) {
				// linear gauge
				int x = (int)(this.left + (double)(value-startValue)*width/(endValue - startValue));
				canvas.drawLine(this.left, y, x, y, paint);
			} else if (startValue >= 0) {
				// only positive gauge
				if(value == startValue)
					canvas.drawArc(rect, startAngle, 1, false, paint); // ponteiro mínimo
				else
					canvas.drawArc(rect, startAngle, pos - startAngle, false, paint);
			} else  {
				// arc gauge that can be positive and negative
				if(value <0)
					canvas.drawArc(rect, pos, (zeroAngle-pos), false, paint);
				else if(value == 0)
					canvas.drawArc(rect, zeroAngle-1, 1, false, paint);
				else  
					canvas.drawArc(rect, zeroAngle, (pos-zeroAngle), false, paint);
			}
		}
	}
	
	/**
	 * Clamps out-of-range input, so with the defaults setValue(150) stores 100 and pos becomes
	 * -220 + 260 = 40.
	 */
	public void setValue(int newValue) {
		if (newValue > endValue) newValue = endValue;
		if (newValue < startValue) newValue = startValue;
		value = newValue;
		pos = (int)(startAngle + (newValue-startValue)*coefAngle);
		invalidate();
	}
	
	public int getValue() {
		return value;
	}
	
	
	public void setPointerColor(int newColor) {
		pointerColor = newColor;
		invalidate();
	}
	
	public int getPointerColor() {
		return pointerColor;
	}
	
	public void setValid(boolean newValid){
		valid = newValid;
		invalidate();
	}
	
	public boolean  isValid() {
		return valid;
	}

	 
}
