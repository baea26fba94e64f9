package com.beltero;

/**
 * Triângulo 2d para testar se um ponto está dentro dele, com os vértices em qualquer sentido.
 */
public class Triangletmp {

	private final double x1, y1, x2, y2, x3, y3;

	public Triangletmp(double x1, double y1, double x2, double y2, double x3, double y3) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
	}

	/**
	 * Dentro quando o ponto fica do mesmo lado das três arestas; um ponto na aresta conta como
	 * dentro.
	 */
	public boolean contains(double x, double y) {
		double d1 = (x - x2) * (y1 - y2) - (x1 - x2) * (y - y2);
		double d2 = (x - x3) * (y2 - y3) - (x2 - x3) * (y - y3);
		double d3 = (x - x1) * (y3 - y1) - (x3 - x1) * (y - y1);
		boolean negativo = d1 < 0 || d2 < 0 || d3 < 0;
		boolean positivo = d1 > 0 || d2 > 0 || d3 > 0;
		return !(negativo && positivo);
	}
}
