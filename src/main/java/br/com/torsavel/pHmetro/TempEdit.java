/*
 * Edits a temperature from -199.9 to 299.9 with four SpinDigits: hundreds (range -1 to 2, blank
 * when zero), tens, units with a decimal point, and tenths. The digits neither wrap nor carry.
 * setValue splits a number into the digits. A click on any digit rebuilds value from them and
 * calls performClick() to notify this view's listener.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class TempEdit extends LinearLayout
{
	public SpinDigit[] dg;
	
	public float value;
	
	public TempEdit( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		dg = new SpinDigit[4];
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		float size = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, dm );

		for( int i = 0; i < 4; ++i )
		{
			dg[i] = new SpinDigit( context );
			dg[i].setLayoutParams( new LinearLayout.LayoutParams( (int)size, LinearLayout.LayoutParams.WRAP_CONTENT ) );
			dg[i].textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 30 );
			// click is a field initializer, so it is already set when the constructor body runs.
			dg[i].setOnClickListener( click );
			dg[i].continuo = false;
			
			addView( dg[i] );
		}
		
		size = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, dm );
		dg[0].setLayoutParams( new LinearLayout.LayoutParams( (int) size, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		
		dg[0].max = 2;
		dg[0].min = -1;
		
		dg[2].ponto = true;
		
		dg[0].zero = false;
		
		dg[0].update();
		dg[2].update();
	}
	
	public void setValue(float f)
	{
		if( f > 299.9 || f < -199.9 )
		{
			return;
		}
		
		// Example: -12.5 gives vl 125 and shows "-", 1, "2." and 5; -150.0 gives 1500, so the
		// hundreds digit is -1 with zero_neg false.
		int vl = (int) (10*Math.abs(f));
		
		if( f >= 0 )
		{
			dg[0].zero_neg = false;
			dg[0].setValue( vl/1000 );
		}
		else
		{
			// sinal negativo com a centena zero (entre -100 e 0)
			dg[0].zero_neg = f > -100.0f;
			dg[0].setValue( -(vl/1000) );
		}
		
		vl = vl % 1000;
		dg[1].setValue( vl/100 );
		
		vl = vl % 100;
		dg[2].setValue( vl/10 );
		
		vl = vl % 10;
		dg[3].setValue( vl );
	}
	
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Example: digits 0, 1, 2, 5 with zero_neg set give 0 + 10 + 2 + 0.5 = 12.5, then
			// -12.5.
			value = 100.0f * Math.abs( dg[0].value ) + dg[1].value * 10.0f + dg[2].value + dg[3].value / 10.0f;

			if( dg[0].value < 0 || dg[0].zero_neg )
			{
				value = -value;
			}
			
			performClick();
		}
	};

}
