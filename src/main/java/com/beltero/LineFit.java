package com.beltero;

import java.util.List;
import java.util.Vector;

/**
 * Reta (coluna da térmica) ajustada por mínimos quadrados aos pontos de subida: x e y em função da
 * altitude.
 */
public class LineFit {

	/**
	 * pontos são {x, y, altitude, peso}. Retorna os pontos da reta nas altitudes z0 e z1, nessa
	 * ordem. Com usarPeso falso todos os pontos pesam o mesmo. Se todas as altitudes são iguais a
	 * reta fica vertical, no centro ponderado dos pontos.
	 */
	public static List<Ponto> getPontosSolucao(List<double[]> pontos, int z0, double z1, boolean usarPeso) {
		double somaPeso = 0, somaZ = 0, somaX = 0, somaY = 0;
		for (double[] p : pontos) {
			double peso = usarPeso ? p[3] : 1;
			somaPeso += peso;
			somaZ += peso * p[2];
			somaX += peso * p[0];
			somaY += peso * p[1];
		}
		double mediaZ = somaZ / somaPeso;
		double mediaX = somaX / somaPeso;
		double mediaY = somaY / somaPeso;

		double szz = 0, szx = 0, szy = 0;
		for (double[] p : pontos) {
			double peso = usarPeso ? p[3] : 1;
			szz += peso * (p[2] - mediaZ) * (p[2] - mediaZ);
			szx += peso * (p[2] - mediaZ) * (p[0] - mediaX);
			szy += peso * (p[2] - mediaZ) * (p[1] - mediaY);
		}
		double inclinacaoX = szz > 0 ? szx / szz : 0;
		double inclinacaoY = szz > 0 ? szy / szz : 0;

		List<Ponto> solucao = new Vector<Ponto>();
		solucao.add(new Ponto("", (float) (mediaX + inclinacaoX * (z0 - mediaZ)), (float) (mediaY + inclinacaoY * (z0 - mediaZ)), z0));
		solucao.add(new Ponto("", (float) (mediaX + inclinacaoX * (z1 - mediaZ)), (float) (mediaY + inclinacaoY * (z1 - mediaZ)), (float) z1));
		return solucao;
	}
}
