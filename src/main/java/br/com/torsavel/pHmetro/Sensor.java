/*
 * Drives a pH sensor over Bluetooth on a background thread and reports readings through a
 * listener. The constructor starts the thread, and run() cycles through do_connect, do_scan and
 * do_disconnect. The public start() and stop() steer that cycle only by setting the shared command
 * value; start() also wakes the thread waiting in do_connect. Every exchange is a frame whose
 * first byte is its length and whose last two bytes are a CRC16, low byte first. Readings are
 * corrected with calibration points fetched at connect time, stored in the shared data Bundle and
 * delivered on the Handler of the thread that built the Sensor.
 */
package br.com.torsavel.pHmetro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Sensor implements Runnable
{
	public static final boolean DEVELOPMENT = false;
	
	// Evento
	public enum EVENT
	{
		CONECTOU,
		DESCONECTOU,
		ERRO,
		DADOS,
	};
	
	// Listener para os eventos do sensor
    public interface SensorListener
    {
    	/** Evento do sensor */
    	void eventoSensor( EVENT evento, Bundle data );
    };
    
	// --------------------------------------------------------------------------------
	// Tipos de mensagem
	private static final int MENSAGEM_DADOS = 0;
	private static final int MENSAGEM_SCAN = 1;
	private static final int MENSAGEM_STOP = 2;
	private static final int MENSAGEM_ID = 3;
	private static final int MENSAGEM_KEEPALIVE = 4;
	private static final int MENSAGEM_DESLIGA = 5;
	private static final int MENSAGEM_CALIB = 6;

	private final UUID SSP_UUID = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );
	private final String BT_DEVICE_NAME = "SGL001";

	private static final double MV_BASE_POR_PH = 59.16;

	// Comandos
	private static final int NONE = 0;
	private static final int START = 1;
	private static final int STOP = 2;
	private static final int PAUSE = 3;
	
	/**
	 * Set true by run once the handshake succeeds, and false when scanning stops or fails.
	 */
	public AtomicBoolean conectado = new AtomicBoolean( false );
	/**
	 * Only cleared, by recebe_dados after a good reading; nothing in this class sets it true.
	 */
	public AtomicBoolean calibrar = new AtomicBoolean( false );
	
	public AtomicBoolean pausa = new AtomicBoolean( false );
	
	/**
	 * Written by start, stop and pause, and polled by the sensor thread. do_connect resets it to
	 * NONE after taking START, so every connection needs a fresh start() call, including a
	 * reconnect after an error.
	 */
	private AtomicInteger command = new AtomicInteger( NONE );
	
	private Thread thread;
	private Handler handler;

	// Ganho
	public final double GANHO = 3.209;
	public double ganho = GANHO;
	
	// Constantes de calibração
	public double[] k_calibracao = new double[3];
	/**
	 * Slope and offset for readings above k_calibracao[0] (index 0) and at or below it (index 1).
	 * They start as slope 1 and offset 0, and recebe_cal recomputes them.
	 */
	private double[] coef_a = new double[2];
	private double[] coef_b = new double[2];

	// calcular crc
	private Crc16 _crc = new Crc16( Crc16.P_CRC );

	// Bluetooth
	private Bluetooth bluetooth = new Bluetooth();
		
	// Id do pHmetro
	public String id;
	
	// Ultimo dado recebido
	private Bundle data = new Bundle();
	
	// Disparar o evento de dados recebidos
	private SensorListener listener = null;
	
	/**
	 * The Bundle handed over is the same data object that recebe_dados keeps overwriting, so a
	 * listener sees the values current when the post runs, not when it was queued.
	 */
	private void envia_evento( final EVENT e )
	{
		if( listener != null )
		{
			handler.post(new Runnable() {                                     
		        @Override
		        public void run() {
					// the screen may have let go of the sensor since the post
					if( listener != null )
					{
						listener.eventoSensor( e, data );
					}
		        }
		    });
		}
	}
    
	// Construtor, inicia uma thread para enviar sempre os comandos
	public Sensor()
	{
		data.putDouble("mV", 0.0);
		data.putDouble("temp", 0.0);
		
		listener = null;
		
		coef_a[0] = 1.0;
		coef_a[1] = 1.0;
		
		coef_b[0] = 0.0;
		coef_b[1] = 0.0;
		
		k_calibracao[0] = 0.0;
		k_calibracao[1] = 177.48;
		k_calibracao[2] = -177.48;

		id = "";
		
		// A Handler built with no Looper binds to the constructing thread's Looper, so listeners
		// run there and not on the sensor thread.
		handler = new Handler();
		
		thread = new Thread( this );
		thread.start();
	}

	// Thread do sensor
	@Override
	public void run()
	{
		Looper.prepare();
		
		int res;
		
		// A result of NONE (0) means the thread was interrupted and ends it. A negative result
		// closes the link, reports ERRO and goes back to waiting for START.
		while( thread.isInterrupted() == false )
		{
			res = do_connect();
			
			if( res == Sensor.NONE )
			{
				break;
			}
			else if( res < Sensor.NONE )
			{
				do_disconnect();
				envia_evento( EVENT.ERRO );
				continue;
			}
			
			conectado.set( true );
			
			envia_evento( EVENT.CONECTOU );
			
			res = do_scan();
			
			if( res == Sensor.NONE )
			{
				break;
			}
			else if( res < 0 )	// sempre (res == -2)
			{
				conectado.set( false );
				do_disconnect();
				envia_evento( EVENT.ERRO );
				continue;
			}
			
			// A failed Bluetooth disconnect ends the thread instead of looping back.
			if( do_disconnect() == false )
			{
				break;
			}
			
			conectado.set( false );
			
			envia_evento( EVENT.DESCONECTOU );
		}
	}
	
	// Tenta conectar
	private int do_connect()
	{
		// Returns 1 after the handshake STOP, ID, CALIB, SCAN succeeds in that order, and 0 on
		// interrupt. Returns -1 to -3 when enabling, finding or connecting fails, -4 when a send
		// fails, and -5 when a step gets no valid reply.
		int i;
		
		// aguarda o comando de START
		while( command.get() != START )
		{
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
			
			synchronized(thread)
			{
				try
				{
					// Checked again under the lock that start() takes to notify, so that a START
					// set after the loop's check is not missed.
					if( command.get() != START )
					{
						thread.wait();
					}
				} catch (InterruptedException e) {
					return Sensor.NONE;
				}
			}
		}
		
		command.set( Sensor.NONE );
		
		// Habilita o Bluetooth
		if( bluetooth.enable() == false )
		{
			return -1;
		}
		
		// Procura o sensor
		if( bluetooth.find( BT_DEVICE_NAME ) == false )
		{
			return -2;
		}
		
		// Conecta
		if( bluetooth.connect( SSP_UUID ) == false )
		{
			return -3;
		}
		
		// Desconecta primeiro
		for( i = 0; i < 5; i++ )
		{
			if( envia_mensagem( MENSAGEM_STOP ) == false )
			{
				return -4;
			}
			
			if( recebe_ack() == true )
			{
				break;
			}
			
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
		}

		// Each step has five tries; i reaches 5 only when all of them failed.
		if( i == 5 )
		{
			return -5;
		}
		
		// Envia a mensagem de DADOS DE IDENTIFICAÇÃO
		for( i = 0; i < 5; i++ )
		{
			if( envia_mensagem( MENSAGEM_ID ) == false )
			{
				return -4;
			}
			
			if( recebe_id() == true )
			{
				break;
			}
			
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
		}
		
		if( i == 5 )
		{
			return -5;
		}

		// Envia a mensagem de CALIBRACAO
		for( i = 0; i < 5; i++ )
		{
			if( envia_mensagem( MENSAGEM_CALIB ) == false )
			{
				return -4;
			}
			
			if( recebe_cal() == true )
			{
				break;
			}
			
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
		}
		
		if( i == 5 )
		{
			return -5;
		}
		
		// Envia a mensagem de INICIO
		for( i = 0; i < 5; i++ )
		{
			if( envia_mensagem( MENSAGEM_SCAN ) == false )
			{
				return -4;
			}
			
			if( recebe_ack() == true )
			{
				break;
			}
			
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
		}
		
		if( i == 5 )
		{
			return -5;
		}
		
		return 1;
	}

	// Faz a leitura dos dados
	private int do_scan()
	{
		// Counts good readings, so a KEEPALIVE goes out after every tenth.
		int t = 0;
		
		while( command.get() != STOP )
		{
			if( thread.isInterrupted() )
			{
				return Sensor.NONE;
			}
			
			int i;
			// Three tries per reading, with a purge after each failure; three failures in a row
			// return -2.
			for( i = 0; i < 3; i++ )
			{
				if( recebe_dados() == true )
				{
					break;
				}
				
				if( thread.isInterrupted() )
				{
					return Sensor.NONE;
				}
				
				bluetooth.purge();
			}
			
			if( i == 3 )
			{
				return -2;
			}
			
			t += 1;

			if( t == 10 )
			{
				t = 0;
				
				envia_mensagem( MENSAGEM_KEEPALIVE );
			}
			
			envia_evento( EVENT.DADOS );
		}
		
		// STOP is left in command, and do_connect then waits, since STOP is not START.
		return 1;
	}
	
	// Desconecta
	private boolean do_disconnect()
	{
		// Desconecta
		for( int i = 0; i < 3; i++ )
		{
			// Envia a mensagem de STOP
			if( envia_mensagem( MENSAGEM_STOP ) == false )
			{
				break;
			}
			
			if( recebe_ack() == true )
			{
				break;
			}
		}
		
		// Sent whether or not any STOP was acknowledged.
		envia_mensagem( MENSAGEM_DESLIGA );
		
		bluetooth.sleep( 1000 );
		
		if( bluetooth.disconnect() == false )
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Frame: length 4, the message id, then the CRC16 of those two bytes, low byte first.
	 */
	private boolean envia_mensagem( int id )
	{
		byte[] mens = new byte[4];
		
		mens[0] = 4;
		mens[1] = (byte) id;
		
		Crc16 crc = new Crc16( Crc16.P_CRC );
		crc.add( mens, 2 );
		
		mens[2] = (byte) (crc.result()&0xFF);
		mens[3] = (byte) ((crc.result()>>8)&0xFF);

		bluetooth.purge();
		
		return bluetooth.send( mens );
	}
	
	/**
	 * Frame: length 12, MENSAGEM_CALIB, the raw IEEE-754 bits of k little-endian in bytes 2 to 9,
	 * then the CRC16 of bytes 0 to 9.
	 */
	private boolean envia_calibracao( double k )
	{
		byte[] mens = new byte[12];
		
		mens[0] = 12;
		mens[1] = MENSAGEM_CALIB;
		
		long bits = Double.doubleToRawLongBits( k );
		
		mens[2] = (byte) (bits & 0xFF);
		mens[3] = (byte) ((bits>>8)&0xFF);
		mens[4] = (byte) ((bits>>16)&0xFF);
		mens[5] = (byte) ((bits>>24)&0xFF);
		mens[6] = (byte) ((bits>>32)&0xFF);
		mens[7] = (byte) ((bits>>40)&0xFF);
		mens[8] = (byte) ((bits>>48)&0xFF);
		mens[9] = (byte) ((bits>>56)&0xFF);
		
		Crc16 crc = new Crc16( Crc16.P_CRC );
		crc.add( mens, 10 );
		
		mens[10] = (byte) (crc.result()&0xFF);
		mens[11] = (byte) ((crc.result()>>8)&0xFF);

		bluetooth.purge();
		
		return bluetooth.send( mens );
	}
	
	// recebe a confirmação de recebimento da mensagem
	private boolean recebe_ack()
	{
		boolean ok = false;
		byte[] res = new byte[4];
		
		int n = bluetooth.recv( res, 4, 20 );
		
		if( n == 4 )
		{
			// Accepts only a full frame with length byte 4 whose CRC over all four bytes, checksum
			// included, is zero; byte 1 is not compared.
			if( res[0] == 4 )
			{
				Crc16 crc = new Crc16( Crc16.P_CRC );
				crc.add( res );
				
				if( crc.result() == 0 )
				{
					ok = true;
				}
			}
		}
		
		return ok;
	}
	
	// Recebe o dado do SENSOR
	private boolean recebe_dados()
	{
		boolean ok = false;

		byte[] res = new byte[12];
		
		int n = bluetooth.recv( res, 12, 100 );

		if( n == 12 )
		{
			if( res[0] == 12 )
			{
				if( res[1] == MENSAGEM_DADOS )
				{
					// The shared _crc carries state between calls, so it is reset before each
					// frame.
					_crc.reset();
					
					_crc.add( res );
					
					if( _crc.result() == 0 )
					{
						// Each value is a 16-bit little-endian pair: bytes 0x00, 0x08 give 0 +
						// 8*256 = 2048.
						int anl = (res[2]&0xFF) + (res[3]&0xFF)*256;
						int vzr = (res[4]&0xFF) + (res[5]&0xFF)*256;
						int tmp = (res[6]&0xFF) + (res[7]&0xFF)*256;
						int ref = (res[8]&0xFF) + (res[9]&0xFF)*256;

						double vdd = 3600.0;
						
						if( ref != 0 )
						{
							// ref is the raw count of the 1200 mV reference, so supply voltage
							// follows from it; ref 1365 gives about 3600 mV, the same as the
							// default.
							vdd = ((4095 * 1200.0 ) / ref);
						}
						
						// With vdd 3600, a count of 2048 gives 2048*3600/4096 = 1800.
						double vanl = (anl * vdd) / 4096.0;
						double vz   = (vzr * vdd) / 4096.0;
						double vtmp = (tmp * vdd) / 4096.0;
						
						// Divides out the amplifier gain GANHO; the ganho field is not read here.
						vanl = (vanl / GANHO) - vz;

						// With the default coefficients both branches leave vanl unchanged.
						if( vanl > k_calibracao[0] )
						{
							vanl = coef_a[0]*vanl + coef_b[0];
						}
						else
						{
							vanl = coef_a[1]*vanl + coef_b[1];
						}
						
						// Example: a vtmp of 1.43 gives (1.43 - 1.43)/4.3 + 25 = 25.
						vtmp = 1.43 - vtmp;
						vtmp /= 4.3;
						vtmp += 25;
						
						data.putDouble( "mV", vanl );
						data.putDouble( "temp", vtmp );
						
						if( calibrar.get() == true )
						{
							calibrar.set( false );
						}
					
						ok = true;
					}
					
				}
			}
		}
		
		return ok;
	}
	
	private boolean recebe_cal()
	{
		boolean ok = false;

		byte[] res = new byte[28];
		
		// Frame: length 28, MENSAGEM_CALIB, three little-endian doubles in bytes 2-9, 10-17 and
		// 18-25, and the CRC in bytes 26 and 27.
		int n = bluetooth.recv( res, 28, 60 );
		
		if( n == 28 )
		{
			if( res[0] == 28 )
			{
				if( res[1] == MENSAGEM_CALIB )
				{
					Crc16 crc = new Crc16( Crc16.P_CRC );
					crc.add( res );
					
					if( crc.result() == 0 )
					{
						long bits = 0;
						
						bits += res[2] & 0xFFL;
						bits += (res[3] & 0xFFL) << 8;
						bits += (res[4] & 0xFFL) << 16;
						bits += (res[5] & 0xFFL) << 24;
						bits += (res[6] & 0xFFL) << 32;
						bits += (res[7] & 0xFFL) << 40;
						bits += (res[8] & 0xFFL) << 48;
						bits += (res[9] & 0xFFL) << 56;
						
						double valor = Double.longBitsToDouble(bits);
						// A zero field keeps the earlier point in place.
						if( valor != 0.0 )
						{
							k_calibracao[0] = valor;
						}
						
						bits = 0;
						
						bits += res[10] & 0xFFL;
						bits += (res[11] & 0xFFL) << 8;
						bits += (res[12] & 0xFFL) << 16;
						bits += (res[13] & 0xFFL) << 24;
						bits += (res[14] & 0xFFL) << 32;
						bits += (res[15] & 0xFFL) << 40;
						bits += (res[16] & 0xFFL) << 48;
						bits += (res[17] & 0xFFL) << 56;
						
						valor = Double.longBitsToDouble(bits);
						if( valor != 0.0 )
						{
							k_calibracao[1] = valor;
						}
						
						bits = 0;
						
						bits += res[18] & 0xFFL;
						bits += (res[19] & 0xFFL) << 8;
						bits += (res[20] & 0xFFL) << 16;
						bits += (res[21] & 0xFFL) << 24;
						bits += (res[22] & 0xFFL) << 32;
						bits += (res[23] & 0xFFL) << 40;
						bits += (res[24] & 0xFFL) << 48;
						bits += (res[25] & 0xFFL) << 56;
						
						valor = Double.longBitsToDouble(bits);
						if( valor != 0.0 )
						{
							k_calibracao[2] = valor;
						}
						
						// Maps k_calibracao[0] to 0 and k_calibracao[1] to 177.48; the defaults 0
						// and 177.48 give slope 1 and offset 0.
						coef_a[0] = 177.48/(k_calibracao[1] - k_calibracao[0]);
						coef_b[0] = coef_a[0]*(-k_calibracao[0]);
						
						// Maps k_calibracao[0] to 0 and k_calibracao[2] to -177.48, because the
						// slope times (k2 - k0) is -177.48.
						coef_a[1] = 177.48/(k_calibracao[0] - k_calibracao[2]);
						coef_b[1] = coef_a[1]*(-k_calibracao[0]);
						
						ok = true;
					}
				}
			}
		}
		
		return ok;
	}
	
	private boolean recebe_id()
	{
		boolean ok = false;
		byte[] res = new byte[17];
		
		int n = bluetooth.recv( res, 17, 60 );
		
		if( n == 17 )
		{
			if( res[0] == 17 )
			{
				if( res[1] == MENSAGEM_ID )
				{
					Crc16 crc = new Crc16( Crc16.P_CRC );
					crc.add( res );
					
					if( crc.result() == 0 )
					{
						id = "";
						
						// Bytes 14 down to 3 become two lowercase hex digits each, last byte
						// first, giving 24 characters; the padding turns byte 0x0A into "0a".
						for( int i = 14; i > 2; --i )
						{
							if( (res[i]&0xFF) < 0x10 )
							{
								id += "0";
							}
							id += Integer.toHexString( res[i] & 0xFF );
						}
						
						ok = true;
					}
				}
			}
		}
		
		return ok;
	}
	
	// start sensor
	public void start()
	{
		// command is set before notifying under the lock that do_connect checks and waits on, so
		// the woken thread sees START.
		command.set( START );
		synchronized(thread)
		{
			thread.notify();
		}
	}
	
	// stop sensor
	public void stop()
	{
		// do_scan sees STOP at its next loop check; the notify happens only while pausa is true.
		command.set( STOP );
		
		if( pausa.get() == true )
		{
			synchronized(thread)
			{
				thread.notify();
			}
		}
	}
	
	// pause sensor
	public void pause()
	{
		command.set( PAUSE );
	}
	
	// seta o listener
	public void setListener( SensorListener l )
	{
		listener = l;
	}
	
	// Removes l only if it is still the listener: the screen that replaces another is resumed
	// before the old one is paused, and has set its own listener by then.
	public void removeListener( SensorListener l )
	{
		if( listener == l )
		{
			listener = null;
		}
	}
	
}
