package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.espera;
import static br.com.torsavel.pHmetro.Pareamento.ligada;
import static br.com.torsavel.pHmetro.Pareamento.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sgl001.SondaSGL001;

/** The probe connected and its live readings; Sensor's decoding of its frames. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @Test
    public void ligaMostraLeiturasEDesliga() throws Exception {
        // PHmin is stored before the activity starts, so the activity reads 6.5 as its lower
        // limit.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("PHmin", "6.5").commit();
        Pareamento.sonda(59.16);
        MainActivity a = ligada();

        // At 59.16 mV the display is expected to read 6.00 pH.
        espera(() -> texto(a, R.id.displayPH).equals("6.00"));
        assertEquals("59", texto(a, R.id.displaymV));
        assertEquals(a.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.botaoCal).isEnabled());
        // The calibration gauge is expected at 60 for a 59.16 mV reading.
        assertEquals(60, ((Gauge) a.findViewById(R.id.gauge_cal_mV)).getValue());
        // The reading of 6.00 lies below the PHmin of 6.5 set above, and the test expects tones to
        // have been played.
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

        // A second click switches the probe off. The display goes back to "---" and the
        // calibration button is disabled again.
        a.findViewById(R.id.botaoOnOff).performClick();
        espera(() -> texto(a, R.id.displayPH).equals("---"));
        assertFalse(((ToggleButton) a.findViewById(R.id.botaoOnOff)).isChecked());
        assertFalse(a.findViewById(R.id.botaoCal).isEnabled());
    }

    @Test
    public void semSondaPareadaAvisaFalha() throws Exception {
        // Only the permission is granted and no device is paired, so the app's search for the
        // probe has nothing to find.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton on = (ToggleButton) a.findViewById(R.id.botaoOnOff);

        // The click tries to connect. On failure the toggle must fall back unchecked and a
        // comm_fail toast must show.
        on.performClick();
        espera(() -> !on.isChecked());
        assertEquals(a.getString(R.string.comm_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("---", texto(a, R.id.displayPH));
    }

    @Test
    public void graficoRecebeOPHAoVivo() throws Exception {
        // -59.16 mV is expected to read as pH 8.
        Pareamento.sonda(-59.16);
        MainActivity a = ligada();

        a.findViewById(R.id.graphIcon).performClick();
        espera(() -> a.getFragmentManager().findFragmentByTag("gfrag") != null);
        TrendView.Trend trend = ReflectionHelpers.getField(a.getFragmentManager().findFragmentByTag("gfrag"), "trend");
        espera(() -> trend.index > 1);
        // Samples are stored as pH over 14, so pH 8 gives 8/14, about 0.571.
        assertEquals(8.0 / 14, trend.samples[0], 0.001);

        int amostras = trend.index;
        // A click on the logo adds at least one sample before the click returns, with no looper
        // run in between.
        a.findViewById(R.id.logoview).performClick();
        assertTrue(trend.index > amostras);
    }

    @Test
    public void paginaDoSensor() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.iconStatus).performClick();
        // The info page is read from the WebView's last loaded HTML. It is dismissed before the
        // probe is connected.
        assertTrue(pagina(a).contains("<span class='red'>desconectado</span>"));
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("info")).dismiss();

        Pareamento.sonda(59.16);
        a.findViewById(R.id.botaoOnOff).performClick();
        espera(() -> texto(a, R.id.displaymV).equals("59"));
        a.findViewById(R.id.iconStatus).performClick();
        String pagina = pagina(a);
        // After connecting, the page shows the last three bytes of Pareamento.ID in bold.
        assertTrue(pagina, pagina.contains("<span class='bold'>0d0e0f</span>"));
        assertTrue(pagina.contains("<span class='red'>sem calibração</span>"));
        // Since the app has stored no calibration, the page reports the 59.160 mV it assumes
        // instead.
        assertTrue(pagina.contains("assumindo 59.160mV (100%)"));
    }

    private static String pagina(MainActivity a) {
        // Idling the main looper first lets the dialog fragment show and load its page before it
        // is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) a.getFragmentManager().findFragmentByTag("info");
        WebView web = (WebView) info.getDialog().findViewById(R.id.infoView);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Events that the Sensor sends, as the app's screens get them. */
    private static List<Double> escuta(Sensor sensor) {
        List<Double> mV = new ArrayList<>();
        sensor.setListener(new Sensor.SensorListener() {
            public void eventoSensor(Sensor.EVENT evento, Bundle data) {
                // Only DADOS events are kept, each as its mV value. Every other event type is
                // dropped.
                if (evento == Sensor.EVENT.DADOS) {
                    mV.add(data.getDouble("mV"));
                }
            }
        });
        return mV;
    }

    @Test
    public void decodificaOMvDeCadaQuadro() throws Exception {
        SondaSGL001 sonda = Pareamento.sonda(-59.16);
        // The application's own Sensor is used with no activity, so only its frame decoding is
        // under test.
        Sensor sensor = ((ThisApplication) RuntimeEnvironment.getApplication()).sensor;
        List<Double> mV = escuta(sensor);
        sensor.start();
        espera(() -> mV.size() > 0);
        assertEquals(-59.16, mV.get(0), 0.3);

        sonda.setMv(177.48);
        // Earlier readings near -59 may still be in the list, so the wait is for the latest value
        // to pass 100.
        espera(() -> mV.get(mV.size() - 1) > 100);
        assertEquals(177.48, mV.get(mV.size() - 1), 0.3);
    }

    @Test
    public void quadroComCrcErradoNaoEMostrado() throws Exception {
        android.bluetooth.BluetoothSocket socket = Pareamento.parear();
        // every other data frame reads 200 mV, with its CRC spoiled
        new SondaSGL001(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                Pareamento.ID, 59.16) {
            // n counts data frames. Even ones are sent as they are, and odd ones carry 200 mV.
            int n = 0;

            @Override
            protected byte[] dados(double v) {
                if (n++ % 2 == 0) {
                    return super.dados(v);
                }
                byte[] q = super.dados(200);
                // Byte 11 is the high byte of the CRC in the 12-byte data frame, so flipping one
                // of its bits makes the frame fail the check.
                q[11] ^= 1;
                return q;
            }
        };
        Sensor sensor = ((ThisApplication) RuntimeEnvironment.getApplication()).sensor;
        List<Double> mV = escuta(sensor);
        sensor.start();
        // Waiting for four events means at least two spoiled frames were sent between them. None
        // may appear as 200 mV.
        espera(() -> mV.size() >= 4);

        for (double v : mV) {
            assertEquals(59.16, v, 0.3);
        }
        // Dropped frames must not end the connection.
        assertTrue(sensor.conectado.get());
    }

    @Test
    public void quadroSemReferenciaTomaOs3600mV() throws Exception {
        android.bluetooth.BluetoothSocket socket = Pareamento.parear();
        // the frames carry 0 for the 1200 mV reference, so the supply is taken as 3600 mV
        new SondaSGL001(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                Pareamento.ID, 59.16) {
            @Override
            protected byte[] dados(double v) {
                byte[] q = super.dados(v);
                // Bytes 8 and 9 hold the REF field. comCrc then rebuilds the CRC so the frame
                // itself is still accepted.
                q[8] = q[9] = 0;
                return comCrc(q);
            }
        };
        Sensor sensor = ((ThisApplication) RuntimeEnvironment.getApplication()).sensor;
        List<Double> mV = escuta(sensor);
        sensor.start();
        espera(() -> mV.size() > 0);
        assertEquals(59.16, mV.get(0), 0.3);
    }
}
