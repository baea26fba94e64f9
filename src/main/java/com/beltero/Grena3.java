package com.beltero;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * Posição do sol pelo algoritmo Grena 3 da biblioteca solarpositioning, e o caminho do sol num
 * dia.
 */
public class Grena3 {

	public static AzimuthZenithAngle calculateSolarPosition(GregorianCalendar date, double latitude, double longitude,
			double deltaT, double pressure, double temperature) {
		net.e175.klaus.solarpositioning.AzimuthZenithAngle posicao = net.e175.klaus.solarpositioning.Grena3
				.calculateSolarPosition(date, latitude, longitude, deltaT, pressure, temperature);
		return new AzimuthZenithAngle(posicao.getAzimuth(), posicao.getZenithAngle());
	}

	/**
	 * Um ponto por minuto (chave "HHmm" UTC) com o vetor unitário até o sol (x leste, y norte, z
	 * para cima), só dos minutos com o sol acima do horizonte; num dia sem sol (noite polar) vêm
	 * todos os minutos, para o mapa nunca ficar vazio.
	 */
	public static Map<String, Ponto> getPontosCaminhoSol(String yyyyMMdd, double lat, double lon) {
		Map<String, Ponto> todos = new HashMap<String, Ponto>();
		Map<String, Ponto> acimaHorizonte = new HashMap<String, Ponto>();
		GregorianCalendar cal = new GregorianCalendar(new SimpleTimeZone(0, "UTC"));
		cal.clear();
		for (int minuto = 0; minuto < 24 * 60; minuto++) {
			cal.set(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
					Integer.parseInt(yyyyMMdd.substring(6, 8)), minuto / 60, minuto % 60, 0);
			AzimuthZenithAngle posicao = calculateSolarPosition(cal, lat, lon, DeltaT.estimate(cal), 1000, 20);
			String chave = (minuto / 60 < 10 ? "0" : "") + minuto / 60 + (minuto % 60 < 10 ? "0" : "") + minuto % 60;
			Ponto p = new Ponto(chave, (float) posicao.getX(), (float) posicao.getY(), (float) posicao.getZ());
			todos.put(chave, p);
			if (p.getZ() > 0) acimaHorizonte.put(chave, p);
		}
		return acimaHorizonte.isEmpty() ? todos : acimaHorizonte;
	}
}
