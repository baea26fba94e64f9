package com.beltero;

/**
 * Reads fields of single NMEA sentences ($GPGGA, $GPRMC, $PTAS1) as escutarUdp receives them: one
 * sentence starting with '$', maybe followed by "*hh" and CR/LF. An empty or invalid field throws.
 */
public class LerRMCPTAS {

	/**
	 * Comma-separated fields without the checksum and line end; index 0 is the sentence name.
	 */
	private static String[] getCampos(String sentenca) {
		String s = sentenca.trim();
		if (s.indexOf('*') >= 0) s = s.substring(0, s.indexOf('*'));
		return s.split(",", -1);
	}

	/**
	 * $PTAS1 field 1: tenths of a knot offset by 200, so 229 gives 2.9 kn, about 1.49 m/s.
	 */
	public static double getVarioMS(String sentenca) {
		double decimosNos = Double.parseDouble(getCampos(sentenca)[1]);
		return (decimosNos - 200) / 10 / 1.94384d;
	}

	/**
	 * $PTAS1 field 3: feet offset by 2000, so 3640 gives 500 m.
	 */
	public static double getAltBarometrica(String sentenca) {
		double pes = Double.parseDouble(getCampos(sentenca)[3]);
		return (pes - 2000) / 3.28084d;
	}

	/**
	 * $GPRMC fields 3 to 6: ddmm.mmmm,N/S,dddmm.mmmm,E/W to signed degrees {lat, lon}, south and
	 * west negative.
	 */
	public static double[] getLatLonRMC(String sentenca) {
		String[] campos = getCampos(sentenca);
		double lat = getGraus(campos[3], campos[4], "N", "S");
		double lon = getGraus(campos[5], campos[6], "E", "W");
		return new double[] { lat, lon };
	}

	private static double getGraus(String grausMinutos, String hemisferio, String positivo, String negativo) {
		double valor = Double.parseDouble(grausMinutos);
		int graus = (int) (valor / 100);
		double decimal = graus + (valor - graus * 100) / 60;
		if (hemisferio.equals(negativo)) return -decimal;
		if (hemisferio.equals(positivo)) return decimal;
		throw new IllegalArgumentException("hemisferio invalido: " + hemisferio);
	}

	/**
	 * $GPGGA field 9: antenna altitude in metres.
	 */
	public static double getAltitudeGPS(String sentenca) {
		return Double.parseDouble(getCampos(sentenca)[9]);
	}

	/**
	 * $GPGGA field 1 as "HHmmss", fractions of a second dropped: "123519.00" gives "123519".
	 */
	public static String getUTCTime(String sentenca) {
		String hora = getCampos(sentenca)[1].substring(0, 6);
		Integer.parseInt(hora);
		return hora;
	}
}
