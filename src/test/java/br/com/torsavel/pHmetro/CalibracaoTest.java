/*
 * Drives calibration and temperature compensation end to end against a SondaSGL001 probe simulator
 * that Pareamento sets up. The tests click MainActivity's real buttons, wait on conditions with
 * espera, and then check the PHCalculator held by ThisApplication, the file named after the probe
 * id, toasts and displayed text. One test covers a two-point calibration and its reload after
 * reconnecting. Others cover cancelling, a timeout on a reading that never settles, and the effect
 * of a new temperature on the pH shown.
 */
package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.espera;
import static br.com.torsavel.pHmetro.Pareamento.ligada;
import static br.com.torsavel.pHmetro.Pareamento.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import sgl001.SondaSGL001;

/** Calibrating the probe; the compensation temperature. */
@RunWith(RobolectricTestRunner.class)
public class CalibracaoTest {

    /** Waits for the point's screen to suggest the pH, then confirms it and waits for the next. */
    private static void confirmaPonto(MainActivity a, int ponto, String ph) throws Exception {
        // Matching the caption suffix "#" plus the point number keeps point 2 from being confused
        // with point 1's screen while that screen is still attached.
        espera(() -> {
            Fragment f = a.getFragmentManager().findFragmentByTag("calibra");
            return f != null && f.isResumed() && ((TextView) f.getView().findViewById(R.id.cal_caption))
                    .getText().toString().endsWith("#" + ponto);
        });
        View cal = a.getFragmentManager().findFragmentByTag("calibra").getView();
        // dg[0] is the editor's first digit. For the first point it must read "4." before OK is
        // pressed.
        espera(() -> ((PHEdit) cal.findViewById(R.id.edit_cal_ph)).dg[0].textView.getText().toString().equals(ph));
        cal.findViewById(R.id.bCalOK).performClick();
        // Waiting until the view is detached makes the next lookup by tag find the next point's
        // screen, not this one.
        espera(() -> !cal.isAttachedToWindow());
    }

    @Test
    public void calibraDoisPontosESalvaPeloId() throws Exception {
        // 177.48 mV is pH 4 at 25 °C with the default conversion (PHCalculatorTest checks
        // calc_mV(4, 25) = 177.48).
        SondaSGL001 sonda = Pareamento.sonda(177.48);
        MainActivity a = ligada();
        PHCalculator calc = ((ThisApplication) a.getApplication()).pHCalculator;

        a.findViewById(R.id.botaoCal).performClick();
        confirmaPonto(a, 1, "4.");
        // 0 mV is pH 7, so the second point spans 3 pH units.
        sonda.setMv(0);
        confirmaPonto(a, 2, "7.");
        espera(() -> ShadowToast.showedToast("Calibração Concluída"));

        assertTrue(calc.found);
        // The two points give (0 - 177.48) / (7 - 4) = -59.16 mV per pH.
        assertEquals(-59.16, calc._slope[0], 0.3);
        // The calibration is written to a file named after the probe id.
        assertTrue(a.getFileStreamPath(Pareamento.ID).exists());
        a.findViewById(R.id.iconStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) a.getFragmentManager().findFragmentByTag("info");
        String pagina = shadowOf((WebView) info.getDialog().findViewById(R.id.infoView)).getLastLoadDataWithBaseURL().data;
        // The info page shows today's date in bold, as dd/MM/yyyy.
        assertTrue(pagina, pagina.contains("<span class='bold'>" + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // The slope appears unsigned, with three decimals, followed by a percentage.
        assertTrue(pagina, pagina.matches("(?s).*Slope: <span class='bold'>59\\.[0-9]{3}mV \\(\\d+\\.\\d%\\)</span>.*"));
        info.dismiss();

        // reconnecting loads the saved calibration again
        Sensor sensor = ((ThisApplication) a.getApplication()).sensor;
        a.findViewById(R.id.botaoOnOff).performClick();
        espera(() -> !sensor.conectado.get());
        sonda.desliga();
        // Clears the socket that the Bluetooth shadow keeps in a static field, before a new probe
        // is set up.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        Pareamento.sonda(0);
        // Spoils the in-memory calibration, so the later assertion passes only if reconnecting
        // reloads the saved one.
        calc.found = false;
        calc._slope[0] = -50;
        a.findViewById(R.id.botaoOnOff).performClick();
        espera(() -> calc.found);
        assertEquals(-59.16, calc._slope[0], 0.3);
    }

    @Test
    public void cancelarVoltaSemCalibrar() throws Exception {
        Pareamento.sonda(177.48);
        MainActivity a = ligada();
        PHCalculator calc = ((ThisApplication) a.getApplication()).pHCalculator;

        // Runs twice, checking the cancel toast each time.
        for (int vez = 0; vez < 2; vez++) {
            a.findViewById(R.id.botaoCal).performClick();
            espera(() -> a.getFragmentManager().findFragmentByTag("calibra") != null);
            a.getFragmentManager().findFragmentByTag("calibra").getView().findViewById(R.id.bCalCancel).performClick();
            espera(() -> a.getFragmentManager().findFragmentByTag("calibra") == null);
            assertEquals("Calibração Cancelada", ShadowToast.getTextOfLatestToast());
        }
        // Nothing is calibrated or written after the cancels.
        assertFalse(calc.found);
        assertFalse(a.getFileStreamPath(Pareamento.ID).exists());
    }

    @Test
    public void okDepoisDoTempoEsgotadoCalibraDeNovo() throws Exception {
        // Pairs the socket directly so the anonymous subclass below can be wired to that socket's
        // streams.
        android.bluetooth.BluetoothSocket socket = Pareamento.parear();
        // the reading swings 5 mV from frame to frame, so it never settles
        new SondaSGL001(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                Pareamento.ID, 177.48) {
            int n = 0;

            @Override
            protected byte[] dados(double v) {
                // n alternates 0, 1, 0, so frames report 177.48, 182.48, 177.48 mV, and so on.
                return super.dados(v + 5 * (n++ % 2));
            }
        };
        MainActivity a = ligada();
        a.findViewById(R.id.botaoCal).performClick();
        espera(() -> a.getFragmentManager().findFragmentByTag("calibra") != null);
        View ok = a.getFragmentManager().findFragmentByTag("calibra").getView().findViewById(R.id.bCalOK);
        ok.performClick();

        String esgotado = a.getString(R.string.calibration_to);
        // Sleeps in real time for up to 70 s, idling the main looper after each second, until the
        // timeout toast appears.
        for (int s = 0; s < 70 && !ShadowToast.showedToast(esgotado); s++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(esgotado));
        // After the timeout the calibration dialog is closed. Pressing OK again shows it once
        // more.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ok.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void temperaturaMudaODisplayEOPH() throws Exception {
        // -59.16 mV reads as pH 8.00 at 25 °C.
        Pareamento.sonda(-59.16);
        MainActivity a = ligada();
        espera(() -> texto(a, R.id.displayPH).equals("8.00"));

        a.findViewById(R.id.botaoTemp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("temperatura");
        TempEdit edit = (TempEdit) d.getDialog().findViewById(R.id.edit_temp);
        // dg[1] holds the "2" of 25.0. One step up makes it 35.0.
        assertEquals("2", edit.dg[1].textView.getText().toString());
        edit.dg[1].buttonUp.performClick();
        d.getDialog().findViewById(R.id.ok).performClick();

        assertEquals("35.0", texto(a, R.id.displayTemp));
        // At 35 °C the slope is 59.16 + 10 × 0.1984 = 61.144, so pH = 4 + (177.48 + 59.16) /
        // 61.144 ≈ 7.87.
        espera(() -> texto(a, R.id.displayPH).equals("7.87"));
    }
}
