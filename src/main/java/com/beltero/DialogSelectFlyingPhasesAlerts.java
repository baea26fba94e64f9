package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Flying-phase alerts: the time alerts or the altitude alerts editor.
 */
public class DialogSelectFlyingPhasesAlerts extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        itens = new String[2];
        itens[0] = getResources().getString(R.string.str_alertas);
        itens[1] = getResources().getString(R.string.str_alertas_alt);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_flying_phases_alerts))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0: {
                                mListener.cadastrarAlertas();
                                break;
                            }
                            case 1: {
                                mListener.cadastrarAlertasAlturas();
                                break;
                            }
                        }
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
