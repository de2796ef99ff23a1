/*
 * On process start, creates a Sensor, whose constructor starts its thread, and a PHCalculator,
 * held in public fields.
 */
package br.com.torsavel.pHmetro;

import android.app.Application;

public class ThisApplication extends Application
{
	public static final String VERSION = "1.2.11";
	
	public Sensor sensor;
	public PHCalculator pHCalculator;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		sensor = new Sensor();
		pHCalculator = new PHCalculator( this );
		
	}
	
}
