/*
 * A small working replacement for the drej library's LinearKernel (com.gregdennis.drej), which no
 * package registry serves; written from its callers (Rastro), with the called members only.
 */
package com.gregdennis.drej;

import javax.vecmath.GVector;

/**
 * The linear kernel: the dot product of two samples.
 */
public final class LinearKernel {

	public static final LinearKernel KERNEL = new LinearKernel();

	private LinearKernel() {
	}

	public double eval(GVector x, GVector y) {
		return x.dot(y);
	}
}
