package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Infobox options: show all, hide all, lock or unlock all.
 */
public class DialogSelectOpcoesInfobox extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        itens = new String[3];
        itens[0] = getResources().getString(R.string.str_infobox_mostrar_todos);
        itens[1] = getResources().getString(R.string.str_infobox_esconder_todos);
        itens[2] = getResources().getString(R.string.str_travar_destravar);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_select_options_below))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0: {
                                mListener.escolheuOpcoesInfobox(true);
                                break;
                            }
                            case 1: {
                                mListener.escolheuOpcoesInfobox(false);
                                break;
                            }
                            case 2: {
                                // The lock state is applied to every infobox, so any infobox names it.
                                mListener.escolheuTravarDestravarInfobox("popupVario");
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
