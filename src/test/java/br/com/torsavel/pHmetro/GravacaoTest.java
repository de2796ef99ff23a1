/*
 * Tests recording readings into the point and reading tables through MainActivity, and queries or
 * seeds PontoProvider and PHProvider directly. passa advances the paused main looper's clock, so
 * recording ticks fire without real waiting. conta counts matching rows. grava records a series of
 * mV values under a named point. abrePonto opens one point's reading list and returns its rows as
 * text. The tests cover interval recording, scheduled recording, browsing with statistics,
 * recreating the activity while recording, and delete-all confirmation.
 */
package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.espera;
import static br.com.torsavel.pHmetro.Pareamento.ligada;
import static br.com.torsavel.pHmetro.Pareamento.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import sgl001.SondaSGL001;

/** Recording readings under points, browsing and deleting them; the providers. */
@RunWith(RobolectricTestRunner.class)
public class GravacaoTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * try-with-resources closes the cursor. With no args, an empty array is passed, and a null
     * selection counts every row.
     */
    private int conta(Uri uri, String selecao, String... args) {
        try (Cursor c = resolver.query(uri, null, selecao, args, null)) {
            return c.getCount();
        }
    }

    private static void passa(long segundos) {
        // idleFor advances the looper clock by that many seconds and runs every task due within
        // them. passa(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    @Test
    public void gravaACadaIntervaloNoPontoDoNome() throws Exception {
        // commit writes synchronously, so the activity sees these values when it reads them. With
        // Gap at 2, a run started at 0 s and stopped after 4 s records at 0, 2 and 4 s, the 3 rows
        // checked below.
        prefs.edit().putString("PointName", "Tanque 1").putString("Gap", "2").commit();
        // 59.16 mV is pH 6 at 25 °C.
        Pareamento.sonda(59.16);
        MainActivity a = ligada();
        ImageView play = (ImageView) a.findViewById(R.id.playIcon);

        play.performClick();
        passa(0);
        // While recording, the play icon becomes a stop icon and the list button is disabled.
        assertEquals(R.drawable.ic_stop_grey600_36dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(a.findViewById(R.id.listIcon).isEnabled());
        passa(4);
        play.performClick();
        passa(10);
        assertTrue(a.findViewById(R.id.listIcon).isEnabled());

        try (Cursor c = resolver.query(PHProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals(6.0, c.getDouble(c.getColumnIndex("ph")), 0);
            // The mV is stored as 59.0, not 59.16.
            assertEquals(59.0, c.getDouble(c.getColumnIndex("mv")), 0);
            assertEquals(25.0, c.getDouble(c.getColumnIndex("phTemp")), 0);
        }

        // the same name keeps its point
        play.performClick();
        passa(0);
        play.performClick();
        // Reusing the name adds no second point. The short run adds one reading under point 1,
        // making 4.
        assertEquals(1, conta(PontoProvider.CONTENT_URI, "name = ?", "Tanque 1"));
        assertEquals(4, conta(PHProvider.CONTENT_URI, "ponto_id = ?", "1"));
    }

    @Test
    public void gravacaoAgendada() throws Exception {
        Pareamento.sonda(59.16);
        MainActivity a = ligada();
        ImageView timer = (ImageView) a.findViewById(R.id.timerIcon);

        // With no begin date set, the timer refuses with "Data inválida" and leaves play enabled,
        // so no rows appear.
        timer.performClick();
        assertEquals("Data inválida", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.playIcon).isEnabled());
        passa(5);
        assertEquals(0, conta(PHProvider.CONTENT_URI, null));

        // a run stopped before its start leaves its point with no readings, which still opens
        prefs.edit().putString("BeginDate", "01/01/2100").putString("BeginTime", "08:00:00").commit();
        // Starts and then stops a run scheduled for 2100, before it can record anything.
        timer.performClick();
        timer.performClick();
        a.findViewById(R.id.listIcon).performClick();
        passa(0);
        ListView pontos = ((ListFragment) a.getFragmentManager().findFragmentByTag("pfrag")).getListView();
        // Passes the adapter's item id so the click carries the point's row id.
        pontos.performItemClick(null, 0, pontos.getAdapter().getItemId(0));
        passa(0);
        ListView lista = ((ListFragment) a.getFragmentManager().findFragmentByTag("ifrag")).getListView();
        // With no readings, the list holds only the header at 0 and the footer at 1, and the
        // footer reports 0 readings.
        assertTrue(((TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.listheader))
                .getText().toString().endsWith("Medições: 0"));
        // Two pops leave the reading list and then the point list.
        a.getFragmentManager().popBackStack();
        a.getFragmentManager().popBackStack();
        passa(0);

        // a start 5 s ahead with Duration 0 takes one reading then and stops
        String[] inicio = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 5000)).split(" ");
        prefs.edit().putString("BeginDate", inicio[0]).putString("BeginTime", inicio[1]).commit();
        timer.performClick();
        passa(2);
        assertEquals(0, conta(PHProvider.CONTENT_URI, null));
        passa(4);
        assertEquals(1, conta(PHProvider.CONTENT_URI, null));
        assertEquals("Gravação de medições finalizada", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.playIcon).isEnabled());

        // a start in the past begins at once
        prefs.edit().putString("BeginDate", "01/01/2020").putString("BeginTime", "08:00:00").commit();
        timer.performClick();
        passa(0);
        assertEquals(2, conta(PHProvider.CONTENT_URI, null));
    }

    /** Records one reading for each mV, under the point named nome. */
    private static void grava(MainActivity a, SondaSGL001 sonda, String nome, double... mV) throws Exception {
        // commit writes the name before recording starts, so the point takes it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("PointName", nome).commit();
        for (int i = 0; i < mV.length; i++) {
            sonda.setMv(mV[i]);
            // The expected display is 7 - mV / 59.16 to two places; for example, 58.5684 gives
            // 6.01. Waiting for it ensures the next reading recorded uses the new mV.
            String ph = String.format("%.2f", 7 - mV[i] / 59.16);
            espera(() -> texto(a, R.id.displayPH).equals(ph));
            // Play is pressed only at the first value, so the run records on its own. Each later
            // value gets 1 s of simulated time.
            if (i == 0) {
                a.findViewById(R.id.playIcon).performClick();
            }
            passa(i == 0 ? 0 : 1);
        }
        a.findViewById(R.id.playIcon).performClick();
    }

    /** The rows that the list of a point's readings shows: header, readings, footer. */
    private static String[] abrePonto(MainActivity a, int posicao) {
        a.findViewById(R.id.listIcon).performClick();
        passa(0);
        ListView pontos = ((ListFragment) a.getFragmentManager().findFragmentByTag("pfrag")).getListView();
        // Both callers have recorded exactly two points, A and B.
        assertEquals(2, pontos.getAdapter().getCount());
        pontos.performItemClick(null, posicao, pontos.getAdapter().getItemId(posicao));
        passa(0);

        ListView lista = ((ListFragment) a.getFragmentManager().findFragmentByTag("ifrag")).getListView();
        ListAdapter adapter = lista.getAdapter();
        String[] linhas = new String[adapter.getCount()];
        for (int i = 0; i < linhas.length; i++) {
            // Rows 0 and last are the header and footer and use listheader; readings use
            // textView1.
            boolean item = i > 0 && i < linhas.length - 1;
            if (i == linhas.length - 1) {
                adapter.getView(1, null, lista); // scrolled back to the first reading
            }
            linhas[i] = ((TextView) adapter.getView(i, null, lista)
                    .findViewById(item ? R.id.textView1 : R.id.listheader)).getText().toString();
        }
        // Returns to the main screen so the next call can open the lists again.
        a.getFragmentManager().popBackStack();
        a.getFragmentManager().popBackStack();
        passa(0);
        return linhas;
    }

    @Test
    public void navegaPelosPontosESuasLeituras() throws Exception {
        SondaSGL001 sonda = Pareamento.sonda(59.16);
        MainActivity a = ligada();
        // 58.5684 = 0.99 × 59.16, so all three readings are pH 6.01, with mean 6.01 and deviation
        // 0.
        grava(a, sonda, "A", 58.5684, 58.5684, 58.5684);
        // These give pH 6, 7 and 8.
        grava(a, sonda, "B", 59.16, 0, -59.16);

        String[] a1 = abrePonto(a, 0);
        // Three readings plus the header and footer make 5 rows.
        assertEquals(5, a1.length);
        assertTrue(a1[0], a1[0].startsWith("Ponto: A\nInício: "));
        assertEquals(6.01, Double.parseDouble(a1[1]), 0);
        assertEquals(String.format("Estatística\nMédia: %.2f\nDesvio: %.2f\nMedições: 3", 6.01, 0.0), a1[4]);

        String[] b = abrePonto(a, 1);
        assertEquals(5, b.length);
        assertTrue(b[0], b[0].startsWith("Ponto: B\nInício: "));
        assertEquals(7.0, Double.parseDouble(b[2]), 0);
        assertEquals(8.0, Double.parseDouble(b[3]), 0);
        // The deviation divides by the count: sqrt((1 + 0 + 1) / 3) = sqrt(2/3) ≈ 0.82.
        assertEquals(String.format("Estatística\nMédia: %.2f\nDesvio: %.2f\nMedições: 3", 7.0, Math.sqrt(2 / 3.0)), b[4]);
    }

    @Test
    public void girarATelaGravandoRefazSoATelaPrincipal() {
        // Built without a Pareamento probe.
        ActivityController<MainActivity> tela = Robolectric.buildActivity(MainActivity.class).setup();
        tela.get().findViewById(R.id.playIcon).performClick();
        passa(0);
        int gravadas = conta(PHProvider.CONTENT_URI, null);

        // Over 5 s after recreation, the number of readings stays at the count taken before it.
        tela.recreate();
        passa(5);
        assertEquals(gravadas, conta(PHProvider.CONTENT_URI, null));
        MainActivity a = tela.get();
        // The main container holds exactly one child after recreation.
        assertEquals(1, ((ViewGroup) a.findViewById(MainActivity.ID)).getChildCount());
        ImageView play = (ImageView) a.findViewById(R.id.playIcon);
        play.performClick();
        assertEquals(R.drawable.ic_stop_grey600_36dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void apagaTudoSoComSim() {
        // Seeds the database through the providers. In an empty table the first point's URI ends
        // in id 1.
        ContentValues v = new ContentValues();
        v.put("name", "A");
        Uri uri = resolver.insert(PontoProvider.CONTENT_URI, v);
        assertEquals("1", uri.getLastPathSegment());
        v = new ContentValues();
        v.put("ponto_id", 1);
        resolver.insert(PHProvider.CONTENT_URI, v);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(a).clickMenuItem(R.id.action_delete_all);
        // The negative button keeps the data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        passa(0);
        assertEquals(1, conta(PontoProvider.CONTENT_URI, null));

        shadowOf(a).clickMenuItem(R.id.action_delete_all);
        // The positive button empties both tables and shows the all_deleted toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passa(0);
        assertEquals(0, conta(PontoProvider.CONTENT_URI, null));
        assertEquals(0, conta(PHProvider.CONTENT_URI, null));
        assertEquals(a.getString(R.string.all_deleted), ShadowToast.getTextOfLatestToast());
    }
}
