package br.com.torsavel.pHmetro;

import android.app.ListFragment;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

/**
 * Leituras do ponto cujo id vem nos argumentos, em "id". O ItemCursorAdapter mostra a primeira
 * linha do cursor como cabeçalho e a última como rodapé, por isso as leituras vêm entre uma linha
 * vazia antes e outra depois.
 */
public class ItemFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The point id as text, bound to the ponto_id selection argument.
        String id = getArguments().getString("id");
        // Oldest reading first. The id orders readings that share the same created value.
        Cursor leituras = getActivity().getContentResolver().query(PHProvider.CONTENT_URI,
                DBOpenHelper.ALL_COLUMS, DBOpenHelper.PH_PONTO_ID + " = ?", new String[]{id},
                DBOpenHelper.PH_CREATED + " ASC, " + DBOpenHelper.PH_ID + " ASC");
        MatrixCursor header = new MatrixCursor(DBOpenHelper.ALL_COLUMS);
        // One all-null row with the readings' columns, so MergeCursor can join it ahead of them.
        // An empty point still gets header and footer.
        header.addRow(new Object[DBOpenHelper.ALL_COLUMS.length]);
        MatrixCursor footer = new MatrixCursor(DBOpenHelper.ALL_COLUMS);
        footer.addRow(new Object[DBOpenHelper.ALL_COLUMS.length]);

        setListAdapter(new ItemCursorAdapter(getActivity(),
                new MergeCursor(new Cursor[]{header, leituras, footer}), 0));
    }

    /**
     * Closing the MergeCursor closes the header, readings and footer cursors with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CursorAdapter) getListAdapter()).getCursor().close();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }
}
