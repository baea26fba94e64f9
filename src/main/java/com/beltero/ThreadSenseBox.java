package com.beltero;

import android.bluetooth.BluetoothDevice;

import java.util.Vector;

/**
 * Keeps reconnecting to the SenseBox device until desligar() is called. Any throw tears the
 * adapter down and starts a new one.
 */
public class ThreadSenseBox extends Thread {
    private final BluetoothDevice nomeDispositivoSenseBox;
    private Vector<BRecord> registros;
    private volatile boolean fim;
    private Object monitor;
    private long id;

    public ThreadSenseBox(BluetoothDevice nomeDispositivoSenseBox) {
        this.nomeDispositivoSenseBox = nomeDispositivoSenseBox;
        registros = new Vector<>();
        fim = false;
        monitor = new Object();
        id = 1;
    }

    /**
     * Blocks until at least one record exists; if the calling thread is interrupted it returns an
     * empty vector with the interrupt status kept. With -1 it returns a copy of all records. Otherwise
     * it copies from the front while id exceeds id_param and stops at the first that does not, so
     * newer records must sit at the front. Example: ids 7, 6, 5 with id_param 5 give 7, 6.
     */
    public Vector<BRecord> getRegistros(long id_param) {
        synchronized (monitor) {
            while (registros.size() == 0) {
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return new Vector<>();
                }
            }
            Vector<BRecord> novosRegistros = new Vector<>();
            if (id_param != -1) {
                for (BRecord brecord : registros) {
                    if (brecord.id > id_param) {
                        novosRegistros.add(brecord);
                    } else {
                        break;
                    }
                }
            } else {
                novosRegistros.addAll(registros);
            }
            return novosRegistros;
        }
    }

    @Override
    public void run() {
        System.out.println("Iniciou ThreadSenseBox");
        while (!fim) {
            try {
                SenseBoxAdapter senseBoxAdapter = new SenseBoxAdapter(nomeDispositivoSenseBox);
                System.out.println("tentar conectar com o sensebox");
                try {
                    System.out.println("conectado com o sensBox!!!!");
                    System.out.println("connected to senseBoxx");
                    // A session lasts while connect() keeps returning true. A false result or a
                    // throw ends it.
                    while (!fim && senseBoxAdapter.connect()) {
                        senseBoxAdapter.readAllNewValues();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                System.out.println("Thread sensbox saiu!");
                senseBoxAdapter.disconectarUdp();
                System.out.println("senseBox disconnected");
                senseBoxAdapter.onDestroy();
                System.out.println("Encerrou conexao ThreadSenseBox");
            } catch (Throwable throwable) {
                // ignora e tenta conectar de novo
            }
        }
        System.out.println("Encerrou ThreadSenseBox");
    }

    /**
     * Only sets the flag. The loop sees it after the current connect or read call returns.
     */
    public void desligar() {
        fim = true;
    }
}
