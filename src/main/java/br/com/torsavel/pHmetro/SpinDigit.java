/*
 * Shows one digit between up and down buttons and steps it within min..max. When continuo is set,
 * stepping past a limit wraps the digit and carries or borrows into the linked next digit;
 * otherwise the step is ignored. zero_neg lets a zero digit show a minus sign, so a leading digit
 * can carry the sign of a value whose own digit is 0. Each button press changes the value and then
 * calls performClick(), so a listener set on this view can read it.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpinDigit extends LinearLayout
{
	public int value;
	public int max, min;
	public boolean continuo;
	public boolean zero;
	public boolean ponto;
	
	public boolean zero_neg;
	
	public Button buttonUp;
	public Button buttonDown;
	public TextView textView;
	
	public SpinDigit next;
	
	public SpinDigit( Context context )
	{
		super( context );
		
		value = 0;
		max = 9;
		min = 0;
		continuo = true;
		ponto = false;
		zero_neg = false;
		zero = true;
		
		next = null;
		
		init();
	}
	
	public SpinDigit( Context context, AttributeSet attrs )
	{
		super(context, attrs);

		value = 0;
		max = 9;
		min = 0;
		continuo = true;
		ponto = false;
		zero_neg = false;
		zero = true;
		
		next = null;

		init();
	}
	
	private void init()
	{
		// Inflating with this view as root attaches the layout's children to this LinearLayout.
		View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.spin_digit, this);
		
		buttonUp = (Button) view.findViewById( R.id.up_digit );
		buttonDown = (Button) view.findViewById( R.id.down_digit );
		
		textView = (TextView) view.findViewById( R.id.text_digit );
		
		update();
		
		buttonUp.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				increment();
				
				performClick();
			}
		});
		
		buttonDown.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				decrement();
				
				performClick();
			}
		});
		
	}
	
	public void update()
	{
		String str;
		
		if( zero == true )
		{
			str = "" + value;
		}
		else
		{
			if( value == 0 )
			{
				str = "";
			}
			else
			{
				str = "" + value;
			}
		}
		
		if( ponto )
		{
			str += ".";
		}
		
		// Example: value 0 with zero false and zero_neg true shows just "-".
		if( value == 0 && zero_neg == true )
		{
			str = "-" + str;
		}
		
		textView.setText( str );
	}
	
	public void increment()
	{
		if( value >= max )
		{
			if( continuo == false )
			{
				return;
			}
			
			value = min;
			if( next != null )
			{
				next.increment();
			}
		}
		else if( value == 0 )
		{
			// Stepping up from a signed zero only clears the sign, so with min -1 the order is -1,
			// -0, 0, 1.
			if( zero_neg == false )
			{
				++value;
			}
			
			zero_neg = false;
		}
		else
		{
			++value;
		}
		
		update();
	}
	
	public void decrement()
	{
		if( value <= min )
		{
			if( continuo == false )
			{
				return;
			}
			
			value = max;
			zero_neg = false;
			if( next != null )
			{
				next.decrement();
			}
		}
		else if( value == 0 && zero_neg == false )
		{
			// Reached only when min is below 0; with min 0, a zero value takes the wrap branch
			// first.
			zero_neg = true;
		}
		else
		{
			value -= 1;
		}
		
		update();
	}
	
	public void setValue( int v )
	{
		// No range check, and zero_neg is left as it was.
		value = v;
		
		update();
	}
	
}
