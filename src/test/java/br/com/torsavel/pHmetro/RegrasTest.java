/*
 * Each test checks one building block on its own, with no probe attached. The blocks are the CRC
 * over frames, the reading filter, the gauge's range, the order of Bluetooth steps, the carry
 * between spin digits, the digit editors for temperature and pH, and the mean and deviation.
 */
package br.com.torsavel.pHmetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** The rules that the jobs rest on: CRC, filter, gauge, Bluetooth steps, spin digits, statistics. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void crc16VerificaEZeraOQuadroInteiro() {
        Crc16 crc = new Crc16(Crc16.P_CRC);
        crc.add("123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals((short) 0x6F91, crc.result());

        byte[] quadro = {4, 3, 0, 0};
        crc.reset();
        crc.add(quadro, 2);
        quadro[2] = (byte) crc.result();
        quadro[3] = (byte) (crc.result() >> 8);
        crc.reset();
        crc.add(quadro);
        assertEquals(0, crc.result());
        // Changing one byte after the CRC was stored must give a nonzero result, so the frame
        // would be refused.
        quadro[1] = 4;
        crc.reset();
        crc.add(quadro);
        assertTrue(crc.result() != 0);
    }

    @Test
    public void filtroRecomecaNumSaltoEContaOProgresso() {
        Filtro f = new Filtro(5);
        f.input(7.0);
        f.input(7.4);
        f.input(7.2);
        // With a window of 5, three samples give 3/5 = 60%. The output 7.2 equals the mean of 7.0,
        // 7.4 and 7.2.
        assertEquals(60, f.progress());
        assertEquals(7.2, f.output(), 1e-9);

        // The jump from about 7.2 to 9.0 makes the filter start over. Only this sample counts, so
        // progress is 1/5 = 20% and the output is 9.0.
        f.input(9.0);
        assertEquals(20, f.progress());
        assertEquals(9.0, f.output(), 1e-9);
        for (int i = 0; i < 6; i++) {
            f.input(9.0);
        }
        // Seven samples in a window of 5 still report 100, so progress stops at full.
        assertEquals(100, f.progress());
    }

    @Test
    public void gaugeLimitaOValorAFaixa() {
        Gauge g = new Gauge(context);
        g.setValue(150);
        assertEquals(100, g.getValue());
        g.setValue(-3);
        assertEquals(0, g.getValue());
    }

    @Test
    public void bluetoothRecusaPassosForaDeOrdem() {
        Bluetooth bt = new Bluetooth();
        UUID ssp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // Before enable() nothing works: find and connect fail, and recv gives -1 rather than
        // blocking.
        assertFalse(bt.find("SGL001"));
        assertFalse(bt.connect(ssp));
        assertEquals(-1, bt.recv(new byte[4], 4, 1));

        assertTrue(bt.enable());
        // With no paired devices, and then with one paired device whose name was never set,
        // find("SGL001") must fail. Connect and send must still fail after that, since no device
        // was found.
        assertFalse(bt.find("SGL001"));
        // a paired device whose name is not known
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:66")));
        assertFalse(bt.find("SGL001"));
        assertFalse(bt.connect(ssp));
        assertFalse(bt.send(new byte[4]));
    }

    @Test
    public void bluetoothRecebeOQueChegaEntreAContagemEALeitura() throws Exception {
        // The socket comes from Pareamento.parear(), which pairs a device named SGL001. Its input
        // stream is then swapped for a fixed 6-byte one.
        BluetoothSocket socket = Pareamento.parear();
        // available() counts one byte while the whole frame is already there to read
        ReflectionHelpers.setField(shadowOf(socket), "inputStream", new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5, 6}) {
            @Override
            public synchronized int available() {
                return Math.min(1, super.available());
            }
        });
        Bluetooth bt = new Bluetooth();
        assertTrue(bt.enable());
        assertTrue(bt.find("SGL001"));
        assertTrue(bt.connect(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));

        byte[] quadro = new byte[6];
        // recv must keep reading until all 6 bytes arrive, even though available() reported only
        // 1.
        assertEquals(6, bt.recv(quadro, 6, 2));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, quadro);
    }

    @Test
    public void spinDigitVaiUmENaoPassaDosLimites() {
        SpinDigit unidade = new SpinDigit(context);
        SpinDigit dezena = new SpinDigit(context);
        // Linking the units digit to the tens digit makes 9 + 1 give 0 and carry 1 into the tens.
        // The decrement then borrows back, giving 9 and 0.
        unidade.next = dezena;
        unidade.setValue(9);
        unidade.increment();
        assertEquals(0, unidade.value);
        assertEquals(1, dezena.value);
        unidade.decrement();
        assertEquals(9, unidade.value);
        assertEquals(0, dezena.value);

        // The first pH digit runs from 0 to 14 and stops at both ends instead of wrapping.
        PHEdit ph = new PHEdit(context, null);
        ph.dg[0].setValue(14);
        ph.dg[0].increment();
        assertEquals(14, ph.dg[0].value);
        ph.dg[0].setValue(0);
        ph.dg[0].decrement();
        assertEquals(0, ph.dg[0].value);
    }

    @Test
    public void digitosDaTemperaturaEDoPH() {
        TempEdit t = new TempEdit(context, null);
        // For -12.5 the first digit shows the sign. Up on dg[3], the tenths digit, raises the
        // magnitude, so the value goes to -12.6.
        t.setValue(-12.5f);
        assertEquals("-", t.dg[0].textView.getText().toString());
        t.dg[3].buttonUp.performClick();
        assertEquals(-12.6f, t.value, 1e-4);

        // For 125.3 the first digit shows the hundreds. Down on the tenths digit gives 125.2.
        t.setValue(125.3f);
        assertEquals("1", t.dg[0].textView.getText().toString());
        t.dg[3].buttonDown.performClick();
        assertEquals(125.2f, t.value, 1e-4);

        PHEdit ph = new PHEdit(context, null);
        // The first pH digit carries the decimal point, as in "7.". dg[2] is the hundredths digit,
        // so up gives 7.26.
        ph.setValue(7.25f);
        assertEquals("7.", ph.dg[0].textView.getText().toString());
        ph.dg[2].buttonUp.performClick();
        assertEquals(7.26f, ph.value, 1e-4);
        // A negative pH is not taken: the first digit keeps its 7.
        ph.setValue(-1);
        assertEquals(7, ph.dg[0].value);
    }

    @Test
    public void estatisticaMediaEDesvio() {
        // With no samples the mean is 0.
        Estatistica e = new Estatistica();
        assertEquals(0.0, e.media(), 0);
        for (double v : new double[]{2, 4, 4, 4, 5, 5, 7, 9}) {
            e.amostra(v);
        }
        assertEquals(5.0, e.media(), 1e-9);
        // For these 8 values the mean is 40/8 = 5. The squared deviations sum to 32, and 32/8 = 4,
        // whose root is 2. That is the deviation over n, not n - 1.
        assertEquals(2.0, e.desvio(), 1e-9);
        assertEquals(8, e.amostras());
    }
}
