package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Vector;

/**
 * The Bluetooth devices found by the scan. The scan keeps adding to the list from another thread,
 * so the dialog works on a copy taken when it opens.
 */
public class DialogSelectSenseBox extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;
    private Vector<BluetoothDevice> devices;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        devices = new Vector<BluetoothDevice>(mListener.getItensSenseBoxe());
        itens = new String[devices.size()];
        for (int i = 0; i < itens.length; i++) {
            itens[i] = devices.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_vario_bluetooth))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mListener.escolheuSenseBoxeDevice(devices.get(which));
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
