/*
 * Edits a pH value from 0 to 14 with three SpinDigit columns for whole units, tenths and
 * hundredths. setValue splits a float into those digits, and a click on any digit recomputes value
 * and fires this layout's own click so that its listener reads the new number.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class PHEdit extends LinearLayout
{
    /**
     * dg[0] holds whole units limited to 0..14 and gets a wider column; dg[1] holds tenths and
     * dg[2] hundredths, and each of these has next pointing at the digit to its left.
     */
    SpinDigit dg[] = new SpinDigit[3];
    public float value;

    public PHEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);

        for (int i = 0; i < 3; i++)
        {
            dg[i] = new SpinDigit(context);
            dg[i].setLayoutParams(new LinearLayout.LayoutParams((int)size,LayoutParams.WRAP_CONTENT));
            dg[i].textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            dg[i].setOnClickListener(click);
            if (i > 0)
                dg[i].next = dg[i-1];
            addView(dg[i]);
        }
        
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
        dg[0].setLayoutParams(new LinearLayout.LayoutParams((int)size,LayoutParams.WRAP_CONTENT));
        dg[0].max = 14;
        dg[0].min = 0;
        dg[0].continuo = false;
        dg[0].ponto = true;
        dg[0].update();
    }
    
    public void setValue(float v)
    {
        if ((v > 14) || (v < 0))
            return;
        
        // Example: 6.5 gives 650, so the digits become 6, 5 and 0; truncation, not rounding, drops
        // anything past the hundredths.
        int vi = (int)(v*100);
    	
        dg[0].setValue(vi/100);
        vi = vi%100;
        dg[1].setValue(vi/10);
        vi = vi%10;
        dg[2].setValue(vi);
    }
    
    private View.OnClickListener click = new View.OnClickListener()
    {	        
        public void onClick(View v)
        {
            value = dg[0].value + (float)dg[1].value/10 + (float)dg[2].value/100;
            // Runs after value is updated, so any click listener set on this PHEdit sees the new
            // number.
            performClick();
        }
    };
}
