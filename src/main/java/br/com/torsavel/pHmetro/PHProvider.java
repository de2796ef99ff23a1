package br.com.torsavel.pHmetro;

import android.net.Uri;

/**
 * Leituras de pH, mV e temperatura, sobre a tabela ph_values do DBOpenHelper.
 */
public class PHProvider extends PontoProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://br.com.torsavel.pHmetro.ph/" +
													DBOpenHelper.TABLE_PH);

	/**
	 * Every operation of PontoProvider, run on TABLE_PH under its own URI.
	 */
	public PHProvider() {
		super(DBOpenHelper.TABLE_PH, CONTENT_URI);
	}
}
