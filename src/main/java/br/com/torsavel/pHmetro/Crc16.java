/*
 * Computes a 16-bit CRC byte by byte in reflected form. Each byte is XORed into the low bits and
 * shifted out to the right, and the polynomial is XORed in whenever a 1 bit falls off.
 */
package br.com.torsavel.pHmetro;

public class Crc16
{
    public static final short P_CCITT    = 0x1021;  /* 0001 0000 0010 0001  (0, 5, 12)        */
    public static final short P_CRC      = (short)0x8408;  /* 1000 0100 0000 1000  (3, 10, 15)       */
    public static final short P_CRC16    = (short)0x8005;  /* 1000 0000 0000 0101  (0, 2, 15)        */
    public static final short P_DNP      = 0x3D65 ; /* 0011 1101 0110 0101  (0,2,5,6,8,10,11,12,13)   */
    public static final short P_MODBUS   = (short)0xA001;  /* 1010 0000 0000 0001  (0,13,15)         */
	
	private int poly, crc;
	
	public Crc16(int P) {
		poly = P;
		crc = 0xffff;
	}
	
	/**
	 * Restores the 0xFFFF start value. result() applies no final XOR.
	 */
	public void reset() {
		crc = 0xffff;
	}
	
	public void add(byte data){
		int c;
		
		// Masking with 0xff keeps a negative byte such as -1 from sign-extending before the XOR.
		crc = ((crc & 0xffff)) ^ ((short) data & 0xff);
		
		for (int i = 0;  i < 8;  i++) {
			c = ((crc & 1) !=0) ? 1 : 0;
			crc = (crc & 0xffff) >>> 1;
			
			if (c != 0) {
				crc ^= (poly & 0xffff);
			}
		}
	}
			
	public void add(byte[] data) {
		for (byte d : data) {
			add(d);
		}
	}
	
	public void add(byte[] data, int size) {
		for (int i = 0; i < size; i++) {
			add(data[i]);
		}
	}
	
	public short result() {
		return((short)(crc & 0xffff));
	}
}
