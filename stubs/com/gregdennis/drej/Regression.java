/*
 * A small working replacement for the drej library's Regression (com.gregdennis.drej), which no
 * package registry serves; written from its callers (Rastro), with the called members only.
 */
package com.gregdennis.drej;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

/**
 * Regularised least squares with a kernel.
 */
public final class Regression {

	private Regression() {
	}

	/**
	 * data holds one sample per column and values one target per sample. The coefficients c solve
	 * (K + lambda I) c = values, K being the kernel of every pair of samples.
	 */
	public static Representer solve(GMatrix data, GVector values, LinearKernel kernel, double lambda) {
		int l = data.getNumCol();
		GMatrix k = new GMatrix(l, l);
		GVector[] colunas = new GVector[l];
		for (int i = 0; i < l; i++) {
			colunas[i] = new GVector(data.getNumRow());
			data.getColumn(i, colunas[i]);
		}
		for (int i = 0; i < l; i++) {
			for (int j = 0; j < l; j++) {
				k.setElement(i, j, kernel.eval(colunas[i], colunas[j]) + (i == j ? lambda : 0));
			}
		}
		k.invert();
		GVector coefficients = new GVector(l);
		coefficients.mul(k, values);
		return new Representer(kernel, data, coefficients);
	}
}
