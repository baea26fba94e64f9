/*
 * Shows a draggable overlay window holding an OpenGL view whose size, position and camera distance
 * come from the bound ServicoPrincipal, plus buttons to resize it, close it and toggle the Pam
 * flag that allows dragging. onCreate starts a background thread, binds to the main service,
 * inflates the layout and adds it to the WindowManager. The GL view and Pam button are added only
 * later, in onServiceConnected, once the service supplies the saved geometry. The background loop
 * posts to the main thread once a second to hide or show the controls based on ultimoClick and
 * horaCriacao. onDestroy sets fim to end that loop, saves the geometry back to the service,
 * unbinds and removes the overlay.
 */
package com.beltero;

import android.app.FragmentManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Also runs as the Runnable of threadPrincipal; fields are volatile because they are read by that
 * thread, by the main thread and by posted runnables.
 */
public class FloatingViewService extends Service implements OnClickListener, Runnable {

    private volatile WindowManager mWindowManager;
    private volatile View mFloatingView;
    private volatile View collapsedView;
    private volatile View expandedView;
    private volatile MyGLSurfaceView mGLView;
    /**
     * Stop flag for the background loop in run(); set by onDestroy and by onServiceDisconnected.
     */
    private volatile boolean fim = false;
    private volatile ImageButton botaoMenu;
    private volatile ImageButton botaoZoomIn;
    private volatile ImageButton botaoZoomOut;
    private volatile Button botaoPam;
    /**
     * Timestamp of the last touch or click; the background loop hides the controls once it is more
     * than 1 s old.
     */
    private volatile long ultimoClick = System.currentTimeMillis();
    /**
     * Reset when the main service connects, so controls stay visible for at least 5 s after the GL
     * view appears.
     */
    private volatile long horaCriacao = System.currentTimeMillis();
    private volatile Thread threadPrincipal;
    private volatile ServicoPrincipal mService; //Servico principal
    private volatile boolean mBound; //Se o servico esta conectado ou nao
    private volatile MyGLRenderer myGLRenderer;
    /**
     * Builds the GL content once the main service is available; onCreate cannot finish the window
     * alone because size and position are stored in that service.
     */
    private volatile ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            System.out.println("## servico conectado floating");
            ServicoPrincipal.LocalBinder binder = (ServicoPrincipal.LocalBinder) service;

            mService = binder.getService();
            mService.setServicoFloating(FloatingViewService.this);

            mGLView = new MyGLSurfaceView(getApplicationContext());
            // The GL view is placed inside layoutCollapsed, next to the XML buttons that are
            // brought in front of it later.
            RelativeLayout layout = (RelativeLayout) mFloatingView.findViewById(R.id.layoutCollapsed);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

            // Relies on onCreate having set paramsFloating and added mFloatingView; the connection
            // callback runs on the main thread, so it cannot run before onCreate returns.
            paramsFloating.x = mService.getFloatingX();
            paramsFloating.y = mService.getFloatingY();
            mWindowManager.updateViewLayout(mFloatingView, paramsFloating);

            // Restores the GL view size last stored through salvarPosicoes.
            params.width = mService.getFloatingWidth();
            params.height = mService.getFloatingHeight();

            //criando o renderizador
            myGLRenderer = new MyGLRenderer(mService, "myRendererWidget", false);
            mService.setMyGLRenderer(myGLRenderer);

            DisplayMetrics metrics = new DisplayMetrics();
            mGLView.setarRenderer(myGLRenderer, 2, metrics);

            layout.addView(mGLView, params);

            adicionarBotaoPam(layout);


            // Posted instead of run inline, so the XML buttons are raised above the GL view that
            // was just added on top of them.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    trazerBotoesPFrente(); //Traz os botoes para frente
                }
            });

            // Must run after mGLView exists, because the resize listeners read its layout params.
            configurarBotoes();

            // A failure here is swallowed so the rest of the connection setup still runs.
            try {
                myGLRenderer.setDistanciaCamera(mService.getDistanciaCamera());
            } catch (Throwable e) {
            }

            //avisa que o servico iniciou
            if (mService.getEstado() == Estados.PARADO || mService.getEstado() == Estados.ESCOLHENDO_IGC) {
                // Sent only while the service state is PARADO or ESCOLHENDO_IGC.
                Intent broadcast = new Intent("notificacao_servico");
                broadcast.putExtra("mensagem", "iniciou_servico");
                LocalBroadcastManager.getInstance(mService).sendBroadcast(broadcast);
            }

            System.out.println("#Conectado Servico dentro do floating service!");
            mBound = true;
            mService.setWidgeton(true);
            // Restarts the 5 s visible period from the moment the controls actually exist.
            horaCriacao = System.currentTimeMillis();
        }// fim onservice conected

        @Override

        public void onServiceDisconnected(ComponentName arg0) {
            System.out.println("#_Service Disconnected");
            // Setting fim also ends the background loop, so the controls stop toggling visibility
            // after a disconnect.
            mBound = false;
            fim = true;
        }
    };
    private volatile WindowManager.LayoutParams paramsFloating = null;

    /**
     * Each bringToFront moves that view to the top, so the last one raised, txt_hora, ends up
     * topmost.
     */
    private void trazerBotoesPFrente() {
        mFloatingView.findViewById(R.id.minusbutton).bringToFront();
        mFloatingView.findViewById(R.id.plusbutton).bringToFront();
        mFloatingView.findViewById(R.id.closebutton).bringToFront();
        mFloatingView.findViewById(R.id.txt_hora).bringToFront();
    }

    /**
     * Places a menu button under txt_hora with a height of 49 raw pixels, not converted through
     * getDp.
     */
    private void adicionarBotaoMenu(RelativeLayout mainLayout) {
        //menu
        botaoMenu = new ImageButton(this.getApplicationContext());
        botaoMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectVoo teste = new DialogSelectVoo();
                teste.show((FragmentManager)null, "teste");
            }
        });
        botaoMenu.setImageResource(R.drawable.menuicon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.BELOW, R.id.txt_hora);
        params.height = 49;

        mainLayout.addView(botaoMenu, params);
    }

    /**
     * Creates the Pam toggle; the Pam flag lives in the service and enables dragging in the touch
     * listener.
     */
    private void adicionarBotaoPam(RelativeLayout mainLayout) {
        //pam
        botaoPam = new Button(this.getApplicationContext());
        botaoPam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ultimoClick = System.currentTimeMillis();
                // Flips the flag first, then labels the button by the new value: if isPam was
                // false it becomes true and the text reads "Pam off".
                mService.setPam(!mService.isPam());
                if (!mService.isPam()) {
                    botaoPam.setText("Pam on");
                } else {
                    botaoPam.setText("Pam off");
                }
            }
        });
        botaoPam.setText("Pam off");
        botaoPam.setTextSize(9);
        botaoPam.setWidth(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positioned right of txt_hora and below plusbutton, 60 raw pixels tall.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.txt_hora);
        params.addRule(RelativeLayout.BELOW, R.id.plusbutton);
        params.height = 60;
        params.leftMargin = 5;
        params.topMargin = 0;

        mainLayout.addView(botaoPam, params);
    }

    /**
     * Converts dp to pixels, adding 0.5 so the cast rounds to nearest; with density 2.0, 30
     * becomes 60.5 and then 60.
     */
    private int getDp(int valor) {
        int dp = (int) (valor * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        return dp;
    }

    /**
     * Places a 30 dp zoom-in button at the top-left corner of the given layout.
     */
    private void adicionarZoomin(RelativeLayout mainLayout) {
        //zoom in
        botaoZoomIn = new ImageButton(this.getApplicationContext());
        botaoZoomIn.setImageResource(R.mipmap.plusicon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params.height = getDp(30);
        params.width = getDp(30);
        params.leftMargin = 0;
        params.topMargin = 0;

        mainLayout.addView(botaoZoomIn, params);
    }

    private void adicionarZoomout(RelativeLayout mainLayout) {
        //zoom out
        botaoZoomOut = new ImageButton(this.getApplicationContext());
        botaoZoomOut.setImageResource(R.mipmap.minusicon);
        RelativeLayout.LayoutParams paramsZoomOut = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsZoomOut.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        // Reads botaoZoomIn, so adicionarZoomin must already have run.
        paramsZoomOut.addRule(RelativeLayout.RIGHT_OF, botaoZoomIn.getId());
        paramsZoomOut.height = getDp(30);
        paramsZoomOut.width = getDp(30);

        mainLayout.addView(botaoZoomOut, paramsZoomOut);
    }

    /**
     * Attaches listeners to the XML buttons; mGLView must be set before any of them fire.
     */
    private void configurarBotoes() {
        /** Adiciona escuta de evento para aumentar a altura e largura */
        mFloatingView.findViewById(R.id.plusbutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ultimoClick = System.currentTimeMillis();
                ViewGroup.LayoutParams params = mGLView.getLayoutParams();
                // Grows both sides by 50 px per click, e.g. 300x200 becomes 350x250.
                params.height += 50;
                params.width += 50;
                mGLView.setLayoutParams(params);
            }
        });
        /** Adiciona escuta de evento para reduzir a altura e largura */
        mFloatingView.findViewById(R.id.minusbutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ultimoClick = System.currentTimeMillis();
                ViewGroup.LayoutParams params = mGLView.getLayoutParams();
                // The guard checks height only: a height of 100 shrinks to 50, while a height of
                // 50 stays as it is.
                if (params.height > 50) {
                    params.height -= 50;
                    params.width -= 50;
                    mGLView.setLayoutParams(params);
                }
            }
        });

        /** Adiciona escuta de evento para fechar o FloatingView Widget. */
        mFloatingView.findViewById(R.id.closebutton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //fecha a view
                FloatingViewService.this.stopSelf();
            }
        });
    }

    /**
     * Stores the window x/y and GL view size in the main service; if the service never connected,
     * the null access is caught and nothing is saved.
     */
    public void salvarPosicoes() {
        try {
            ViewGroup.LayoutParams params = mGLView.getLayoutParams();
            mService.salvarPosicaoXYFloatingWidget(paramsFloating.x, paramsFloating.y, params.width, params.height);
        } catch (Throwable e) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service works only through start requests.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ultimoClick = System.currentTimeMillis();
        // The thread sleeps 1 s before its first post, and posted runnables run only after
        // onCreate returns on the main thread, so mFloatingView is set by then.
        threadPrincipal = new Thread(this);
        threadPrincipal.start();

        // Binding is asynchronous; the GL view and Pam button appear later in onServiceConnected.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intentServico = new Intent(this, ServicoPrincipal.class);
            try {
                bindService(intentServico, mConnection, Context.BIND_IMPORTANT);
            } catch (Throwable e) {
            }
        } else {
            bindService(new Intent(FloatingViewService.this, ServicoPrincipal.class), mConnection, Context.BIND_IMPORTANT);
        }
        System.out.println("#onCreate do floatingViewService criado!");

        //Inflate the floating view layout we created
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        // Overlay window type: TYPE_APPLICATION_OVERLAY from API 26 on, TYPE_PHONE before.
        int windowPara = 0;
        if (Build.VERSION.SDK_INT >= 26)
            windowPara = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            windowPara = WindowManager.LayoutParams.TYPE_PHONE;

        //Add the view to the window.
        //FLAG_NOT_FOCUSABLE: nao recebo teclado
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowPara,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The same LayoutParams object is moved by the drag listener and read by
        // onServiceConnected and salvarPosicoes, so the saved x/y are the dragged ones.
        paramsFloating = params;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        //The root element of the collapsed view layout
        collapsedView = mFloatingView.findViewById(R.id.layoutCollapsed);
        //The root element of the expanded view layout
        expandedView = mFloatingView.findViewById(R.id.layoutExpanded);

        // Drags the whole overlay by moving the window's x/y rather than the views inside it.
        mFloatingView.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch counts as activity and keeps the controls visible, even when dragging
                // is off.
                ultimoClick = System.currentTimeMillis();
                switch (event.getAction()) {
                    // Stores the window and finger positions so each move can be computed from the
                    // starting point.
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        if (mService.isPam()) {
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);

                            //Update the layout with new X & Y coordinate
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        }
                        return true;
                }
                // Other actions are not consumed, so they can reach other listeners.
                return false;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so the loop exits after its current iteration; the interrupt below wakes it
        // from sleep early.
        fim = true;
        try {
            // Saved before unbinding, because salvarPosicoes goes through mService.
            salvarPosicoes();
        } catch (Throwable e) {
        }
        try {
            mService.setWidgeton(false);
        } catch (Throwable e) {
        }
        try {
            threadPrincipal.interrupt();
        } catch (Throwable e) {
        }
        try {
            unbindService(mConnection);
        } catch (Throwable e) {
        }

        try {
            // Each teardown step has its own try so a failure in one does not skip the rest.
            if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View view) {
        ultimoClick = System.currentTimeMillis();
        System.out.println("### click view " + view.getId());
        System.out.println("### view plusbutton 2131165308");
        // Picks the action by view id: layoutExpanded switches back to the collapsed view, and
        // plusbutton grows the GL view by 50 px like the listener set in configurarBotoes.
        switch (view.getId()) {

            /** Se a visualizacao recolhida (view) esta acessivel, recolhe a view expandido  (collapsed). */
            case R.id.layoutExpanded:
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                break;
            case R.id.plusbutton:
                ViewGroup.LayoutParams params = mGLView.getLayoutParams();
                params.height += 50;
                params.width += 50;
                mGLView.setLayoutParams(params);
                break;
        }
    }

    /**
     * Callable from any thread; posts to the main thread to set txt_hora from the service's
     * formatted time.
     */
    public void atualizarInformacoes() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                TextView hora = ((TextView) mFloatingView.findViewById(R.id.txt_hora));
                hora.setText(mService.getHoraFormatado());
            }
        });

    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        boolean ligado = true;
        while (!fim) {
            ligado = !ligado;
            try {
                // Sets the check interval; the visibility decision below is made at most once a
                // second.
                Thread.sleep(1000);
                handler.post(new Runnable() {
                    public void run() {
                        // Controls hide only when both conditions hold: more than 1 s since the
                        // last click or touch, and more than 5 s since creation or connection.
                        // txt_hora is never hidden here. The Pam button exists only once the
                        // main service has connected.
                        if ((System.currentTimeMillis() - ultimoClick) > 1000 && (System.currentTimeMillis() - horaCriacao) > 5000) {
                            mFloatingView.findViewById(R.id.minusbutton).setVisibility(View.GONE);
                            mFloatingView.findViewById(R.id.plusbutton).setVisibility(View.GONE);
                            mFloatingView.findViewById(R.id.closebutton).setVisibility(View.GONE);
                            if (botaoPam != null) botaoPam.setVisibility(View.GONE);
                        } else {
                            mFloatingView.findViewById(R.id.minusbutton).setVisibility(View.VISIBLE);
                            mFloatingView.findViewById(R.id.plusbutton).setVisibility(View.VISIBLE);
                            mFloatingView.findViewById(R.id.closebutton).setVisibility(View.VISIBLE);
                            mFloatingView.findViewById(R.id.txt_hora).setVisibility(View.VISIBLE);
                            if (botaoPam != null) botaoPam.setVisibility(View.VISIBLE);
                        }
                        // Raised on every tick so the controls stay above the GL view whatever
                        // their visibility.
                        trazerBotoesPFrente();
                    }
                });

            } catch (Throwable e) {
                // Exceptions, including the interrupt sent by onDestroy, are printed and the loop
                // continues; only fim ends it.
                e.printStackTrace();
            }
        }
        System.out.println("### saiu thread FloatingView");

    }
}
