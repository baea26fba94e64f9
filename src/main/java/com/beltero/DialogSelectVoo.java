package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Flight source: internal sensor, Bluetooth vario, NMEA over UDP 10113 or the training game.
 * The case numbers in onClick must match the positions in itens.
 */
public class DialogSelectVoo extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        itens = new String[4];
        itens[0] = getResources().getString(R.string.str_sensor_interno);
        itens[1] = getResources().getString(R.string.str_vario_bluetooth);
        itens[2] = getResources().getString(R.string.str_nmea_udp);
        itens[3] = getResources().getString(R.string.str_jogo_treino);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_voar))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0: {
                                mListener.conectarSensorInterno();
                                break;
                            }
                            case 1: {
                                mListener.abrirDialogEscolherBluetoothSensebox();
                                break;
                            }
                            case 2: {
                                mListener.escutarUdp();
                                break;
                            }
                            case 3: {
                                // iniciarJogos busy-waits for the binding, so it runs off the UI thread.
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.iniciarJogos();
                                    }
                                })).start();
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
