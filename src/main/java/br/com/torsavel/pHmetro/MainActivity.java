/*
 * Runs the app's one screen. It builds a frame container in code and swaps fragments into it for
 * the live reading, calibration, settings, point list, reading list and graph. One Handler reposts
 * one Runnable to record readings at a fixed gap, started at once from the play icon or scheduled
 * from the begin date, time and duration in preferences; each tick parses the pH and mV text shown
 * by the main fragment and inserts a row tied to the current point. Calibration moves through one
 * CalibrationFragment per point, gathering mV/pH pairs before passing them to the shared
 * calculator. Points and readings are stored and read through content providers.
 */
package br.com.torsavel.pHmetro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.Locale;

public class MainActivity extends Activity implements ItemFragment.OnFragmentInteractionListener,
        PontoFragment.OnFragmentInteractionListener,GraphFragment.OnFragmentInteractionListener, EventListener {

    /**
     * Id given to the container built in onCreate; every fragment transaction in this class adds
     * or replaces into this id.
     */
    public static final int ID = 1234;
    /**
     * Length of a scheduled run in seconds, set by startDelayedTimer from the Duration preference
     * given in minutes; 0 makes the runnable stop after its first reading.
     */
    private int duration;
    /**
     * Wall-clock time in ms when a scheduled run ends; the runnable compares the current time
     * against it before reposting.
     */
    private long endTimerValue;
    FrameLayout container;
    Context context;
    MainFragment mainFragment = null;
    CalibrationFragment calFragment = null;
    private PHCalculator phCalculator;
    /**
     * NORMAL means no calibration, CAL_1 means more points remain, and CAL_2 means the last point
     * has been taken.
     */
    private static final int NORMAL = 0, CAL_1 = 1, CAL_2 = 2;
    private int estado = NORMAL;
    /**
     * Calibration pairs indexed by point number, filled by done; with five slots the valid indexes
     * are 0 to 4.
     */
    private double [] cal_mv = new double[5];
    private double [] cal_ph = new double[5];
    private double temperatura;
    /**
     * currentPoint is the index of the last point taken; calPoints is the point count read from
     * preferences at the start of a calibration.
     */
    private int currentPoint = 0, calPoints;
    /**
     * Database id of the point that new readings attach to. checkPonto or insertPonto sets it
     * before each timer starts.
     */
    private int currentPontoID;
    /**
     * Gap between readings in ms, from the Gap preference in seconds.
     */
    private long interval;
    /**
     * Set by checkPonto and onPontoInteraction; dateStart and dateEnd hold the first and last
     * phCreated of the chosen point.
     */
    public static String pontoName, dateStart, dateEnd;
    /**
     * The two flags keep manual and scheduled runs apart; the runnable picks its repost rule from
     * isDelayedTimerRunning.
     */
    boolean isTimerRunning = false, isDelayedTimerRunning = false;
    /**
     * Only used for the elapsed time that each tick logs.
     */
    long startTime = 0;

    //runs without a timer by reposting this handler at the end of the runnable
    Handler timerHandler = new Handler();
    /**
     * Each run records one reading, then reposts itself after interval. For example, a Gap of "5"
     * gives 5000 ms and one row every five seconds.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed time since the start; 125000 ms gives 125 s, logged as minutes 2 and seconds
            // 05, "2:05".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            Log.v("Timer", String.format("%d:%02d",minutes, seconds));

            // The main fragment is found by tag. When it has no view, for example while another
            // fragment has replaced it, the tick records nothing but the timer still reposts.
            MainFragment main = (MainFragment) getFragmentManager().findFragmentByTag("main");
            View root = main.getView();
            String phValue, mVvalue;
            if (root != null) {
                phValue = ((TextView) root.findViewById(R.id.displayPH)).getText().toString();
                mVvalue = ((TextView) root.findViewById(R.id.displaymV)).getText().toString();
                Log.v("Timer", "phValue = " + phValue + " mVvalue = " + mVvalue );
                try {
                    // The shown text is parsed with the device locale, so a comma decimal such as
                    // "7,02" under a Portuguese locale becomes 7.02.
                    Locale current = getResources().getConfiguration().locale;
                    NumberFormat format = NumberFormat.getInstance(current);
                    Number phnumber = format.parse(phValue);
                    Number mVnumber = format.parse(mVvalue);
                    double ph = phnumber.doubleValue();
                    double mV = mVnumber.doubleValue();
                    insertPH(ph, mV, mainFragment.temperatura);
                } catch (NumberFormatException | ParseException e) { //if there is no ph or mv
                    // -100.0 is stored for both pH and mV as a marker whenever the shown text does
                    // not parse, such as an empty display.
                    insertPH(-100.0, -100.0, mainFragment.temperatura);
                }
            }

            if (isDelayedTimerRunning) {
                Calendar calendar = Calendar.getInstance();
                long currentTimestamp = calendar.getTimeInMillis();

                // A scheduled run reposts only while now is before endTimerValue and duration is
                // not 0. With a 10 minute duration starting at 14:00, any tick at 14:10:00 or
                // later stops the run and restores the icons.
                if (currentTimestamp < endTimerValue && duration != 0) {
                    timerHandler.postDelayed(this, interval);
                } else {
                    stopDelayedTimer();
                }
            } else {
                // A manual run reposts until stopTimer removes the pending callback.
                timerHandler.postDelayed(this, interval);
            }
        }
    };

    /**
     * Actions raised by the icons of the main fragment.
     */
    private MainFragment.MainFragmentCallback mainFragmentCallback = new MainFragment.MainFragmentCallback()
    {

        @Override
        public void startCalibration() {
            // The point count is stored as a string preference, default "2"; text that is not a
            // number throws NumberFormatException here.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String calPts = prefs.getString("calPoints", "2");
            calPoints = Integer.parseInt(calPts);
            currentPoint = 0;
            // While a calibration is already running, a new request only resets calPoints and
            // currentPoint and opens no screen.
            if (estado == NORMAL) {
                // Temperature is taken once and used for every point and for the final calibra
                // call.
                temperatura = mainFragment.temperatura;
                estado = CAL_1;
                calFragment = new CalibrationFragment();
                calFragment.SetParameters(0,calibrationFragmentCallback, temperatura);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.animator.entrar_a_direita, R.animator.sair_a_esquerda);

                // Back-stack entries let Back return to the previous screen.
                transaction.replace(ID, calFragment,"calibra");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        @Override
        public void getPreferenceScreen() {
            Log.d("pref", "preference screen call");
            ConfigFragment conf = new ConfigFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(ID,conf,"pref")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        @Override
        public void getListScreen() {
            Log.d("MainActivity", "list screen call");
            PontoFragment pfrag = new PontoFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(ID,pfrag,"pfrag")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        @Override
        public void toggleTimer() {
            // While recording, the list, timer and graph icons are disabled and drawn lighter
            // (0xba); stopping restores them and the mid-grey tint (0x75).
            MainFragment main = (MainFragment) getFragmentManager().findFragmentByTag("main");
            View root = main.getView();
            ImageView play = (ImageView) root.findViewById(R.id.playIcon);
            ImageView list = (ImageView) root.findViewById(R.id.listIcon);
            ImageView clock = (ImageView) root.findViewById(R.id.timerIcon);
            ImageView graph = (ImageView) root.findViewById(R.id.graphIcon);

            if (isTimerRunning) {
                stopTimer();

                play.setImageResource(R.drawable.ic_play_circle_grey600_36dp);
                list.setEnabled(true);
                list.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));
                clock.setEnabled(true);
                clock.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));
                graph.setEnabled(true);
                graph.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));

                Toast.makeText(context, "Gravação de medições interrompida",Toast.LENGTH_LONG).show();
            } else {
                startTimer();
                play.setImageResource(R.drawable.ic_stop_grey600_36dp);
                list.setEnabled(false);
                list.setColorFilter(Color.argb(0xff, 0xba, 0xba, 0xba));
                clock.setEnabled(false);
                clock.setColorFilter(Color.argb(0xff, 0xba, 0xba, 0xba));
                graph.setEnabled(false);
                graph.setColorFilter(Color.argb(0xff, 0xba, 0xba, 0xba));

                Toast.makeText(context, "Gravação de medições iniciada",Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public void showGraph() {
            Log.d("MainActivity", "calling graph...");

            GraphFragment graphFragment = new GraphFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(ID,graphFragment,"gfrag")
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        @Override
        public void togglePlayTimer() {
            // For a scheduled run only the play and list icons are toggled.
            MainFragment main = (MainFragment) getFragmentManager().findFragmentByTag("main");
            View root = main.getView();
            ImageView play = (ImageView) root.findViewById(R.id.playIcon);
            ImageView list = (ImageView) root.findViewById(R.id.listIcon);

            if (isDelayedTimerRunning) {
                stopDelayedTimer();

                play.setEnabled(true);
                play.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));
                list.setEnabled(true);
                list.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));

                Toast.makeText(context, "Gravação de medições interrompida",Toast.LENGTH_LONG).show();
            } else {
                startDelayedTimer();
                // A date that does not parse schedules nothing, and startDelayedTimer has said so.
                if (!isDelayedTimerRunning) {
                    return;
                }

                play.setEnabled(false);
                play.setColorFilter(Color.argb(0xff, 0xba, 0xba, 0xba));
                list.setEnabled(false);
                list.setColorFilter(Color.argb(0xff, 0xba, 0xba, 0xba));

                Toast.makeText(context, "Gravação de medições agendada",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Receives each finished or cancelled calibration point.
     */
    private CalibrationFragment.CalibrationFragmentCallback calibrationFragmentCallback =
            new CalibrationFragment.CalibrationFragmentCallback()
    {

        @Override
        public void done(int i, double mV, double ph) {
            // Stores the pair for point i. With calPoints 2: i = 0 is below 1, so CAL_1 opens the
            // screen for point 1; i = 1 is not below 1, so CAL_2 calibrates and saves.
            currentPoint = i;
            cal_mv[i] = mV;
            cal_ph[i] = ph;

            if (currentPoint < (calPoints - 1)) {
                estado = CAL_1;
            } else {
                estado = CAL_2;
            }

            if (estado == CAL_1) {
                calFragment = new CalibrationFragment();
                calFragment.SetParameters(currentPoint + 1,this, temperatura);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.animator.entrar_a_direita, R.animator.sair_a_esquerda);

                transaction.replace(ID, calFragment,"calibra");
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (estado == CAL_2) {
                Toast.makeText(context, "Calibração Concluída",Toast.LENGTH_LONG).show();
                // Calibrates and saves, then returns to NORMAL so that another calibration can
                // start.
                phCalculator.calibra(cal_ph, cal_mv, calPoints, temperatura);
                phCalculator.save();
                estado = NORMAL;
            }
        }

        @Override
        public void cancel() {
            // Pairs already stored stay in the arrays, but the next calibration writes again from
            // slot 0.
            Toast.makeText(context, "Calibração Cancelada",Toast.LENGTH_LONG).show();
            estado = NORMAL;
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so it applies to the views
        // created afterwards.
        changeTheme();
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        estado = NORMAL;

        // The calculator lives in the application object rather than the activity, so its state
        // outlasts recreation of this activity.
        phCalculator = ((ThisApplication)getApplication()).pHCalculator;

        // The transaction commit below runs asynchronously, after setContentView has attached this
        // container with its id.
        container = new FrameLayout(context); //dinamically creates a new layout
        container.setId(ID);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // After a rotation super.onCreate has restored the main fragment, which only needs its
        // parameters again.
        mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("main");
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            transaction.add(ID,mainFragment,"main");
        }
        // The main fragment gets its callback and the calculator's temperature again on every
        // creation.
        mainFragment.SetParameters(mainFragmentCallback, phCalculator._temp);
        transaction.commit();
        setContentView(container);
        // Client for app indexing; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Only "Light", "Medium" and "Dark" pick a theme; any other value, including the default "sem
     * tema", keeps the theme from the manifest.
     */
    public void changeTheme() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String theme = sharedPref.getString("Theme", "sem tema");

        if (theme.equals("Light")) {
            setTheme(R.style.AppTheme);
        } else if (theme.equals("Medium")) {
            setTheme(android.R.style.Theme_Holo);
        } else if (theme.equals("Dark")) {
            setTheme(android.R.style.Theme_DeviceDefault);
        }
    }

    /**
     * Schedules this activity to launch 100 ms from now through AlarmManager, then ends the
     * process. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
     */
    public void restart () {
        Intent mStartActivity = new Intent(context, MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * checkPonto runs first so that currentPontoID is set before the first tick, which is posted
     * with no delay; the default Gap "1" gives 1000 ms.
     */
    public void startTimer() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String gap = sharedPref.getString("Gap", "1");

        checkPonto();

        interval = Long.parseLong(gap) * 1000; //interval in miliseconds
        Log.v("Timer", "intervalo = " + interval);
        isTimerRunning = true;
        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        isTimerRunning = false;
    }

    /**
     * Runs both from togglePlayTimer and from the runnable when a scheduled run reaches its end,
     * so the icons are restored either way.
     */
    public void stopDelayedTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        isDelayedTimerRunning = false;

        MainFragment main = (MainFragment) getFragmentManager().findFragmentByTag("main");
        View root = main.getView();
        if (root != null) {
            ImageView play = (ImageView) root.findViewById(R.id.playIcon);
            ImageView list = (ImageView) root.findViewById(R.id.listIcon);

            play.setEnabled(true);
            play.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));
            list.setEnabled(true);
            list.setColorFilter(Color.argb(0xff, 0x75, 0x75, 0x75));

            Toast.makeText(context, "Gravação de medições finalizada", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Begin date and time are parsed together as "dd/MM/yyyy HH:mm:ss". If the begin is 90 s away,
     * the first tick waits 90000 ms; with Duration 10 the end is begin + 600000 ms. If the begin
     * has passed, the delay is 0 and the end is now + 600000 ms.
     */
    public void startDelayedTimer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String beginDate = prefs.getString("BeginDate", "1");
        String beginTime = prefs.getString("BeginTime", "1");
        String durationString = prefs.getString("Duration", "0");
        String gap = prefs.getString("Gap", "1");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // Duration is parsed outside the try block, so text that is not a number throws out of
        // this method instead of showing the toast.
        duration = Integer.parseInt(durationString);
        duration = duration * 60; //convert from minutes to secs

        try {
            Date date = sdf.parse(beginDate + " " + beginTime);
            Log.d("MainActivity", "Date ->" + date);

            Calendar calendar = Calendar.getInstance();
            long currentTimestamp = calendar.getTimeInMillis();

            calendar.setTime(date);
            long diffTimestamp = calendar.getTimeInMillis() - currentTimestamp;

            if (diffTimestamp < 0) {
                // duration * 1000 is computed in int, so it stays exact only up to 2,147,483
                // seconds, that is 35,791 minutes.
                endTimerValue = currentTimestamp + (duration * 1000);
            } else {
                endTimerValue = calendar.getTimeInMillis() + (duration * 1000);
            }

            if (diffTimestamp < 0) {
                diffTimestamp = 0;
            }

            Log.d("MainActivity", "mDelay: " + diffTimestamp);

            checkPonto();

            interval = Long.parseLong(gap) * 1000; //interval in miliseconds
            Log.v("Timer", "intervalo = " + interval);
            isDelayedTimerRunning = true;
            startTime = System.currentTimeMillis();
            timerHandler.postDelayed(timerRunnable, diffTimestamp);

        } catch (Exception e) {
            Toast.makeText(context, "Data inválida", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the point named by the PointName preference: the first row with that name is
     * reused, or a new row is inserted, and in both cases currentPontoID and pontoName are set.
     */
    public void checkPonto() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String pName = sharedPref.getString("PointName", "Sem nome");

        Log.d("MainActivity", "Nome do ponto:" +pName);

        Cursor mCursor = getContentResolver().query(PontoProvider.CONTENT_URI, DBOpenHelper.PONTO_ALL_COLUMS,
                "name = ?", new String[]{pName}, null, null);

        // getCount below 1 means no point with that name exists yet.
        if (mCursor.getCount() < 1) { //nome ainda não existe na base
            Log.d("MainActivity", "Não há pontos encontrados com o nome registrado em settings");
            insertPonto(pName);
            pontoName = pName;
        } else {
            mCursor.moveToFirst();
            int mID = mCursor.getInt(mCursor.getColumnIndex("_id"));
            String mName = mCursor.getString(mCursor.getColumnIndex("name"));
            Log.d("MainActivity", "Encontrado: " + mID + " - " + mName);
            currentPontoID = mID;
            pontoName = mName;
        }
        mCursor.close();
    }

    private void insertPonto(String name) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri pontoUri = getContentResolver().insert(PontoProvider.CONTENT_URI, values);
        Log.d("MainActivity", "Ponto inserido: " + pontoUri.getLastPathSegment());
        // The new row id is read from the last path segment of the URI returned by the provider.
        currentPontoID = Integer.parseInt(pontoUri.getLastPathSegment());
        Log.d("MainActivity", "ID do ponto inserido:" + currentPontoID);

    }

    /**
     * The timestamp format "yyyy-MM-dd HH:mm:ss" sorts as text in time order, which the "phCreated
     * ASC" query in onPontoInteraction uses for its first and last dates.
     */
    private void insertPH(double pH, double mV, double temp) {

        ContentValues values = new ContentValues();
        values.put("ph", pH);
        values.put("mv", mV);
        values.put("phTemp", temp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        values.put("phCreated", sdf.format(date));
        values.put("ponto_id",currentPontoID);

        // Inserting Row
        Uri phUri = getContentResolver().insert(PHProvider.CONTENT_URI, values);
        Log.d("MainActivity", "Leitura pH inserida " + phUri.getLastPathSegment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Both handled items still fall through to the superclass call below.
        switch (id) {
            case R.id.action_settings:

                ConfigFragment conf = new ConfigFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(ID, conf, "pref")
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                break;
            case R.id.action_delete_all:
                deleteAllPHs();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener serves both dialog buttons; it acts only on the positive one.
     */
    private void deleteAllPHs() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "yes" deletes; readings are deleted before points.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getContentResolver().delete(PHProvider.CONTENT_URI,
                            null,
                            null);
                    getContentResolver().delete(PontoProvider.CONTENT_URI,
                            null,
                            null);
                    // A visible reading list would show rows just deleted, so Back leaves it.
                    ItemFragment ifrag = (ItemFragment) getFragmentManager().findFragmentByTag("ifrag");
                    if (ifrag != null && ifrag.isVisible()) {
                        Log.v("MainActivity", "ifrag go back");
                        onBackPressed();
                    }
                    Toast.makeText(MainActivity.this, getString(R.string.all_deleted), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure)).
                setPositiveButton(getString(android.R.string.yes), dialogClickListener).
                setNegativeButton(getString(android.R.string.no), dialogClickListener).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording does not outlive its activity, whose fragments the timer reads.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Only logs the id it receives.
     */
    @Override
    public void onFragmentInteraction(String id) {
        Log.d("MainActivity", "id: " + id);
    }

    @Override
    public void onGraphInteraction(Uri uri) {

    }

    /**
     * Called with the id of a chosen point. It fills pontoName, dateStart and dateEnd from the
     * providers, then opens ItemFragment with the id as its argument.
     */
    @Override
    public void onPontoInteraction(String id) {
        Log.d("MainActivity", "ponto id: " + id);

        Cursor cursor = getContentResolver().query(PontoProvider.CONTENT_URI,
                DBOpenHelper.PONTO_ALL_COLUMS, "_id = ?", new String[]{id}, null, null);

        // This assumes the id exists; a point with no readings, such as a scheduled run stopped
        // before its start, has no dates.
        cursor.moveToFirst();

        pontoName = cursor.getString(cursor.getColumnIndex("name"));
        cursor.close();

        Cursor phCursor = getContentResolver().query(PHProvider.CONTENT_URI,
                DBOpenHelper.ALL_COLUMS, "ponto_id = ?", new String[]{id},
                "phCreated ASC");
        // Both are reset to empty first so that a point without readings does not keep the dates
        // of the point shown before.
        dateStart = dateEnd = "";
        if (phCursor.moveToFirst()) {
            dateStart = phCursor.getString(phCursor.getColumnIndex("phCreated"));
            phCursor.moveToLast();
            dateEnd = phCursor.getString(phCursor.getColumnIndex("phCreated"));
        }
        phCursor.close();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);

        ItemFragment ifrag = new ItemFragment();
        ifrag.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .replace(ID, ifrag, "ifrag")
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    private GoogleApiClient client;

    /**
     * Connects the client, then starts an app-index view action; onStop ends the same action
     * before disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://br.com.torsavel.pHmetro/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://br.com.torsavel.pHmetro/http/host/path")
        );
        // end is called before disconnect, while the client is still connected.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
