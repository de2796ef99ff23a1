// Stand-in for the pH probe SGL001, a Bluetooth device that is not here. It speaks the probe's
// framed protocol over a pair of streams (the host wires them to the app's Bluetooth socket):
// it answers STOP and SCAN with an ack, ID with the id frame and CALIB with the constants frame,
// and after SCAN streams a data frame every PERIODO ms, computed from its mV, until STOP.
package sgl001;

import br.com.torsavel.pHmetro.Crc16;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SondaSGL001 implements Runnable
{
	private static final int PERIODO = 200;

	private static final int DADOS = 0, SCAN = 1, STOP = 2, ID = 3, DESLIGA = 5, CALIB = 6;

	// Fixed readings of the converter: ref 1365 gives vdd = 4095 * 1200 / 1365 = 3600 mV, and
	// vzr 1024 an offset of 900 mV, so that mV down to -900 fit the unsigned anl.
	private static final int REF = 1365, VZR = 1024;
	private static final double VDD = 4095 * 1200.0 / REF;

	private final InputStream comandos;
	private final OutputStream respostas;
	private final byte[] id = new byte[12];
	private final double[] k = { 0.0, 177.48, -177.48 };
	private volatile double mV;
	private volatile boolean enviando = false;
	private final Thread thread = new Thread( this, "SGL001" );

	/**
	 * @param idHex the probe's id, 24 hex digits, as the app shows it
	 */
	public SondaSGL001( InputStream comandos, OutputStream respostas, String idHex, double mV )
	{
		this.comandos = comandos;
		this.respostas = respostas;
		this.mV = mV;
		for( int i = 0; i < 12; i++ )
		{
			id[i] = (byte) Integer.parseInt( idHex.substring( 2*i, 2*i + 2 ), 16 );
		}
		thread.setDaemon( true );
		thread.start();
	}

	public void setMv( double v )
	{
		mV = v;
	}

	public void desliga()
	{
		thread.interrupt();
	}

	@Override
	public void run()
	{
		long proximo = 0;
		try
		{
			while( !thread.isInterrupted() )
			{
				if( comandos.available() > 0 )
				{
					atende();
				}
				else if( enviando && System.currentTimeMillis() >= proximo )
				{
					envia( dados( mV ) );
					proximo = System.currentTimeMillis() + PERIODO;
				}
				else
				{
					Thread.sleep( 10 );
				}
			}
		}
		catch( IOException | InterruptedException e )
		{
			// the link is gone
		}
	}

	// Reads one frame [length, type, ..., crc] and answers it.
	private void atende() throws IOException
	{
		int n = comandos.read();
		byte[] quadro = new byte[n];
		quadro[0] = (byte) n;
		for( int i = 1; i < n; i++ )
		{
			quadro[i] = (byte) comandos.read();
		}
		Crc16 crc = new Crc16( Crc16.P_CRC );
		crc.add( quadro );
		if( n < 4 || crc.result() != 0 )
		{
			return;
		}
		switch( quadro[1] )
		{
			case SCAN:
				envia( comCrc( new byte[] { 4, SCAN, 0, 0 } ) );
				enviando = true;
				break;
			case STOP:
				enviando = false;
				envia( comCrc( new byte[] { 4, STOP, 0, 0 } ) );
				break;
			case ID:
				byte[] q = new byte[17];
				q[0] = 17;
				q[1] = ID;
				// the app reads bytes 14 down to 3
				for( int i = 0; i < 12; i++ )
				{
					q[14 - i] = id[i];
				}
				envia( comCrc( q ) );
				break;
			case CALIB:
				byte[] c = new byte[28];
				c[0] = 28;
				c[1] = CALIB;
				for( int j = 0; j < 3; j++ )
				{
					long bits = Double.doubleToRawLongBits( k[j] );
					for( int b = 0; b < 8; b++ )
					{
						c[2 + 8*j + b] = (byte) (bits >> (8*b));
					}
				}
				envia( comCrc( c ) );
				break;
			case DESLIGA:
				enviando = false;
				break;
			default:
				// KEEPALIVE has no answer
				break;
		}
	}

	/**
	 * The data frame for a reading of v mV: anl is chosen so that
	 * (anl * vdd / 4096) / 3.209 - vzr * vdd / 4096 gives v back, within one step of the converter.
	 */
	protected byte[] dados( double v )
	{
		int anl = (int) Math.round( (v + VZR * VDD / 4096) * 3.209 * 4096 / VDD );
		int[] campos = { anl, VZR, 0, REF };
		byte[] q = new byte[12];
		q[0] = 12;
		q[1] = DADOS;
		for( int i = 0; i < 4; i++ )
		{
			q[2 + 2*i] = (byte) campos[i];
			q[3 + 2*i] = (byte) (campos[i] >> 8);
		}
		return comCrc( q );
	}

	// Fills in the frame's last two bytes with the CRC of the bytes before them, low byte first.
	protected static byte[] comCrc( byte[] q )
	{
		Crc16 crc = new Crc16( Crc16.P_CRC );
		crc.add( q, q.length - 2 );
		q[q.length - 2] = (byte) crc.result();
		q[q.length - 1] = (byte) (crc.result() >> 8);
		return q;
	}

	private void envia( byte[] q ) throws IOException
	{
		respostas.write( q );
		respostas.flush();
	}
}
