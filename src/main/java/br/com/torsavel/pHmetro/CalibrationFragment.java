/*
 * Runs one calibration point. Live millivolt readings from the shared sensor are smoothed by a
 * Filtro and shown on a gauge and as text, and until the user taps the pH field they are also
 * turned into a rounded suggested pH. Pressing OK resets the filter and opens a progress dialog:
 * its main bar follows how full the filter is, and its secondary bar follows a one-second timer.
 * When the filter reaches 100%, the fragment pops itself and reports the index, mV and pH to the
 * callback. SetParameters must run first, onAttach supplies the sensor before onResume registers
 * the listener, and sensor errors or Cancel pop the fragment and call cancel.
 */
package br.com.torsavel.pHmetro;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class CalibrationFragment extends Fragment {
	
	/**
	 * Number of one-second ticks before calibration gives up. The tick after the count reaches
	 * zero, about 61 seconds after OK, ends it.
	 */
	private static final int TIMER_COUNT_LIMIT = 60;
	
	private PHEdit 	 edit;
	private Gauge 	 gauge;
	private TextView text_mV;
	private Button 	 btn_ok;
	private Button 	 btn_cancel;
	/**
	 * Ten-sample moving average. Any jump over 1 mV clears it, so a full buffer means ten steady
	 * readings.
	 */
	private Filtro 	 filtro = new Filtro(10);
	/**
	 * True while the pH field follows the sensor reading. A tap on the field, or OK, freezes the
	 * value.
	 */
	private boolean	 phScan = true;
	private boolean	 calibrando = false;
	private double	 phAtual; 
	/**
	 * Zero-based point number, shown plus one in the caption and passed back in done().
	 */
	private int 	 indice;
	private Context  context;
	private double 	 temperatura;
	private Sensor   sensor;
	private PHCalculator phCalculator;
	private ProgressDialog dialog;
	
	private CalibrationFragmentCallback callback;
	
	/**
	 * Ticks left before timeout, counted down by the timer thread from TIMER_COUNT_LIMIT.
	 */
	private int		 _timerCount;
	private Timer	 _timer;

	/**
	 * Must be called before the fragment is shown, because indice, the callback and the first
	 * _timer are only set here.
	 */
	public void SetParameters(int i, CalibrationFragmentCallback c, double t) {
		indice  	 = i;
		callback 	 = c;
		temperatura  = t;
		_timer  	 = new Timer();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View root = inflater.inflate(R.layout.layout_calib, container, false);
        edit = (PHEdit)root.findViewById(R.id.edit_cal_ph);
        btn_ok = (Button)root.findViewById(R.id.bCalOK);
        btn_cancel = (Button)root.findViewById(R.id.bCalCancel);
        gauge = (Gauge)root.findViewById(R.id.gauge_cal_mV);
        text_mV = (TextView)root.findViewById(R.id.text_cal_mv);
        edit.setOnClickListener(edit_handler);
		btn_ok.setOnClickListener(ok_handler);
		btn_cancel.setOnClickListener(cancel_handler);

		TextView caption = (TextView)root.findViewById(R.id.cal_caption);
		caption.setText("Calibração ponto #" + String.valueOf(indice + 1));

		
		/*
		 * Outras inicializações de variáveis
		 */
		phScan = true;
		// Starts at -1, so the first scanned pH from 0 upward differs by at least 1 and is written
		// to the field.
		phAtual = -1.0;
		calibrando = false;
		
		return root;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	
    	super.onAttach(activity);
    	// onAttach runs before onCreateView and onResume, so the sensor, the calculator and the
    	// context are ready when the listener is registered.
    	context = activity;
    	sensor = ((ThisApplication)activity.getApplication()).sensor;
    	phCalculator = ((ThisApplication)activity.getApplication()).pHCalculator;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Readings arrive only while the fragment is resumed, and onPause removes the same
    	// listener instance.
    	sensor.setListener(sensor_handler);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	sensor.removeListener(sensor_handler);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Leaving by cancel, back or a sensor error stops the timer's thread too; a fragment that
    	// the system restored has had no SetParameters.
    	if (_timer != null) {
    		_timer.cancel();
    	}
    }

	private void update_mv(double mv) {
		text_mV.setText(String.format("%.1f", mv));
		// The gauge takes tenths of a millivolt, so 177.48 mV becomes 1774. Negative voltages draw
		// the pointer in red.
		gauge.setValue((int)(mv * 10));
		gauge.setPointerColor(mv < 0 ? Color.RED : Color.BLACK);
		gauge.setValid(true);
	}

	View.OnClickListener edit_handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			phScan = false;
			// Tapping the field stops the automatic suggestion and keeps whatever value the field
			// now holds as this point's pH.
			phAtual = edit.value;
		}
	};
	
	Sensor.SensorListener sensor_handler = new Sensor.SensorListener() {
		@Override
		public void eventoSensor(Sensor.EVENT event, Bundle data) {
			switch (event) {
	    		case DADOS:
	    			
	    			double mv = data.getDouble("mV");

	    			// Every reading feeds the filter, and the display shows the filtered mean
	    			// rather than the raw value.
	    			filtro.input(mv);
	    			update_mv(filtro.output());
	    			
	    			if (calibrando) {
	    				// Filter fill in percent: with ten slots, seven steady samples give 70,
	    				// and a jump over 1 mV drops it back to 10.
	    				int partial = filtro.progress();
	    				dialog.setProgress(partial);
	    	
	    				if (partial >= 100) {
	    					dialog.dismiss();
	    					calibrando = false;
	    					// On completion the fragment pops itself and hands back the filtered
	    					// mV and the chosen pH, then stops the timeout.
	    					getFragmentManager().popBackStack();
	    					callback.done(indice, filtro.output(), phAtual);
	    					_timer.cancel();
	    					_timer.purge();
	    				}
	    			}

	    			
	    			if (phScan) {
	    				// The suggestion uses the raw reading, not the filtered one, rounded to a
	    				// whole pH. Because the values are whole, any change of one unit rewrites
	    				// the field.
	    				double ph = Math.round(phCalculator.calc_pH(mv, temperatura));
	    				if (Math.abs(ph - phAtual) >= 1) {
	    					phAtual = ph;
	    					edit.setValue((float)phAtual);
	    				}
	    			}
	    			break;
	    		case ERRO:
	    		case DESCONECTOU:
					// Errors and disconnection abort the point the same way Cancel does, after
					// closing an open progress dialog.
					Toast.makeText(context, R.string.calibration_fail, Toast.LENGTH_LONG).show();
					/*
					 * Fecha o diálogo que estava abrindo em caso de erro de comunicação
					 */
	    			if (calibrando && dialog != null) {
	    				dialog.dismiss();
	    			}
					getFragmentManager().popBackStack();
					callback.cancel();
					break;
	    		default:
	    			break;
    		}
		}
	};

	View.OnClickListener ok_handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Each press builds a new dialog. Cancelling it stops calibrating and the timer, but
            // the fragment stays, so OK can be pressed again.
            dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setTitle("Calibrando");
			dialog.setMessage("Por favor, aguarde enquanto as medições se estabilizam...");
			dialog.setMax(100);
			dialog.setProgressNumberFormat("");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					calibrando = false;
					_timer.cancel();
				}
			});
			dialog.show();
			
			filtro.reset();
			calibrando = true;
			// Stops the suggestion, so the value already in the field is what done() reports.
			phScan = false;
			_timerCount = TIMER_COUNT_LIMIT;
			
			// A timeout or a cancelled dialog cancels the timer, and a cancelled Timer takes no new
			// task, so each OK starts a new one.
			_timer.cancel();
			_timer = new Timer();
			_timer.schedule(new TimerTask() {
				// This handler is created while the task is built inside the click handler, so
				// runnables posted to it run on the main thread.
				Handler updateUi = new Handler();
				
				public void run() {
					
					// Counts down once per second, and the secondary bar shows the elapsed share
					// of the limit.
					if (_timerCount > 0) {
						_timerCount--;
						// For example, 15 ticks left gives 100 * 45 / 60 = 75.
						double porcento = 100.0 * (TIMER_COUNT_LIMIT - _timerCount)/ TIMER_COUNT_LIMIT;
						if (dialog != null) {
							dialog.setSecondaryProgress((int)Math.round(porcento));
						}
						Log.d("TimerTask - teste", String.valueOf((int)Math.round(porcento)));
						}
					else {
						// On timeout the dialog and flag are changed through the handler rather
						// than from the timer thread.
						updateUi.post(new Runnable() {
							public void run() {
								Toast.makeText(context, R.string.calibration_to, Toast.LENGTH_LONG).show();
								dialog.dismiss();
								calibrando = false;
							}
						});
						// Cancelling from inside the task stops further ticks, and done() is not
						// called.
						_timer.cancel();
						_timer.purge();
					}
				}
			},1000, 1000);
		}
	};
	
	View.OnClickListener cancel_handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaving by Cancel reports no point.
			getFragmentManager().popBackStack();
			callback.cancel();
		}
	};


	/**
	 * done receives the point index, the filtered millivolts and the pH, while cancel means no
	 * point was taken.
	 */
	public interface CalibrationFragmentCallback {
		public void done(int indice, double mv, double ph);
		public void cancel();
	}
}
