/*
 * Shows live sensor readings as pH, millivolts and temperature on text displays, gauges and a
 * trend plot, and passes navigation buttons on to the hosting activity through
 * MainFragmentCallback. onAttach takes the Sensor and PHCalculator held by the application object.
 * onResume registers sensor_handler and onPause removes it, so readings reach this screen only
 * while it is in front. Each DADOS event is converted to pH with the current temperatura, then
 * plotted, filtered and drawn by atualiza_display. Connection events load the calibration for the
 * sensor id and refresh the buttons and status icon. SetParameters must run before any delegating
 * button is pressed, because callback starts out null.
 */
package br.com.torsavel.pHmetro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class MainFragment extends Fragment
{
    /**
     * Operations the host activity performs for this screen; each delegating click handler below
     * calls one of them and does nothing else.
     */
    public interface MainFragmentCallback {
        public void getPreferenceScreen();
        public void toggleTimer();
        public void togglePlayTimer();
        public void getListScreen();
        public void startCalibration();
        public void showGraph();
    }
    
    /**
     * Index 0 is pH, 1 is mV and 2 is temperature, as bound in onCreateView; gauge uses the same
     * order.
     */
    private TextView display[] = new TextView[3]; 
    private Gauge gauge[] = new Gauge[3];
    private Sensor sensor;
    private PHCalculator pHCalculator;
    private Context context;
    private ToggleButton botaoOn;
    private Button botaoCal;
    private Button botaoTmp;
    private ImageView status;
    private ImageView logo;
    private ImageView pHlist;
    private ImageView play;
    private ImageView graph;
    private ImageView timerPlay;
    private ImageView configBtn;
    private TrendView trendView;
    private TrendView.Trend trend;
    /**
     * Plays the beep when a reading falls outside the preference limits; it is created with the
     * fragment and released in onDestroy.
     */
    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    /**
     * Every converted pH goes through filtro, and its output rather than the raw value is what the
     * text display and pH gauge show.
     */
    private Filtro filtro = new Filtro(5); 
    private MainFragmentCallback callback;
    
    /**
     * Temperature passed to calc_pH for every sample; it is set by SetParameters, by the
     * temperature dialog, or from the calibration's _temp when the sensor connects.
     */
    public double temperatura = 25;
    public float textsize = 30;
    
    /**
     * The host must call this before the buttons are used, since the delegating handlers call
     * callback without a null check.
     */
    public void SetParameters(MainFragmentCallback c, double temp)
    {
        temperatura = temp;
        callback = c;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_main, container, false);
        
        botaoOn = (ToggleButton)view.findViewById(R.id.botaoOnOff);
        botaoCal = (Button)view.findViewById(R.id.botaoCal);
        botaoTmp = (Button)view.findViewById(R.id.botaoTemp);
        status = (ImageView)view.findViewById(R.id.iconStatus);
        logo = (ImageView)view.findViewById(R.id.imageView1);
        pHlist = (ImageView)view.findViewById(R.id.listIcon);
        play = (ImageView)view.findViewById(R.id.playIcon);
        graph = (ImageView)view.findViewById(R.id.graphIcon);
        timerPlay = (ImageView)view.findViewById(R.id.timerIcon);
        
        display[0] = (TextView)view.findViewById(R.id.displayPH);
        display[1] = (TextView)view.findViewById(R.id.displaymV);
        display[2] = (TextView)view.findViewById(R.id.displayTemp);
        
        gauge[0] = (Gauge)view.findViewById(R.id.gauge_cal_mV);
        gauge[1] = (Gauge)view.findViewById(R.id.gauge2);
        gauge[2] = (Gauge)view.findViewById(R.id.gauge3);
        
        trendView = (TrendView)view.findViewById(R.id.trend);
        trend  = trendView.newTrend(100, Color.RED, false);
        
        botaoOn.setOnClickListener(botaoOn_handler);
        botaoCal.setOnClickListener(botaoCal_handler);
        botaoTmp.setOnClickListener(botaoTmp_handler);
        status.setOnClickListener(status_handler);
        logo.setOnClickListener(genPH);
        pHlist.setOnClickListener(pHlist_handler);
        play.setOnClickListener(play_handler);
        graph.setOnClickListener(graph_handler);
        timerPlay.setOnClickListener(timerPlay_handler);
        
        //Seta a cor das linhas
    	trendView.setGrid(11, 0xFFE0E0E0);
        
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Caches the application-wide Sensor and PHCalculator, so connection and calibration state are
     * shared with the rest of the app; context is kept for toasts and preference reads.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
        sensor  = ((ThisApplication)activity.getApplication()).sensor;
        pHCalculator = ((ThisApplication)activity.getApplication()).pHCalculator;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Substitui o listener do sensor
        sensor.setListener(sensor_handler);
        
        trendView.show(true);
        
        // Old pH and mV values are cleared so nothing stale shows until the next DADOS event; the
        // temperature is redrawn because it is set by hand.
        atualiza_temperatura(temperatura);
        clear_display();
        
        // Calibration is allowed only while connected; the status icon is forced red only when
        // disconnected, and a connected sensor keeps the icon verifica_sensor set last.
        if (sensor.conectado.get())
        {
            botaoOn.setChecked(true);
            botaoCal.setEnabled(true);
        }
        else
        {
            status.setImageResource(R.drawable.ic_info_red1_36dp);
            botaoOn.setChecked(false);
            botaoCal.setEnabled(false);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Hiding the trend and removing the listener stop UI updates while the view is not in
        // front.
        trendView.show(false);
        // Para de escutar o sensor
        sensor.removeListener(sensor_handler);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        tg.release();
    }

    View.OnClickListener pHlist_handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Log.v("MainFragment", "get List screen");
        	callback.getListScreen();
        }
    };
    
    View.OnClickListener play_handler = new View.OnClickListener()
    {	        
        public void onClick(View v)
        {
            callback.toggleTimer();
        }
    };
    
    View.OnClickListener graph_handler = new View.OnClickListener()
    {	        
        public void onClick(View v)
        {
            callback.showGraph();
        }
    };
    
    View.OnClickListener timerPlay_handler = new View.OnClickListener()
    {	        
        public void onClick(View v)
        {
            callback.togglePlayTimer();
        }
    };
    
    View.OnClickListener genPH = new View.OnClickListener()
    {	        
        public void onClick(View v)
        {
            // Nenhuma ação
        }
    };

    View.OnClickListener config_handler = new View.OnClickListener()
    {
        @TargetApi(17)
        public void onClick(View v)
        {
            Log.v("Teste", "other settings clicado!");
            callback.getPreferenceScreen();
        }
    };

    /**
     * Receives every Sensor event between onResume and onPause; the Toasts need context from
     * onAttach.
     */
    Sensor.SensorListener sensor_handler = new Sensor.SensorListener()
    {
        public void eventoSensor(Sensor.EVENT event, Bundle data)
        {
            switch (event)
            {
                // evento de conexao, quando conecta tenta buscar
                // o id do sensor como existente, sem isso recria novamente
                // e usa pontadas de referencia antigas!
                case CONECTOU:
                    pHCalculator.checkId(sensor.id);
                    // checkId runs first so that verifica_sensor sees the loaded found flag and
                    // date; temperatura is then taken from the calculator's _temp, which is the
                    // loaded value when a file matched.
                    verifica_sensor();
                    Toast.makeText(context, R.string.connected, Toast.LENGTH_LONG).show();
                    botaoOn.setChecked(true);
                    botaoCal.setEnabled(true);
                    temperatura = pHCalculator._temp;
                    atualiza_temperatura(temperatura);
                    break;
                case DESCONECTOU:
                    botaoOn.setChecked(false);
                    botaoCal.setEnabled(false);
                    status.setImageResource(R.drawable.ic_info_red1_36dp);
                    clear_display();
                    break;
                case ERRO:
                    Toast.makeText(context, R.string.comm_fail, Toast.LENGTH_LONG).show();
                    botaoOn.setChecked(false);
                    botaoCal.setEnabled(false);
                    status.setImageResource(R.drawable.ic_info_red1_36dp);
                    clear_display();
                    break;
                case DADOS:
                    // The trend gets the unfiltered pH scaled to 0..1 by dividing by 14, so pH 7
                    // plots at 0.5.
                    double v = data.getDouble("mV");
                    double ph = pHCalculator.calc_pH(v, temperatura);
                    trend.sample((float)ph/14);
                    trendView.update();
                    
                    // Filtro
                    filtro.input(ph);
                    
                    // The display gets the raw mV but the filtered pH, so the two can briefly
                    // disagree after a sudden change.
                    atualiza_display(v, filtro.output());
                	break;
            }
        }
    };

    View.OnClickListener botaoOn_handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // CompoundButton flips its checked state before calling the listener, so isChecked is
            // the state the user just chose.
            if (botaoOn.isChecked())
                sensor.start();
            else
                sensor.stop();
        }
    };

    View.OnClickListener botaoCal_handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            callback.startCalibration();
        }
    };
    
    View.OnClickListener botaoTmp_handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Only logs the FontSize preference before opening the temperature dialog; the value
            // read here is not used for display.
            String fsize = PreferenceManager.getDefaultSharedPreferences(
                    context).getString("FontSize", "nenhum valor retornado");
            Log.v("Retorno","tamanho da fonte: " + fsize); 
            define_temperatura();
        }
    };


    View.OnClickListener status_handler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Opens DialogInfo as a dialog fragment tagged "info".
            DialogInfo dialog = new DialogInfo();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            dialog.show(ft, "info");
        }
    };

    private void atualiza_display(double v, double ph)
    {
        // Readings outside 0..14 are dropped without touching the display, so the last valid
        // values stay on screen.
        if ((ph < 0) || (ph > 14))
                return;
        
        // Seta os limites e o alarme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences are read again on every sample, so changes to limits, font size or decimals
        // take effect at the next reading.
        String sphmin = prefs.getString("PHmin", "0.0");
        String sphmax = prefs.getString("PHmax", "14.0");
        Double phmin = Double.parseDouble(sphmin);
        Double phmax = Double.parseDouble(sphmax);
        
        Log.d("MainFragment", "pHmin = "+phmin+", pHmax = "+phmax);
        
        // With the defaults 0.0 and 14.0 the guard above already keeps ph inside the window, so
        // the beep only sounds once tighter limits are set.
        if (ph < phmin || ph > phmax)
        	tg.startTone(ToneGenerator.TONE_PROP_BEEP2);    
        
        //Seta o tamanho dos Fonte
        String fsize = prefs.getString("FontSize", "30");
        // Seta o numero de casas decimais
        String decim = prefs.getString("DecimalPlaces", "2");
        Float textsize = Float.parseFloat(fsize);
        display[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        Log.v("Preference","valor de decimal places:"+ decim);
        // DecimalPlaces builds the format string: "2" gives "%.2f", so 7.128 shows as 7.13.
        String dFormat = "%." +decim+"f";
        Log.v("Preference","valor de dFormat:"+dFormat);
        
        display[0].setText(String.format(dFormat, ph));
        
        display[1].setText(String.format("%.0f", v));
        // Gauges take integers in tenths: pH 7.25 becomes 72 and -120.5 mV becomes -1205; the pH
        // pointer is tinted by phColor.
        gauge[0].setValue((int)(ph*10));
        gauge[0].setPointerColor(pHCalculator.phColor(ph));
        gauge[0].setValid(true);
        
        gauge[1].setValue((int)(v*10));
        // The mV pointer turns red for negative readings.
        gauge[1].setPointerColor(v<0 ? Color.RED : Color.BLACK);
        gauge[1].setValid(true);
    }
    
    private void atualiza_temperatura(double t)
    {
        // The temperature gauge also works in tenths: 23.5 gives 235.
        display[2].setText(String.format("%.1f", t));
        gauge[2].setValue((int)(t*10));
    }
    
    private void clear_display()
    {
        // Marks pH and mV as absent; temperature is left alone because it still drives the
        // conversion.
        display[0].setText("---");
        display[1].setText("---");
        gauge[0].setValid(false);
        gauge[1].setValid(false);
    }

    private void define_temperatura()
    {
        // The dialog opens with the current temperature; Changed stores the new value, and calc_pH
        // uses it from the next sample on.
        DialogTemp dialog = new DialogTemp();
        dialog.SetParameters((float)temperatura, new DialogTemp.DialogTempListener()
        {
            public void Changed(float v)
            {
                temperatura = v;
                atualiza_temperatura(temperatura);
            }
        });
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.show(ft, "temperatura");
    }
    

    public void verifica_sensor()
    {
        int st;
        // The icon is grey only when the sensor is connected and has a found calibration no more
        // than seven days old by isOld; every other case shows red.
        if (sensor.conectado.get())
            if (!pHCalculator.found)
                st = R.drawable.ic_info_red1_36dp;
            else if (pHCalculator.isOld())
            	st = R.drawable.ic_info_red1_36dp;
            else
                st = R.drawable.ic_information_grey600_36dp;
        else
            st = R.drawable.ic_info_red1_36dp;
        status.setImageResource(st);
    }

}
