/*
 * Shows a dialog with an HTML status page about the sensor and its calibration. The page is built
 * as one string in onCreateView and loaded into a WebView. onAttach first takes the sensor and the
 * pH calculator from the application object. Each section helper checks whether the sensor is
 * connected: if not it shows --- in red, and if no calibration was found it shows the assumed
 * defaults in red. Class names such as bold and red refer to style.css.
 */
package br.com.torsavel.pHmetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DialogInfo extends DialogFragment {
	
	private Sensor 		 sensor;
	private PHCalculator pHCalculator;
	private Context	     context;	
	private WebView		 webView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// No title bar, because the page supplies its own heading line.
    	setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_info, container, false);

		Button ok = (Button)v.findViewById(R.id.bOK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		webView = (WebView)v.findViewById(R.id.infoView);
		// The base URL points at the app assets, so the relative style.css link in the head
		// resolves there.
		webView.loadDataWithBaseURL("file:///android_asset/", pageContents(), 
				                    "text/html", "utf-8", null);
	    return v;
	}
	    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	sensor = ((ThisApplication)activity.getApplication()).sensor;
    	pHCalculator = ((ThisApplication)activity.getApplication()).pHCalculator;
    	context = activity;
    }
    
    private String tag(String tg, String content) {
    	return "<" + tg + ">" + content + "</" + tg + ">";
    }

    /**
     * Adds a class attribute. Several classes can be passed as one space-separated string, as in
     * "bold red".
     */
    private String tag(String tg, String cls, String content) {
   	    return "<" + tg + " class='" + cls + "'>" + content + "</" + tg + ">";
    }
    
    private String header() {
    	return tag("head", "<link rel='stylesheet' type='text/css' href='style.css'/>\n");
    }
   
    private String id() {
		String info = "Sensor id: ";
		if ((sensor != null) && sensor.conectado.get()) {
			// Shows the id only from its 19th character onward.
			info += tag("span", "bold", pHCalculator.id.substring(18));
		}
		else {
			info += tag("span", "red", context.getResources().getString(R.string.disconnected));
		}
		return info;
    }
    
	@SuppressLint("SimpleDateFormat")
	private String cal() {
		String info = context.getResources().getString(R.string.calibration_date) + ": ";
		
		if ((sensor != null) && sensor.conectado.get()) {
			if (!pHCalculator.found) {
				info += tag("span", "red", context.getResources().getString(R.string.uncalibrated));
			}
			else {
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm" );
				// An old calibration date is drawn in bold red instead of bold.
				if (pHCalculator.isOld())
					info += tag("span", "bold red", df.format(pHCalculator.last));
				else
					info += tag("span", "bold", df.format(pHCalculator.last));
			}
		}
		else {
			info += tag("span", "red", "---");			
		}
		return info;
    }
	
	private String slope() {
		String info = "Slope: ";
		
		if ((sensor != null) && sensor.conectado.get()) {
			if (!pHCalculator.found) {
				info += tag("span", "red", "assumindo 59.160mV (100%)");
			}
			else {
				if (pHCalculator.isSlopeMed()) {		
					// Replaces the label, which is safe here because info still holds only the
					// prefix.
					info = "Slope Med: ";
				}
				String mv  = String.format("%.3f", Math.abs(pHCalculator.slopeMed()));
				// desvio() scaled to a percentage, so 0.97 shows as 97.0%. Values under 0.85 are
				// flagged in red.
				String prc = String.format("%.1f", (100*pHCalculator.desvio()));
				String txt = mv + "mV (" + prc + "%)";
				if (pHCalculator.desvio() < 0.85)
					info += tag("span", "bold red", txt);
				else 
					info += tag("span", "bold", txt);
			}
		}
		else {
			info += tag("span", "red", "---");			
		}
		return info;
	}

	private String points() {
		String info = "Pts Calibração: ";
		ArrayList<String> infoPts = new ArrayList<String>();
		boolean hasInfo = true;
		String fontInfo = "red";
		
		if ((sensor != null) && sensor.conectado.get()) {
			if (!pHCalculator.found) {
				// When uncalibrated, lists the two assumed points: pH 4 at 177.48 mV and pH 7 at 0
				// mV.
				infoPts.add("&nbsp4.00 (177.48 mV)");
				infoPts.add("&nbsp7.00 (0.00 mV)");
			}
			else {
				// One line per stored point, with the pH and the reference millivolts to two
				// decimals.
				for (int i = 0; i < pHCalculator._calPoins; i++) {
					infoPts.add(String.format("&nbsp%.2f (%.2f mV)", 
										      pHCalculator._ref[i], pHCalculator._vref[i]));		
				}
				fontInfo = "bold";
			}
		}
		else {
			infoPts.add("---");
			hasInfo = false;
		}

		// Only a real list starts on a new line, so the disconnected --- stays on the label's
		// line.
		if (hasInfo) {
			info += "<br/>\n";
		}
		
		for (int i = 0; i < infoPts.size(); i++) {
			String line = infoPts.get(i);
			info += tag("span", fontInfo, line) + "<br/>\n";
		}
		return info;
	}
	
	private String temperatura() {
		String info = "Temperatura: ";
		
		if ((sensor != null) && sensor.conectado.get()) {
			if (!pHCalculator.found) {
				info += tag("span", "red", "25 ºC");
			}
			else {
				info += tag("span", "bold", pHCalculator._temp + "ºC");
			}
		}
		else {
			info += tag("span", "red", "---");			
		}
		return info;
	}


	/**
	 * The section order is fixed. points() ends its own lines, so it gets no extra break.
	 */
	private String pageContents() {
		String info = header();
		
		info += "<body>\n";
		info += tag("span", "blue", "Torsavel App v." + ThisApplication.VERSION) + "<br/><hr>\n";
		info += id() + "<br/>\n";
		info += cal() + "<br/>\n";
		info += temperatura() + "<br/>\n";
		info += points();		
		info += slope() + "<br/>\n";
		info += "</body>\n";
		return info;
	}
}
