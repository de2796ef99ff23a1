/*
 * Adapts a cursor of pH readings to a list that shows three layouts chosen by row position: the
 * first row is a header, the last row is a footer, and the rows in between are readings. The
 * header shows the point name and the date range, read from static fields of MainActivity. The
 * footer recomputes the mean, the deviation and the count over the rows between header and footer
 * each time it is bound. getItemViewType and newView use the same position rule, so that recycled
 * views always match their layout.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Adapter de cursor para a lista de medidas de pH, com header e footer
 */
public class ItemCursorAdapter extends CursorAdapter {
	/**
	 * Constante para header
	 */
	private static final int VIEW_TYPE_GROUP_START = 0;
	/**
	 * Constante para conteudo
	 */
	private static final int VIEW_TYPE_GROUP_CONT = 1;
	/**
	 * Constante para footer
	 */
	private static final int VIEW_TYPE_GROUP_END = 2;
	/**
	 * Quantidade de variantes 
	 */
	private static final int VIEW_TYPE_COUNT = 3;
	
	/**
	 * Estatistica da secao atual
	 */
	private Estatistica _estatistica;

	public ItemCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	/**
	 * Retorna a quantidade de tipos de view
	 */
    @Override 
    public int getViewTypeCount() {
        // getItemViewType below returns only 0, 1 or 2, which stays within this count as the list
        // view requires.
        return VIEW_TYPE_COUNT; 
    }
    
    /**
     * Define o tipo do item
     */
    @Override 
    public int getItemViewType(int position) {
        int type;
        // For a cursor of five rows, position 0 is the header, position 4 the footer, and
        // positions 1 to 3 are items. With a single row, the first test wins and that row is a
        // header.
        if(position == 0) 
            type = VIEW_TYPE_GROUP_START; 
        else if (position == (getCursor().getCount()-1))
        	// last position is group end
        	type = VIEW_TYPE_GROUP_END;
        else {
            Cursor c = getCursor();
            // Moving the cursor here has no effect on the chosen type, but it does change the
            // shared cursor's position.
            c.moveToPosition(position);
            type = VIEW_TYPE_GROUP_CONT;
        }
        
        return type; 
    } 
    
    /**
     * {@inheritDoc}
     */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.d("ItemCursorAdapter", "newView");
		View viewItem;

		// CursorAdapter moves the cursor to the row being created before it calls newView, so
		// getPosition gives that row's list position.
		int position = cursor.getPosition();
		int nViewType;
		
		if (position == 0) 
	            nViewType = VIEW_TYPE_GROUP_START; 
		else if (position == (getCursor().getCount()-1))
		    	// last position is group end
		    nViewType = VIEW_TYPE_GROUP_END;
		else {
		    nViewType = VIEW_TYPE_GROUP_CONT;
		    }			
		if (nViewType == VIEW_TYPE_GROUP_START)
		    viewItem = LayoutInflater.from(context).inflate(R.layout.ph_list_header, parent, false);
		else if (nViewType == VIEW_TYPE_GROUP_END)
		    viewItem = LayoutInflater.from(context).inflate(R.layout.ph_list_footer, parent, false);
		else 
			viewItem = LayoutInflater.from(context).inflate(R.layout.ph_list_item, parent, false);
		
		return viewItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.d("ItemCursorAdapter", "bindView");
		
		String phText;
		String mvText;
		String timeText;
		String tempText;
		String nome;
		int amostra;
		
		// testa se nao chegamos no fim do cursor
		if (cursor.isAfterLast()) {
			phText = "";
			mvText  = "";
			timeText = "";
			tempText = "";
		} else {
			phText = cursor.getString(cursor.getColumnIndex("ph"));
			mvText = cursor.getString(cursor.getColumnIndex("mv"));
			timeText = cursor.getString(cursor.getColumnIndex("phCreated"));
			tempText = cursor.getString(cursor.getColumnIndex("phTemp"));
		}
		
		// Every header shows the same name, taken from a static field of MainActivity instead of
		// from the cursor.
		nome = MainActivity.pontoName;

		// The presence of listheader tells header and footer layouts apart from item layouts;
		// cursor.isLast then tells the footer apart from the header.
		TextView headerTextView = (TextView) view.findViewById(R.id.listheader);
		TextView tView1 = (TextView) view.findViewById(R.id.textView1);
		TextView tView2 = (TextView) view.findViewById(R.id.textView2);
		TextView tView3 = (TextView) view.findViewById(R.id.textView3);
		TextView tView4 = (TextView) view.findViewById(R.id.textView4);
				
		if (headerTextView != null) {
			// header / footer
			if (cursor.isLast()) {
				// footer
				amostra = cursor.getCount()-2;
				// The readings are counted here from the cursor, since scrolling binds items again,
				// or binds the footer before the header and items.
				_estatistica = new Estatistica();
				// Only the rows between header and footer are counted: with 7 rows, amostra is 5,
				// and rows 1 to 5 are sampled.
				for (int i = 1; i <= amostra; i++) {
					cursor.moveToPosition(i);
					_estatistica.amostra(cursor.getDouble(cursor.getColumnIndex("ph")));
				}
				// The loop moves the cursor away from the footer row, so this step puts it back
				// where the adapter left it.
				cursor.moveToLast();
				String texto = context.getString(R.string.point_math_section) + "\n";
				texto = texto + context.getString(R.string.point_math_average);
				// String.format without a locale uses the device's default, so the decimal
				// separator may be a comma.
				texto = texto + String.format(" %.2f", _estatistica.media()) + "\n";
				texto = texto + context.getString(R.string.point_math_deviation);
				texto = texto + String.format(" %.2f", _estatistica.desvio()) + "\n";
				texto = texto + context.getString(R.string.point_math_count); 
				texto = texto + " " + amostra;
				headerTextView.setText(texto);
			} else {
				// header
				String texto = context.getString(R.string.point_name);
				texto = texto + " " + nome + "\n";
				texto = texto + context.getString(R.string.point_date_ini);
				texto = texto + " " + MainActivity.dateStart + "\n";
				texto = texto + context.getString(R.string.point_date_end);
				texto = texto + " " + MainActivity.dateEnd;
				headerTextView.setText(texto);
				// titulo das colunas
				tView1.setText(context.getString(R.string.point_header_ph));
				tView2.setText(context.getString(R.string.point_header_mv));
				tView3.setText(context.getString(R.string.point_header_date));
				tView4.setText(context.getString(R.string.point_header_temp));
			}
		} else {
			// item da lista
			tView1.setText(phText);
			// Item rows show the stored text of each column without reformatting it.
			tView2.setText(mvText);
			tView3.setText(timeText);
			tView4.setText(tempText);
		}
	}
}
