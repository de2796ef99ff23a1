/*
 * Serves one SQLite table as a content provider by handing each query, insert, update and delete
 * straight to a DBOpenHelper database. The protected constructor fixes the table and the base URI
 * that insert reports, so a subclass reuses every method on another table; the public constructor
 * picks the point table. The Uri argument of each method is ignored, so every URI routed to an
 * instance reaches the same table.
 */
package br.com.torsavel.pHmetro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Pontos de medição, sobre a tabela ponto do DBOpenHelper; PHProvider faz o mesmo sobre as
 * leituras.
 */
public class PontoProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://br.com.torsavel.pHmetro.ponto/" +
													DBOpenHelper.TABLE_PONTO);

	private final String tabela;
	private final Uri uri;
	/**
	 * Set in onCreate. Every data method depends on it being set.
	 */
	private DBOpenHelper dbHelper;

	public PontoProvider() {
		this(DBOpenHelper.TABLE_PONTO, CONTENT_URI);
	}

	protected PontoProvider(String tabela, Uri uri) {
		this.tabela = tabela;
		this.uri = uri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		// No grouping or having clause. Projection, selection and sort order pass through
		// unchanged.
		return dbHelper.getReadableDatabase().query(tabela, projection, selection, selectionArgs,
													null, null, sortOrder);
	}

	/**
	 * A URI devolvida termina no id da nova linha, que o MainActivity lê.
	 */
	@Override
	public Uri insert(Uri u, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so the returned URI
		// then ends in -1.
		long id = dbHelper.getWritableDatabase().insert(tabela, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri u, String selection, String[] selectionArgs) {
		// A null selection deletes every row of the table.
		return dbHelper.getWritableDatabase().delete(tabela, selection, selectionArgs);
	}

	@Override
	public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(tabela, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri u) {
		// No MIME type is reported for any URI.
		return null;
	}
}
