package com.beltero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Start menu. Attaching also starts a background thread that waits for the service and may open
 * the floating window on its own.
 */
public class DialogSelectInicio extends DialogFragment
{
    private AtividadePrincipal mListener;
    public String[] itens;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mListener.setMostrouTelaInicio(true);
        setRetainInstance(true);
        // Positions here must match the case numbers in onClick below.
        itens = new String[5];
        itens[0] = getResources().getString(R.string.str_voar_float_window);
        itens[1] = getResources().getString(R.string.str_voar);
        itens[2] = getResources().getString(R.string.str_igc_replay);
        itens[3] = getResources().getString(R.string.str_visit_privacy_policy);
        itens[4] = getResources().getString(R.string.str_sair);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout ll = new LinearLayout(mListener);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(params);
        ll.setGravity(Gravity.CLIP_VERTICAL);
        ll.setPadding(2, 2, 2, 2);
        // Only this text view is set as the custom view. It appears above the item list.
        TextView tv = new TextView(mListener);
        tv.setText(getResources().getString(R.string.str_textoprincipal));
        tv.setPadding(40, 40, 40, 40);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        builder.setView(tv);

        builder.setTitle(getResources().getString(R.string.str_select_options_below))
                .setItems(itens, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                            // Options 0 to 2 request permissions and then wait up to about 20 s on
                            // a background thread. The action runs afterwards on the UI thread
                            // whether or not the permissions were granted.
                            case 0: {
                                mListener.aplicaPermissoes();
                                executarAposPermissoes(new Runnable() { public void run() {
                                mListener.conectarSensorInterno();
                                mListener.testarFloatingWidget();
                                }});
                                break;
                            }
                            case 1: {
                                mListener.aplicaPermissoes();
                                executarAposPermissoes(new Runnable() { public void run() {
                                mListener.abrirDialogoSelecionarTipoVoo();
                                }});
                                break;
                            }
                            case 2: {
                                mListener.aplicaPermissoes();
                                executarAposPermissoes(new Runnable() { public void run() {
                                mListener.abrirDialogoSelecionarArquivoIGC();
                                }});
                                break;
                            }
                            // The privacy policy and exit options do not request permissions.
                            case 3:
                                mListener.lerPoliticaPrivacidade();
                                break;
                            case 4:
                                mListener.desligar();
                                break;
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Verify that the host activity is an AtividadePrincipal
        try {
            // Keep the host activity so we can send events to it
            mListener = (AtividadePrincipal)activity;
            // Polls once a second until the host's service exists or onDestroy sets fim. It then
            // asks the service whether to start the floating window with the internal sensor, and
            // starts it only if the answer is true. Started only once per fragment instance.
            if(!threadIniciada)
            {
            threadIniciada = true;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    System.out.println("## início do diálogo início");
                    while(!fim && mListener.getServico() == null)
                    {
                        System.out.println("## serviço ainda não conectado no diálogo de início");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(!fim)
                    {
                        System.out.println("## serviço conectado no diálogo de inícioç");
                        boolean iniciou = mListener.getServico().inicializaFloatingWindowInternalSensor();
                        if(iniciou)
                        {
                            System.out.println("### vai tentar inicializar floating window com sensor interno");
                            mListener.conectarSensorInterno();
                            mListener.testarFloatingWidget();
                        }
                        else
                        {
                            System.out.println("#### não entrou no if ###");
                        }
                    }
                }
            }).start();
            }
        } catch (ClassCastException e) {
            // The activity isn't an AtividadePrincipal, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
    // Waits for the permissions on a background thread, then runs the action on the UI thread
    private void executarAposPermissoes(final Runnable acao)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                esperarPermissoes();
                mListener.runOnUiThread(acao);
            }
        }).start();
    }
    // Waits up to about 20 seconds for all permissions to be granted
    public void esperarPermissoes()
    {
        // cont starts at 1 and the method returns when cont reaches 100. That allows at most 99
        // sleeps of 200 ms, about 19.8 s. If all permissions are already held, it returns without
        // sleeping.
        int cont = 1;

        while(!mListener.possuiTodasPermissoes())
        {
            cont++;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(cont == 100) return;
        }
    }
    /**
     * Written by onDestroy and read by the polling thread started in onAttach.
     */
    private volatile boolean fim = false;
    private boolean threadIniciada = false;

    @Override
    public void onDestroy()
    {
        // Set first, so the polling loop stops before the dialog is dismissed.
        fim = true;
        super.onDestroy();

        dismissAllowingStateLoss();
    }
}
