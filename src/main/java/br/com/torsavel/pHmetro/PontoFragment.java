/*
 * Lists every row of the point table, sorted by name, using a cursor from the content resolver
 * that the list adapter holds until the fragment is destroyed. The host activity must implement
 * OnFragmentInteractionListener. It is captured on attach and cleared on detach. A tap passes the
 * tapped row's id to it as text.
 */
package br.com.torsavel.pHmetro;

import android.app.Activity;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lista dos pontos gravados, por nome; tocar num ponto entrega o seu id ao host.
 */
public class PontoFragment extends ListFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null selection asks for all points.
        Cursor cursor = getActivity().getContentResolver().query(PontoProvider.CONTENT_URI,
                DBOpenHelper.PONTO_ALL_COLUMS, null, null, DBOpenHelper.PONTO_NAME + " ASC");
        // Flags 0 registers no content observer, so rows added after this query do not appear
        // until the fragment is created again.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                cursor, new String[]{DBOpenHelper.PONTO_NAME}, new int[]{android.R.id.text1}, 0));
    }

    /**
     * Closes the cursor that the onCreate query opened and the adapter still holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CursorAdapter) getListAdapter()).getCursor().close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement the interface.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Skips clicks that arrive after onDetach has cleared the listener.
        if (mListener != null) {
            // For a CursorAdapter, the item id is the row's _id column, so the host receives the
            // point's database id.
            mListener.onPontoInteraction(String.valueOf(id));
        }
    }

    public interface OnFragmentInteractionListener {
        public void onPontoInteraction(String id);
    }
}
