package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Replay speed: each item gives the milliseconds of wall time per second of the track
 * (1000 is real time).
 */
public class DialogSelectVelocidadeReplay extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;
    private static final int[] velocidades = new int[]{1000, 500, 250, 125, 62};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        itens = new String[5];
        itens[0] = "1x";
        itens[1] = "2x";
        itens[2] = "4x";
        itens[3] = "8x";
        itens[4] = "16x";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_escolher_velocidade_replay))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mListener.escolheuVelocidadeReplay(velocidades[which]);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Fails with a ClassCastException on attach unless the host is an AtividadePrincipal.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Verify that the host activity is an AtividadePrincipal
        try {
            // Keep the host activity so we can send events to it
            mListener = (AtividadePrincipal)activity;
        } catch (ClassCastException e) {
            // The activity isn't an AtividadePrincipal, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
}
