package br.com.torsavel.pHmetro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GraphFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GraphFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class GraphFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * A single tone generator on the notification stream is reused for every out-of-range beep.
     */
    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME); //100 percent volume. To change, use values from 0-100.
	
	private Context context;
	
	private Sensor sensor;
	private ImageView logo;
	
	private TrendView.Trend trend;
	private PHCalculator pHCalculator;
	/**
	 * Fixed compensation temperature passed to calc_pH. The random temperatura in genPH shadows it
	 * and is never used.
	 */
	public double temperatura = 25.0;
	private TrendView trendView;

    
    /**
     * Tapping the logo feeds a random pH straight into the trend, which allows the chart to be
     * tested without a sensor.
     */
    View.OnClickListener genPH = new View.OnClickListener(){
    	public void onClick(View v) {
    		Log.v("generate", "generate pH and mV");
    		
    		// gera um valor randomico para a temperatura
    		double temperatura = Math.random()*50.0 - 25.0;
    		
    		// gera um valor randomico entre 0 e 14 para pH
    		double pH = Math.random()*14.0;
    		// Chama sample diretamente, sem passar pelo evento Sensor.EVENT.DADOS
    		trend.sample((float)pH/14);
    		trendView.update();
    	}
    };

    // eventos vindos do sensor: conexao, erro e dados
	Sensor.SensorListener sensor_handler = new Sensor.SensorListener(){
		@Override
		public void eventoSensor(Sensor.EVENT event, Bundle data) {
	        switch (event) {
	        case CONECTOU:
	        		// The connected sensor's id is handed to the calculator before any data events
	        		// arrive.
	        		pHCalculator.checkId(sensor.id);
	        		Toast.makeText(context, R.string.connected, Toast.LENGTH_LONG).show();
	        		break;
	        case ERRO:
	        		Toast.makeText(context, R.string.comm_fail, Toast.LENGTH_LONG).show();
	        		break;
	        case DADOS: {
	        		double mV = data.getDouble("mV");
	        		// converte mV em pH usando temperatura
	        		double ph = pHCalculator.calc_pH(mV, temperatura);
					// obtem limites 
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// The limits are stored as strings and parsed on every sample. A non-numeric
					// preference throws NumberFormatException here.
					String sphmin = prefs.getString("PHmin", "0.0");
					String sphmax = prefs.getString("PHmax", "14.0");
					
					Double phmin = Double.parseDouble(sphmin);
					Double phmax = Double.parseDouble(sphmax);
					Log.d("MainFragment", "pHmin = "+phmin+", pHmax = "+phmax);
					
					//Se o valor de pH estiver fora dos limites programados, um aviso sonoro será emitido
					if (ph < phmin || ph > phmax) {tg.startTone(ToneGenerator.TONE_PROP_BEEP2);}

					trend.sample((float)ph / 14);
	        		trendView.update();
	        
	        	} break;
	        default:
	        		break;
	        }
	        
		}};    
		
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GraphFragment.
     */
    public static GraphFragment newInstance(String param1, String param2) {
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public GraphFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_graph, container, false);
		logo = (ImageView)root.findViewById(R.id.logoview);
        logo.setOnClickListener(genPH);
		trendView = (TrendView) root.findViewById(R.id.trend2);
		trend = trendView.newTrend(100, Color.RED, false);	
		trendView.setGrid(15,0xFFE0E0E0);
		
        return root;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onGraphInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        Log.d("GraphFragment","onAttach executed");
        context = activity;
        // The sensor and calculator are shared application-wide objects, not owned by this
        // fragment. The host activity's application must be ThisApplication.
        sensor = ((ThisApplication)activity.getApplication()).sensor;
        pHCalculator = ((ThisApplication)activity.getApplication()).pHCalculator;
    }
    
    @Override
    public void onResume() {
     	super.onResume();
    	Log.d("GraphFragment","onResume executed");
    	// coloca o sensor para preencher a tela
    	sensor.setListener(sensor_handler);
		trendView.show(true);
    	sensor.start();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Log.d("GraphFragment","onPause executed");
		trendView.show(false);
    	sensor.removeListener(sensor_handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tg.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onGraphInteraction(Uri uri);
    }

}
