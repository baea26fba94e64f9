package com.beltero;

import java.util.Vector;

/**
 * Wind from circling: the ground-speed vectors of one turn lie on a circle whose centre is the
 * wind vector. The compass is split into heading sectors that each keep the latest vector flown in
 * them; a circle (FitCircle) is fitted through the sectors that are filled and recent enough.
 */
public class WindCalculator {

	private final int qtdSetores;
	// fracao minima dos setores preenchidos para haver vento, 0.3 de 16 pede 5 setores
	private final double fracaoMinimaSetores;
	// idade maxima de um setor, na unidade dos ids (segundos no replay, leituras no UDP)
	private final long idadeMaxima;

	// por setor: {x leste, y norte, id}, em km/h
	private final double[][] setores;
	private long ultimoId;
	private double[][] ultimoPointsSetoresValidos = null;

	public WindCalculator(int qtdSetores, double fracaoMinimaSetores, int idadeMaxima) {
		this.qtdSetores = qtdSetores;
		this.fracaoMinimaSetores = fracaoMinimaSetores;
		this.idadeMaxima = idadeMaxima;
		this.setores = new double[qtdSetores][];
	}

	/**
	 * track is the compass track in degrees (any turn count), speed the ground speed in km/h and id
	 * the record's id, which ages the sectors.
	 */
	public void addSpeedVector(double track, double speed, long id) {
		double graus = ((track % 360) + 360) % 360;
		int setor = (int) (graus * qtdSetores / 360) % qtdSetores;
		double radianos = Math.toRadians(graus);
		setores[setor] = new double[] { speed * Math.sin(radianos), speed * Math.cos(radianos), id };
		ultimoId = id;
	}

	/**
	 * Returns {speed km/h, direction in degrees clockwise from north the wind blows from}, or null
	 * while fewer than qtdSetores * fracaoMinimaSetores sectors hold a vector at most idadeMaxima
	 * ids older than the last one.
	 */
	public double[] getVelocidadeVentoAngulo() {
		Vector<double[]> pontos = new Vector<double[]>();
		for (double[] setor : setores) {
			if (setor != null && ultimoId - setor[2] <= idadeMaxima) pontos.add(new double[] { setor[0], setor[1] });
		}
		if (pontos.size() < qtdSetores * fracaoMinimaSetores) return null;

		double[][] points = pontos.toArray(new double[0][]);
		double[] circulo = FitCircle.taubinNewton(points);
		ultimoPointsSetoresValidos = points;

		double velocidade = Math.sqrt(circulo[0] * circulo[0] + circulo[1] * circulo[1]);
		// o centro aponta para onde o vento sopra; a direcao e de onde ele vem
		double direcao = (Math.toDegrees(Math.atan2(-circulo[0], -circulo[1])) + 360) % 360;
		return new double[] { velocidade, direcao };
	}

	/**
	 * The sector vectors {x, y} of the last fit, or null before the first one.
	 */
	public double[][] getUltimoPointsSetoresValidos() {
		return ultimoPointsSetoresValidos;
	}
}
