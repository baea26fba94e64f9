package com.beltero;

/**
 * Centro medio de uma nuvem de pontos {x, y}, usado por FitCircle para centrar as coordenadas.
 */
public class Centroid {

	/**
	 * Returns {mean x, mean y}. An empty array gives NaN.
	 */
	public static double[] getCentroid(double[][] points) {
		double somaX = 0;
		double somaY = 0;
		for (double[] ponto : points) {
			somaX += ponto[0];
			somaY += ponto[1];
		}
		return new double[] { somaX / points.length, somaY / points.length };
	}
}
