package br.com.torsavel.pHmetro;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Diálogo da temperatura de compensação: os dígitos começam na temperatura atual, e OK entrega o
 * valor editado ao listener.
 */
public class DialogTemp extends DialogFragment {

    /**
     * Called once per OK with the edited value. Cancel never calls it.
     */
    public interface DialogTempListener {
        public void Changed(float v);
    }

    private float temperatura;
    /**
     * Set only by SetParameters. OK calls it without a null check.
     */
    private DialogTempListener listener;
    private TempEdit edit;

    /**
     * Must be called before the dialog is shown.
     */
    public void SetParameters(float t, DialogTempListener l) {
        temperatura = t;
        listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.temperature_config);
        View v = inflater.inflate(R.layout.dialog_temp, container, false);

        edit = (TempEdit) v.findViewById(R.id.edit_temp);
        // Fills the digits from temperatura. With 25.0, dg[1] shows "2", and one step up gives
        // 35.0.
        edit.setValue(temperatura);
        // value só é refeito quando um dígito é tocado
        edit.value = temperatura;

        ((Button) v.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no digit was touched, this is the starting temperature, set above.
                listener.Changed(edit.value);
                dismiss();
            }
        });
        ((Button) v.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
