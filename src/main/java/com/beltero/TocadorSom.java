package com.beltero;

import android.content.Context;

/**
 * Vario sound: a thread polls the vario of SensorInterno and plays SomVario beeps while climbing,
 * and in pre-thermal when that is switched on, until setFim(true). SomVario maps 0.1 to 6.0 m/s to
 * its tones, and the pause after each beep is as long as the beep.
 */
public class TocadorSom implements Runnable {

	/**
	 * From here up the vario climbs (the bottom of SomVario's range).
	 */
	private static final double LIMIAR_SUBINDO = 0.1d;
	/**
	 * Sinking less than this (m/s) but not climbing is pre-thermal.
	 */
	private static final double LIMIAR_PRE_TERMAL = -0.5d;
	/**
	 * Sinking more than this (m/s) is no longer a normal glide.
	 */
	private static final double LIMIAR_AFUNDANDO = -2.0d;
	private static final long ESPERA_SEM_SOM_MS = 100;

	private final SensorInterno sensorInterno;
	private volatile boolean ligarPreTermal;
	private volatile boolean fim = false;
	private volatile double varioLidoRaw = 0.0d;
	private volatile EstadoVario estadoVario = EstadoVario.NAO_INICIALIZADO;

	/**
	 * Called from the constructor of SensorInterno before its fields are set: the thread only reads
	 * it through getEstado, varioIniciado and getVarioAtual. context is not needed to play, as
	 * AudioTrackFactory builds the track.
	 */
	public TocadorSom(Context context, SensorInterno sensorInterno, boolean ligarPreTermal) {
		this.sensorInterno = sensorInterno;
		this.ligarPreTermal = ligarPreTermal;
		Thread threadSom = new Thread(this);
		threadSom.setName("threadSom");
		threadSom.start();
	}

	public void setLigarPreTermal(boolean ligarPreTermal) {
		this.ligarPreTermal = ligarPreTermal;
	}

	/**
	 * The thread ends after the beep it is playing.
	 */
	public void setFim(boolean fim) {
		this.fim = fim;
	}

	public double getVarioLidoRaw() {
		return varioLidoRaw;
	}

	private EstadoVario lerEstadoVario() {
		if (!sensorInterno.varioIniciado() && sensorInterno.getEstado() != EstadoInternoSensor.FUNCIONANDO) {
			return EstadoVario.NAO_INICIALIZADO;
		}
		varioLidoRaw = sensorInterno.getVarioAtual();
		if (varioLidoRaw >= LIMIAR_SUBINDO) {
			return EstadoVario.SUBINDO;
		} else if (ligarPreTermal && varioLidoRaw >= LIMIAR_PRE_TERMAL) {
			return EstadoVario.PRE_TERMAL;
		} else if (varioLidoRaw < LIMIAR_AFUNDANDO) {
			return EstadoVario.AFUNDANDO;
		}
		return EstadoVario.PLANEIO_NORMAL;
	}

	@Override
	public void run() {
		System.out.println("Iniciou som vario");
		while (!fim) {
			long espera = ESPERA_SEM_SOM_MS;
			try {
				EstadoVario novoEstado = lerEstadoVario();
				if (novoEstado != estadoVario) {
					System.out.println("estado vario = " + novoEstado);
					estadoVario = novoEstado;
				}
				if (estadoVario == EstadoVario.SUBINDO || estadoVario == EstadoVario.PRE_TERMAL) {
					double duracao = SomVario.getDuracaoVelocidade(varioLidoRaw);
					new SomVario(duracao, SomVario.getFrequenciaVelocidade(varioLidoRaw)).playSound();
					espera = (long) (duracao * 2000.0d);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				Thread.sleep(espera);
			} catch (InterruptedException e) {
			}
		}
		System.out.println("Encerrou som vario");
	}
}
