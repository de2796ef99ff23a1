package br.com.torsavel.pHmetro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps one paired device and one RFCOMM socket; the adapter, the device and then the socket must
 * be set up in that order, because find and connect refuse to run until the earlier step has
 * succeeded.
 */
public class Bluetooth {
	
	private BluetoothAdapter btAdapter;
	private BluetoothDevice btDevice;
	private BluetoothSocket btSocket;
	
	public Bluetooth() {		
		btAdapter = null;
		btDevice = null;
		btSocket = null;
	}
	
	/**
	 * Faz uma pausa.
	 * 
	 * @param tempo Tempo de pausa em milissegundos
	 * @return Sucesso/fracasso
	 */
	public boolean sleep(long tempo) {
		// An interrupt that is already pending makes this return false without sleeping, so the
		// retry loops that call it give up at once.
		if (Thread.currentThread().isInterrupted()) {
			return false;
		}
    	try {
    		Thread.sleep(tempo);
    		return true;
    	}
    	catch (InterruptedException e) {
    		return false;
    	}
	}
	
	/**
	 * Habilita o adaptador Bluetooth.
	 * 
	 * Tenta ligar o adaptador por 5 segundos, antes de desistir de fato.
	 * 
	 * @return Sucesso/fracasso.
	 */
	public boolean enable() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (btAdapter != null) {
			if (!btAdapter.isEnabled()) {
				// enable() only asks the adapter to turn on, so the loop polls once a second, up
				// to 5 times, before reporting failure.
				btAdapter.enable();
				for (int i = 0; i < 5; i++) {
					if (sleep(1000)) {
						if (btAdapter.isEnabled()) {
							return true;
						}
					}
					else {
						return false;
					}
				}
				return (false);
			}
			return true;
		}
		return false;			
	}

	/**
	 * Acha um BluetoothDevice dado o nome do dispositivo
	 * @param device_name Nome do dispositivo
	 * @return Sucesso/fracasso
	 */
    public boolean find(String device_name) {
    	if ((btAdapter == null) || !btAdapter.isEnabled()) {
    		return false;
    	}
    	
    	// Once a device has been found it is kept, and later calls ignore device_name, even if it
    	// differs.
    	if (btDevice != null) {
    		return true;
    	}
    		
    	Set<BluetoothDevice> devs = btAdapter.getBondedDevices();
    	
    	if (devs.size() == 0) {
    		return false;
    	}
    	
    	for (BluetoothDevice dev : devs) {
    		// getName() can return null on Android, so it is the argument here.
    		if (device_name.equalsIgnoreCase(dev.getName())) {
    			btDevice = dev;
    			return true;
    		}
    	}
    	return false;
    }
    		
	/**
	 * Conecta ao dispositivo utilizando um determinado UUID.
	 * 
	 * Tenta conectar por 5 segundos, antes de desistir de fato.
	 * 
	 * @param id UUID do dipositivo.
	 * @return Sucesso/fracasso
	 */
    public boolean connect(UUID id) {
    	
    	if ((btAdapter == null) || !btAdapter.isEnabled() || (btDevice == null)) {
    		return (false);
    	}
    	
    	//se já está conectado, retorna verdadeiro
    	if (btSocket != null) {
    		return true;
    	}
    	
		//Tenta até 5 segundos para criar o socket
    	for (int i = 0; i < 5; i++) {
   			try {
    			// Each IOException is followed by a one-second sleep, so socket creation is tried
    			// at most 5 times, for about 5 seconds in all.
    			btSocket = btDevice.createRfcommSocketToServiceRecord(id);
    			break;
    		}
    		catch (IOException e) {
    			btSocket = null;
    			// i never reaches 5 inside the loop, so this check is always true.
    			if (i != 5) {
    				if (!sleep(1000)) {
    					return false;
    				}
    			}
    		}
    	}
    	
    	if (btSocket == null) {
    		return false;
    	}
    	
    	//Tenta até 5 segundos para fazer a conexão
    	for (int i = 0; i < 5; i++) {
    		try {
    			btSocket.connect();
    			return true;
    		}
    		catch (IOException e) {
    			if (i != 5) {
    				if (!sleep(1000)) {
    					break;
    				}
    			}
    		}
    	}
    	// After all 5 connect attempts fail, or a sleep is interrupted, the socket is dropped so
    	// that a later connect starts again.
    	btSocket = null;
  		return false;
    }
    
	/**
	 * Desconecta o dispositivo Bluetooth.
	 * 
	 * Tenta desconectar por 5 segundos, antes de desistir de fato.
	 * 
	 * @return Sucesso/fracasso
	 */
    public boolean disconnect() {
    	if ((btAdapter == null) || !btAdapter.isEnabled() || (btDevice == null)) {
    		return(false);
    	}
    	
    	if (btSocket == null) {
    		return true;
    	}
		//Tenta até 5 segundos para fechar a conexão
    	for (int i = 0; i < 5; i++) {
    		try {
    			btSocket.close();
    			btSocket = null;
    			return true;
    		}
    		catch (IOException e) {
    			if (i != 5) {
    				if (!sleep(1000)) {
    					break;
    				}
    			}
    		}
    	}
    	// The socket is cleared even when close keeps failing, so later calls see this object as
    	// disconnected.
    	btSocket = null;
   		return false;
    }
    
    /**
     * Envia dados através do dispositivo Bluetooth.
     * 
     * @param buffer Buffer dos dados a serem enviados.
     * @return Sucesso/fracasso
     */
    public boolean send(byte[] buffer) {
    	if ((btDevice == null) || (btSocket == null)) {
    		return false;
    	}

		try {
			OutputStream out = btSocket.getOutputStream();
			out.write(buffer);
		}
		catch (IOException e) {
			return false;
		}
    	return true;
    }
    
    /**
     * Recebe dados através do dispositivo Bluetooth.
     * 
     * Utiliza o timeout em conjunto com a função sleep, garantindo que ele retorne mesmo
     * com um determinado número de bytes mesmo que todos os dados não tenham sido recebidos.
     * 
     * @param buffer Buffer no qual os dados serão colocados
     * @param size Tamanho dos dados recebidos
     * @param timeout Tempo de timeout
     * @return Quantindade de dados recebidos.
     */
    public int recv(byte[] buffer, int size, int timeout) {
    	if (btSocket == null) {
    		return -1;
    	}
    	
    	try {
    		InputStream in = btSocket.getInputStream();
    		int total_read = 0;
    		
    		// timeout counts 50 ms polls, not milliseconds; for example, timeout 20 waits about 1
    		// second of idle time in total.
    		while ((timeout >= 0) && (size > 0)) {
    			int n = in.available();
    			if (n == 0) {
    				if (!sleep(50)) {
    					return -1;
    				}
    				timeout--;
    				continue;
    			}
    			if (n > size) {
    				n = size;
    			}
    			// Reads at most the n bytes counted, and counts what read() returns.
    			n = in.read(buffer, total_read, n);
    			size -= n;
    			total_read += n;
    		}
    		return total_read;
    	}
    	catch (IOException e) {
    		return -1;
    	}
    }
    
    /**
     * Limpa o buffer do dispositivo
     */
    public void purge() {
    	if (btSocket == null) {
    		return;
    	} 	
    	try {
    		InputStream in = btSocket.getInputStream();
    		// Discards only the bytes already buffered; bytes still arriving afterwards stay in
    		// the stream.
    		in.skip(in.available());
    	}
    	catch (IOException e) {
    		return;
    	}
    }
}
