/*
 * A small working replacement for the drej library's Representer (com.gregdennis.drej), which no
 * package registry serves; written from its callers (Rastro), with the called members only.
 */
package com.gregdennis.drej;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

/**
 * The solution of Regression.solve: f(x) = sum of coefficients[i] * kernel(data column i, x).
 */
public class Representer {

	private final LinearKernel kernel;
	private final GMatrix data;
	private final GVector coefficients;

	Representer(LinearKernel kernel, GMatrix data, GVector coefficients) {
		this.kernel = kernel;
		this.data = data;
		this.coefficients = coefficients;
	}
}
