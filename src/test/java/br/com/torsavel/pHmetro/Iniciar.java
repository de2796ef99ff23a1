package br.com.torsavel.pHmetro;

import static br.com.torsavel.pHmetro.Pareamento.espera;
import static br.com.torsavel.pHmetro.Pareamento.texto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric is the app's host here. It pairs the probe stand-in at the mV
 * given by -Dmv, launches MainActivity, turns the probe on, prints what the main screen shows and
 * saves a screenshot as target/tela_principal.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // mv defaults to 0, which is pH 7 at 25 °C.
        Pareamento.sonda(Double.parseDouble(System.getProperty("mv", "0")));
        // visible() lays out the decor view, so it has a size to draw into.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        mostra(a, "Desligado");

        a.findViewById(R.id.botaoOnOff).performClick();
        // "---" is shown until the first reading arrives.
        espera(() -> !texto(a, R.id.displayPH).equals("---"));
        mostra(a, "Ligado");

        View tela = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/tela_principal.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Tela salva em target/tela_principal.png");
    }

    private static void mostra(MainActivity a, String estado) {
        System.out.println(estado + ": pH " + texto(a, R.id.displayPH) + " | mV " + texto(a, R.id.displaymV)
                + " | temperatura " + texto(a, R.id.displayTemp) + " ºC | Cal "
                + (a.findViewById(R.id.botaoCal).isEnabled() ? "habilitado" : "desabilitado"));
    }
}
