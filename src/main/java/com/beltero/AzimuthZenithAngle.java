package com.beltero;

/**
 * Posição do sol (azimute a partir do norte, sentido horário, e ângulo zenital, em graus) da
 * biblioteca solarpositioning, com o vetor unitário que aponta para o sol: x leste, y norte, z
 * para cima.
 */
public class AzimuthZenithAngle extends net.e175.klaus.solarpositioning.AzimuthZenithAngle {

	public AzimuthZenithAngle(double azimuth, double zenithAngle) {
		super(azimuth, zenithAngle);
	}

	public double getX() {
		return Math.sin(Math.toRadians(getZenithAngle())) * Math.sin(Math.toRadians(getAzimuth()));
	}

	public double getY() {
		return Math.sin(Math.toRadians(getZenithAngle())) * Math.cos(Math.toRadians(getAzimuth()));
	}

	public double getZ() {
		return Math.cos(Math.toRadians(getZenithAngle()));
	}
}
