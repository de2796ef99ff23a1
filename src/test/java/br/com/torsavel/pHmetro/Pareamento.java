package br.com.torsavel.pHmetro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import sgl001.SondaSGL001;

/** The host's part: pairs the probe stand-in SGL001 and wires it to the app's Bluetooth socket. */
final class Pareamento {
    /**
     * 24 hex digits for the 12 id bytes, which SondaSGL001 parses two digits at a time. A shorter
     * string throws in its constructor.
     */
    static final String ID = "53474c3030310a0b0c0d0e0f";

    /** Pairs the device SGL001 and gives the socket that the app's Bluetooth class will open. */
    static BluetoothSocket parear() throws Exception {
        // Granted before any Bluetooth call, since the app's calls on newer Android levels check
        // BLUETOOTH_CONNECT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The app finds the probe by this name among bonded devices. RegrasTest shows that a
        // bonded device with no name is not found.
        shadowOf(dev).setName("SGL001");
        shadowOf(dev).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
        // The Serial Port Profile UUID, the same one the tests pass to Bluetooth.connect.
        return dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Pairs the probe stand-in, reading mV, on the app's socket. */
    static SondaSGL001 sonda(double mV) throws Exception {
        BluetoothSocket socket = parear();
        // The app's writes arrive on the output sink as the probe's commands. Whatever the probe
        // writes to the feeder is what the app reads.
        return new SondaSGL001(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), ID, mV);
    }

    static String texto(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Launches MainActivity and turns the probe on, until the first reading shows. */
    static MainActivity ligada() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.botaoOnOff).performClick();
        // displaymV holds whole numbers only once a reading has arrived.
        espera(() -> texto(a, R.id.displaymV).matches("-?\\d+"));
        return a;
    }

    /** Runs the main looper until the condition holds, as the app's events arrive through it. */
    static void espera(BooleanSupplier condicao) throws InterruptedException {
        // 600 rounds with a 25 ms sleep each give about 15 s before the test fails.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("tempo esgotado");
    }
}
