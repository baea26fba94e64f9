package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before switching off: yes stops the service and closes the app, no only closes the dialog.
 */
public class DialogSelectCertezaSair extends DialogFragment
{
    private AtividadePrincipal mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_sair) + "?")
                .setPositiveButton(getResources().getString(R.string.str_sim), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mListener.desligar();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_nao), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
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
