package com.beltero;

/**
 * Ordinary least-squares line y = intercept + slope * x.
 */
public class LinearRegression {

	private final double[] x;
	private final double[] y;
	private final double intercept;
	private final double slope;

	/**
	 * x and y must have the same length. All x equal gives a NaN slope.
	 */
	public LinearRegression(double[] x, double[] y) {
		this.x = x;
		this.y = y;
		int n = x.length;

		double mediaX = 0, mediaY = 0;
		for (int i = 0; i < n; i++) {
			mediaX += x[i];
			mediaY += y[i];
		}
		mediaX /= n;
		mediaY /= n;

		double sxx = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sxx += (x[i] - mediaX) * (x[i] - mediaX);
			sxy += (x[i] - mediaX) * (y[i] - mediaY);
		}
		slope = sxy / sxx;
		intercept = mediaY - slope * mediaX;
	}

	public double predict(double valorX) {
		return intercept + slope * valorX;
	}

	public double slope() {
		return slope;
	}

	/**
	 * Refits without the points whose residual lies more than two standard deviations of the
	 * residuals from the line, one pass per call. passada counts the passes already made (callers
	 * start at 0); it stops after three passes, when no point is left out, or when fewer than three
	 * points would remain.
	 */
	public LinearRegression getSlopeRemovingOutlier(int passada) {
		if (passada >= 3) return this;

		int n = x.length;
		double[] residuos = new double[n];
		double somaQuadrados = 0;
		for (int i = 0; i < n; i++) {
			residuos[i] = Math.abs(y[i] - predict(x[i]));
			somaQuadrados += residuos[i] * residuos[i];
		}
		double limite = 2 * Math.sqrt(somaQuadrados / n);

		int mantidos = 0;
		for (int i = 0; i < n; i++) {
			if (residuos[i] <= limite) mantidos++;
		}
		if (mantidos == n || mantidos < 3) return this;

		double[] novoX = new double[mantidos];
		double[] novoY = new double[mantidos];
		int j = 0;
		for (int i = 0; i < n; i++) {
			if (residuos[i] <= limite) {
				novoX[j] = x[i];
				novoY[j] = y[i];
				j++;
			}
		}
		return new LinearRegression(novoX, novoY).getSlopeRemovingOutlier(passada + 1);
	}
}
