/*
 * Represents one position fix, either parsed from a fixed-width text record or filled in directly,
 * and links each fix to the one before it through anterior so a track can be walked backwards from
 * the newest point. Heading, angle-change and turn-crossing methods compare a record's model x/y
 * with its predecessor's. The turn searches add those angle changes while stepping back through
 * anterior within a record budget. Speed, glide and best-climb helpers walk the same chain, and
 * records are equal only when their id matches, which the turn search uses to avoid duplicates.
 */
package com.beltero;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class BRecord {

	/**
	 * Previous fix, null for the oldest; every backward walk follows this link, the heading
	 * methods dereference it, and the turn methods need two predecessors.
	 */
	public BRecord anterior;

	public String timeHH24mmss;
	public String dataYYYYMMDD;

	/**
	 * Climb value compared by both getMaisSubiu methods.
	 */
	public double vario = 0;
	public volatile Float taxaTermica = null;
	public boolean possuiInformacaoVento = false;

	public double lat;
	public double lon;
	public int barometerAltitude;
	public int gpsAltitude;

	public float barometerAltitudeFloat;

	// utilizado para plotar model
	public float xModelo, yModelo;
	public float trackRadiano;

	// Utilizado para vento
	public double windDirection;
	public double windSpeed;

	// Id do registro, usado em equals/hashCode
	public long id;

	public BRecord() {
		// The date is today's date at construction, not one read from a record.
		this.dataYYYYMMDD = new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Reads fixed offsets, so the string must have at least 35 characters: time 1–7, latitude
	 * 7–15, longitude 15–24, barometric altitude 25–30 and GPS altitude 30–35, with character 24
	 * skipped; shorter input throws StringIndexOutOfBoundsException and non-digits throw
	 * NumberFormatException.
	 */
	public BRecord(String fixRecord) {

		this.timeHH24mmss = fixRecord.substring(1, 7);

		String latstr = fixRecord.substring(7, 15);
		String lonstr = fixRecord.substring(15, 24);
		this.lat = getLat(latstr);
		this.lon = getLon(lonstr);

		this.barometerAltitude = Integer.parseInt(fixRecord.substring(25, 30));
		this.gpsAltitude = Integer.parseInt(fixRecord.substring(30, 35));

		this.dataYYYYMMDD = new SimpleDateFormat("yyyyMMdd").format(new Date());

	}

	/**
	 * @return the time
	 */
	public String getTimeHH24mmss() {
		return this.timeHH24mmss;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return this.lat;
	}

	/**
	 * @return the lon
	 */
	public double getLon() {
		return this.lon;
	}

	public int getBarometerAltitude() {
		return this.barometerAltitude;
	}

	public int getGpsAltitude() {
		return this.gpsAltitude;
	}

	public float getAltitudeGap() {
		// The int difference is widened to float, positive when the barometric value is higher.
		return this.barometerAltitude - this.gpsAltitude;
	}

	/**
	 * Example "2330500S": 23 plus 30.500 minutes / 60 = 23.5083, negated for S; any letter other
	 * than S leaves it positive.
	 */
	private double getLat(String latstr) {
		double lat1 = Integer.parseInt(latstr.substring(0, 2));
		double lat2 = Double.parseDouble(latstr.substring(2, 4) + "." + latstr.substring(4, 7)) / 60;
		double lat3 = lat1 + lat2;
		String latsignal = latstr.substring(7, 8);

		if (latsignal.equals("S")) lat3 = -lat3;

		return lat3;
	}

	public float[] getXModeloYModelo() {
		return new float[] { xModelo, yModelo, };
	}

	/**
	 * Same layout as getLat but with three degree digits and W as the only negative marker, e.g.
	 * "04615250W" gives -(46 + 15.250/60) = -46.2542.
	 */
	private double getLon(String lonstr) {
		double lon1 = Integer.parseInt(lonstr.substring(0, 3));
		double lon2 = Double.parseDouble(lonstr.substring(3, 5) + "." + lonstr.substring(5, 8)) / 60;
		double lon3 = lon1 + lon2;
		String lonsignal = lonstr.substring(8, 9);

		if (lonsignal.equals("W")) lon3 = -lon3;

		return lon3;
	}

	public String toString2() {
		String s = "";
		s = "Time = " + timeHH24mmss + "\n" + //
				"x = " + xModelo + "\n" + //
				"y = " + yModelo + "\n" + //
				"barometerAltitude = " + barometerAltitude + "\n" + //
				"gpsAltitude = " + gpsAltitude + "\n";
		return s;
	}

	public static void main(String[] args) {
		System.out.println(1);

	}

	public static int getDiferencaSegundos(BRecord brecordAnterior, BRecord brecordAtual) {

		// brecord anterior posicao 1
		String brecordAnteriorTime = brecordAnterior.getTimeHH24mmss();

		// brecord atual posicao 2
		String brecordAtualTime = brecordAtual.getTimeHH24mmss();

		return getDiferencaSegundos(brecordAnteriorTime, brecordAtualTime);

	}

	public static int getDiferencaSegundos(String brecordAnteriorTime, String brecordAtualTime) {

		try {

			int xAnterior = Integer.parseInt(brecordAnteriorTime);
			int xAtual = Integer.parseInt(brecordAtualTime);

			// A numerically smaller current time is taken as a rollover past midnight and its hour
			// becomes 24; the lenient SimpleDateFormat reads hour 24 as the next day's 00, so
			// "235950" to "000010" becomes "240010" and gives 20 seconds.
			if (xAtual >= xAnterior) return getDiferencaSegundosIsolado(brecordAnteriorTime, brecordAtualTime);

			else
				return getDiferencaSegundosIsolado(brecordAnteriorTime,
						"24" + brecordAtualTime.substring(2, brecordAtualTime.length()));

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Any parse failure, including null input, ends here with -1.
		return -1;
	}

	/**
	 * Both strings parse onto the same day in the default time zone, so the result is the plain
	 * clock difference, e.g. "120000" to "120130" gives 90; it is negative when the second time is
	 * earlier.
	 */
	public static int getDiferencaSegundosIsolado(String brecordAnteriorTime, String brecordAtualTime) {

		try {

			SimpleDateFormat format = new SimpleDateFormat("HHmmss");

			java.util.Date anterior = format.parse(brecordAnteriorTime);
			java.util.Date atual = format.parse(brecordAtualTime);

			int diferencaSegundos = (int) ((atual.getTime() - anterior.getTime()) / 1000);

			return diferencaSegundos;

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Returns the elevation angle in radians of the segment from anterior to this record, asin(dz
	 * / 3D length), with both altitudes divided by DIVISAO_ALTURA first; coincident points make
	 * dist 0 and the result NaN, and a null anterior throws.
	 */
	public float getParapenteAnguloThetaz() {

		float[] p1 = new float[] { xModelo, yModelo, barometerAltitude };
		float[] p2 = new float[] { anterior.xModelo, anterior.yModelo, anterior.barometerAltitude };

		p1[2] = p1[2] / TriangulosTesteServidorParalelepipedo2.DIVISAO_ALTURA;

		p2[2] = p2[2] / TriangulosTesteServidorParalelepipedo2.DIVISAO_ALTURA;

		float theta = (float) Math.atan2(p1[1] - p2[1], p1[0] - p2[0]);
		theta = 0 + (float) Math.toRadians(-90);

		float dist = (float) Math
				.sqrt(Math.pow(p1[0] - p2[0], 2) + Math.pow(p1[1] - p2[1], 2) + Math.pow(p1[2] - p2[2], 2));

		float phi = (float) Math.asin((p1[2] - p2[2]) / dist);

		return phi;
	}

	/**
	 * Walks back adding getDiferencaAngulo and treats each heading crossing as a boundary: when
	 * the angle summed since the previous crossing reaches 300 degrees either way, it adds the
	 * latest crossing that closed no turn, if any, and the current one, newest first without
	 * duplicates.
	 */
	public Vector<BRecord> getPontosCompletouGiro(int vezesProcurar) {
		int counter = 0;
		boolean procurando = false;
		int somarGraus = 0;
		BRecord atual = this;

		Vector<BRecord> list = new Vector<>();
		BRecord ultimoGiroVelocidadeSubindo = null;

		boolean terminou = false;

		while (atual != null && counter < vezesProcurar) {

			if (procurando == false && (atual.cruzouContadorGiroEsquerda() || atual.cruzouContadorGiroDireita())) {
				procurando = true;
				counter = 0;
			}

			// acumula
			somarGraus += atual.getDiferencaAngulo();

			// The first crossing also reaches this check in the same iteration, so its sum covers
			// every record from this one back to it.
			if (procurando == true && (atual.cruzouContadorGiroEsquerda() || atual.cruzouContadorGiroDireita())) {

				if (Math.abs(somarGraus) >= 300) {

					if (ultimoGiroVelocidadeSubindo != null && !list.contains(ultimoGiroVelocidadeSubindo))
						list.add(ultimoGiroVelocidadeSubindo);

					if (!list.contains(atual)) list.add(atual);
					counter = 0;

				} else {
					ultimoGiroVelocidadeSubindo = atual;
				}
				// The sum restarts at every crossing, so each check covers only the records
				// between two crossings.
				somarGraus = 0;
			}

			counter++;
			// Grants one extra window of vezesProcurar records when nothing was found; terminou
			// limits it to once.
			if (counter >= vezesProcurar && list.size() == 0 && terminou == false) {
				counter = 0;
				terminou = true;
			}
			atual = atual.anterior;

		}
		// If that extension was used and the newest crossing found lies more than vezesProcurar
		// ids behind this record, the result is discarded.
		if (counter >= vezesProcurar && terminou == true && list.size() > 0
				&& this.id - list.elementAt(0).id > vezesProcurar) list = new Vector<>();
		return list;

	}

	/**
	 * Two phases share one budget of vezesProcurar records: find the nearest crossing at or before
	 * this record, then keep summing angle changes backwards from it; true once the absolute sum
	 * passes 360.
	 */
	public boolean completouGiro(int vezesProcurar) {

		if (anterior == null || anterior.anterior == null) return false;

		int counter = 0;

		BRecord atual = this;
		// encontra o primeiro cruzamento do contador de giro

		boolean procurando = false;

		while (atual != null && counter < vezesProcurar) {

			if (atual.cruzouContadorGiroDireita() || atual.cruzouContadorGiroEsquerda()) {
				procurando = true;
				break;
			}

			counter++;
			atual = atual.anterior;

		}

		if (!procurando) return false;

		int somarGraus = 0;

		while (atual != null && counter < vezesProcurar) {

			somarGraus += atual.getDiferencaAngulo();

			if (Math.abs(somarGraus) > 360) return true;

			counter++;
			atual = atual.anterior;

		}
		return false;
	}

	/**
	 * Signed heading change in whole degrees, positive when the heading falls; across the wrap
	 * point, previous -260 and current 80 give (270-260)+(90-80) = 20, matching a move from 100 to
	 * 80. Zero without two predecessors.
	 */
	public int getDiferencaAngulo() {
		if (anterior == null || anterior.anterior == null) return 0;

		int graus = (int) Math.toDegrees(getParapenteAnguloTheta());
		int grausAnterior = (int) Math.toDegrees(anterior.getParapenteAnguloTheta());

		if (cruzouContadorGiroDireita()) {
			int res = (270 - Math.abs(grausAnterior)) + (90 - graus);
			return res;
		}

		if (cruzouContadorGiroEsquerda()) {
			// Mirror case: previous 80 and current -260 give -((90-80)+(270-260)) = -20.
			int res = -((90 - grausAnterior) + (270 - Math.abs(graus)));
			return res;
		}

		return grausAnterior - graus;
	}

	/**
	 * The heading jumped from positive to below -150, passing the wrap point of the (-270, 90]
	 * range.
	 */
	public boolean cruzouContadorGiroEsquerda() {
		if (anterior == null || anterior.anterior == null) return false;

		int graus = (int) Math.toDegrees(getParapenteAnguloTheta());
		int grausAnterior = (int) Math.toDegrees(anterior.getParapenteAnguloTheta());

		return grausAnterior > 0 && graus < -150;
	}

	/**
	 * The reverse jump, from below -150 to positive.
	 */
	public boolean cruzouContadorGiroDireita() {
		if (anterior == null || anterior.anterior == null) return false;

		int graus = (int) Math.toDegrees(getParapenteAnguloTheta());
		int grausAnterior = (int) Math.toDegrees(anterior.getParapenteAnguloTheta());

		return graus > 0 && grausAnterior < -150;
	}

	/**
	 * Heading in radians within (-3π/2, π/2], taken from anterior to this record in model x/y;
	 * needs a non-null anterior.
	 */
	public float getParapenteAnguloTheta() {

		float[] p1 = new float[] { xModelo, yModelo, barometerAltitude };
		float[] p2 = new float[] { anterior.xModelo, anterior.yModelo, anterior.barometerAltitude };

		p1[2] = p1[2] / TriangulosTesteServidorParalelepipedo2.DIVISAO_ALTURA;

		p2[2] = p2[2] / TriangulosTesteServidorParalelepipedo2.DIVISAO_ALTURA;

		float theta = (float) Math.atan2(p1[1] - p2[1], p1[0] - p2[0]);

		// The -90 degree shift makes motion along +y read 0: atan2 gives 90, minus 90.
		theta = theta + (float) Math.toRadians(-90);

		float dist = (float) Math
				.sqrt(Math.pow(p1[0] - p2[0], 2) + Math.pow(p1[1] - p2[1], 2) + Math.pow(p1[2] - p2[2], 2));

		float phi = (float) Math.asin((p1[2] - p2[2]) / dist);

		return theta;
	}

	public double getVelocidadeKmh() {

		// Zero for the first record.
		if (anterior == null) return 0;

		double distancia = Calculo.distance(lat, lon, anterior.lat, anterior.lon);
		double seconds = Calculo.getDiferencaSegundos(anterior.getTimeHH24mmss(), getTimeHH24mmss());
		// The 3.6 factor turns metres per second into km/h, taking the distance as metres; equal
		// timestamps make seconds 0 and the speed infinite or NaN.
		double velocidade = (distancia / seconds) * 3.6;
		return velocidade;
	}

	/**
	 * This record's point plus up to valor predecessors, newest first, so at most valor+1 points.
	 */
	private Vector<PontoCoordenada> getAnteriorPassado(int valor) {
		BRecord atual = this;
		int counter = 0;
		Vector<PontoCoordenada> list = new Vector<>();
		list.add(new PontoCoordenada(lat, lon, gpsAltitude));

		while (atual != null && counter < valor) {

			counter++;
			atual = atual.anterior;
			if (atual != null) list.add(new PontoCoordenada(atual.lat, atual.lon, atual.gpsAltitude));
		}
		return list;
	}

	/**
	 * Distance over those points divided by the GPS altitude lost, oldest minus current: a
	 * distance of 1000 while dropping from 600 to 500 gives 10; no altitude change divides by
	 * zero.
	 */
	public double getLdAltGPS(int valor) {
		Vector<PontoCoordenada> list = getAnteriorPassado(valor);
		double distancia = Calculo.distance(list);
		PontoCoordenada last = list.lastElement();
		return distancia / (last.getGpsAltitude() - gpsAltitude);
	}

	/**
	 * Picks the highest vario among this record and up to valor predecessors closer than
	 * distanciaThreshold to this one; ties keep the newer record, and the chain's oldest record is
	 * never examined because the loop stops at a record without anterior.
	 */
	public BRecord getMaisSubiu(int valor, float distanciaThreshold) {
		if (anterior == null || valor == 0) return this;

		Vector<BRecord> list = new Vector<>();
		BRecord maisSubiu = this;
		BRecord atual = this;
		int counter = 0;

		while (atual.anterior != null && counter < valor) {

			if (atual.vario > maisSubiu.vario) {
				double distancia = Ponto.getDistancia(this, atual);

				if (distancia < distanciaThreshold) maisSubiu = atual;
			}

			counter++;
			atual = atual.anterior;

		}
		return maisSubiu;
	}

	/**
	 * The first pass matches the two-argument version; the second picks the highest-vario record,
	 * other than that one by id, within the distance threshold and more than
	 * distanciaThresholdAltitude below it. Returns [lower, best], both being the best record when
	 * none qualifies.
	 */
	public List<BRecord> getMaisSubiu(int numeroLinhasPassadas, float distanciaThreshold,
			float distanciaThresholdAltitude) {
		if (anterior == null || numeroLinhasPassadas == 0) return Arrays.asList(this, this);

		Vector<BRecord> list = new Vector<>();
		BRecord maisSubiu = this;
		BRecord atual = this;
		int counter = 0;

		while (atual.anterior != null && counter < numeroLinhasPassadas) {

			if (atual.vario > maisSubiu.vario) {
				double distancia = Ponto.getDistancia(this, atual);

				if (distancia < distanciaThreshold) maisSubiu = atual;
			}

			counter++;
			atual = atual.anterior;

		}

		atual = this;
		counter = 0;
		// Starts below every real value so the first qualifying record is always taken.
		double melhorVario = -Double.MAX_VALUE;
		BRecord maisSubiuSuperior = maisSubiu;

		while (atual.anterior != null && counter < numeroLinhasPassadas) {

			if (atual.vario > melhorVario && atual.id != maisSubiu.id) {
				double distancia = Ponto.getDistancia(this, atual);

				if (distancia < distanciaThreshold
						&& Math.abs(maisSubiu.barometerAltitude - atual.barometerAltitude) > distanciaThresholdAltitude
						&& atual.barometerAltitude < maisSubiu.barometerAltitude) {
					melhorVario = atual.vario;
					maisSubiuSuperior = atual;
				}
			}

			counter++;
			atual = atual.anterior;

		}

		return Arrays.asList(maisSubiuSuperior, maisSubiu);
	}

	public Ponto getPontoModelo() {

		// Altitude here is the raw barometric value, not divided by DIVISAO_ALTURA as in the
		// heading methods.
		return new Ponto("", new float[] { xModelo, yModelo, barometerAltitude });
	}

	public static double getDistanciaMetros(BRecord brecord1, BRecord brecord2) {
		return Ponto.getDistancia(brecord1.getPontoModelo(), brecord2.getPontoModelo());
	}

	public static double getDistanciaMetrosXY(BRecord brecord1, BRecord brecord2) {
		return Ponto.getDistanciaXY(brecord1.getPontoModelo(), brecord2.getPontoModelo());
	}

	/**
	 * Equality by id only, so records left at the default id 0 all compare equal; the duplicate
	 * checks in getPontosCompletouGiro rely on this.
	 */
	@Override
	public boolean equals(Object o) {
		// If the object is compared with itself then return true
		if (this == o) return true;

		// Check if o is an instance of BRecord or not "null instanceof [type]" returns false
		if (!(o instanceof BRecord)) return false;

		// typecast o to BRecord so that we can compare data members
		BRecord c = (BRecord) o;

		// Compare the data members and return
		return this.id == c.id;

	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	// Function that returns true if line
	// (x1, y1, x2, y2) and (x3, y3, x4, y4)
	// intersect
	public static boolean linesIntersect(double x1, double y1, double x2, double y2, double x3, double y3,
			double x4, double y4) {

		// Cross products from P1: tArea2 and rArea2 place P3 and P4 relative to line P1P2, while
		// sArea2 and tArea2 + sArea2 - rArea2 place P1 and P2 relative to line P3P4.
		double a1 = x2 - x1, b1 = y2 - y1;
		double a2 = x3 - x1, b2 = y3 - y1;
		double a3 = x4 - x1, b3 = y4 - y1;

		double tArea2 = a1 * b2 - a2 * b1;
		double rArea2 = a1 * b3 - a3 * b1;
		double sArea2 = a2 * b3 - a3 * b2;

		// Both other points lie on line P1P2: overlap is tested along x, or along y for a vertical
		// segment, and a zero-length first segment returns false.
		if (tArea2 == 0 && rArea2 == 0) { // They are colinear so both on line

			if (a1 != 0) { // y=ax+b

				// True if P3 and P4 straddle P1 on the axis, or P3 is on P2's side and P2 reaches
				// at least one of them.
				return (a3 * a2 <= 0) || //
						((a2 * a1 >= 0) && //
								(a1 > 0 ? //
										(a1 >= a2 || a1 >= a3)
										: //
										(a1 <= a2 || a1 <= a3)));
			} else if (b1 != 0) { // x=ay+b
				return (b3 * b2 <= 0) || ((b2 * b1 >= 0)
						&& (b1 > 0 ? (b1 >= b2 || b1 >= b3) : (b1 <= b2 || b1 <= b3)));
			} else // P1 and P2 coincident
			return false;

		}

		// Each segment's endpoints must sit on opposite sides of, or touch, the other's line;
		// (0,0)-(2,2) against (0,2)-(2,0) gives t=4, r=-4, s=-4, so -16 ≤ 0 and -4·4 ≤ 0, true.
		return (tArea2 * rArea2 <= 0) && (sArea2 * (tArea2 + sArea2 - rArea2) <= 0);

	}

}
