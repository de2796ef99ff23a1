package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: ligar a sonda e ver as leituras ao vivo. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    private static String texto(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ligaMostraLeiturasEDesliga() throws Exception {
        Pareamento.sonda(59.16);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToggleButton on = (ToggleButton) a.findViewById(R.id.botaoOnOff);

        on.performClick();
        espera(() -> texto(a, R.id.displayPH).equals("6.00"));
        assertEquals("59", texto(a, R.id.displaymV));
        assertTrue(a.findViewById(R.id.botaoCal).isEnabled());
        assertEquals(Pareamento.ID, ((ThisApplication) a.getApplication()).sensor.id);

        on.performClick();
        espera(() -> texto(a, R.id.displayPH).equals("---"));
    }
}
