/*
 * Checks the main screen without any probe, the settings fragment opened from the menu, and the
 * Theme preference applied when the activity is created. The probe case uses Pareamento. The menu
 * is inspected by inflating it into a RoboMenu.
 */
package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.ligada;
import static br.com.torsavel.pHmetro.Pareamento.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The main screen; the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void telaPrincipalSemSensor() {
        // With no probe, pH and mV show "---", the temperature shows 25.0, the status icon is red
        // and Cal is disabled.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("---", texto(a, R.id.displayPH));
        assertEquals("---", texto(a, R.id.displaymV));
        assertEquals("25.0", texto(a, R.id.displayTemp));
        ImageView status = (ImageView) a.findViewById(R.id.iconStatus);
        assertEquals(R.drawable.ic_info_red1_36dp, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertFalse(a.findViewById(R.id.botaoCal).isEnabled());
        // the layout gives the mV gauge no pointer colour
        assertEquals(0xff000000, ((Gauge) a.findViewById(R.id.gauge2)).pointerColor);

        RoboMenu menu = new RoboMenu(a);
        // Inflating into a RoboMenu lets the items be read without an action bar.
        a.onCreateOptionsMenu(menu);
        assertEquals("Configurações", menu.findItem(R.id.action_settings).getTitle());
        assertNotNull(menu.findItem(R.id.action_delete_all));
        assertEquals(R.style.AppTheme, a.getThemeResId());
    }

    @Test
    public void configuracoesValemNaTelaPrincipal() throws Exception {
        // 59.16 mV is pH 6, so with 3 decimal places it must show "6.000".
        Pareamento.sonda(59.16);
        MainActivity a = ligada();

        shadowOf(a).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment conf = (PreferenceFragment) a.getFragmentManager().findFragmentByTag("pref");
        // Every key that the settings screen must offer.
        for (String chave : new String[]{"calPoints", "Gap", "PointName", "BeginDate", "BeginTime", "Duration",
                "PHmin", "PHmax", "FontSize", "DecimalPlaces", "graphTickness", "Theme"}) {
            assertNotNull(chave, conf.findPreference(chave));
        }
        ListPreference casas = (ListPreference) conf.findPreference("DecimalPlaces");
        assertEquals("2", casas.getValue());
        // The new value is saved to the shared preferences. Leaving settings must redraw the pH
        // with 3 decimals.
        casas.setValue("3");

        a.getFragmentManager().popBackStack();
        Pareamento.espera(() -> texto(a, R.id.displayPH).equals("6.000"));
    }

    @Test
    public void temaEscuroDasConfiguracoes() {
        // The preference is committed before the activity is built, so the activity reads Dark
        // when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Theme", "Dark").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(android.R.style.Theme_DeviceDefault, a.getThemeResId());
    }
}
