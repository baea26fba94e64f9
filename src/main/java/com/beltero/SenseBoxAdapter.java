package com.beltero;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Link to a SenseBox over an RFCOMM socket (Serial Port Profile): reads the NMEA lines the device
 * sends ($GPGGA, $GPRMC, $PTAS1) and hands each fix on to localhost port 10113 as one datagram
 * GGA, RMC, PTAS1, the order ServicoPrincipal.lerSocketNmea splits. The static builders write GGA
 * and RMC from a phone fix.
 */
public class SenseBoxAdapter {

	/**
	 * The standard Bluetooth Serial Port Profile UUID.
	 */
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private BluetoothSocket socket = null;
	private BufferedReader reader = null;
	private DatagramSocket serverSocket = null;

	private String ultimaSentencaGPGGA = "";
	private String ultimaSentencaGPRMC = "";
	private String ultimaSentencaPTAS1 = "";
	private String ultimaHoraEnviada = "";

	public SenseBoxAdapter(BluetoothDevice device) {
		this.device = device;
		try {
			// If creation fails, serverSocket stays null and nothing is sent.
			serverSocket = new DatagramSocket();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the socket on the first call; every call then tells whether the link still holds.
	 * A failed connect throws.
	 */
	public boolean connect() throws IOException {
		if (socket == null) {
			socket = device.createRfcommSocketToServiceRecord(MY_UUID);
			socket.connect();
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()), 256);
		}
		return socket.isConnected();
	}

	/**
	 * Blocks for the next line, then reads those already waiting. The end of the stream throws,
	 * which ends the session in ThreadSenseBox.
	 */
	public void readAllNewValues() throws IOException {
		do {
			String linha = reader.readLine();
			if (linha == null) {
				throw new IOException("sensebox desconectado");
			}
			System.out.println("leu sensebox: " + linha);
			if (linha.contains("GPGGA")) {
				ultimaSentencaGPGGA = linha;
			} else if (linha.contains("GPRMC")) {
				ultimaSentencaGPRMC = linha;
			} else if (linha.contains("PTAS1")) {
				ultimaSentencaPTAS1 = linha;
			}
		} while (reader.ready());

		// As XCTracerInputListener: a fix goes out once, when GGA and RMC carry the same time and
		// a PTAS1 has been read.
		String horaGGA = getHora(ultimaSentencaGPGGA);
		if (!ultimaSentencaPTAS1.equals("") && !horaGGA.equals("")
				&& horaGGA.equals(getHora(ultimaSentencaGPRMC)) && !horaGGA.equals(ultimaHoraEnviada)) {
			ultimaHoraEnviada = horaGGA;
			enviarUdp(ultimaSentencaGPGGA + "\r\n" + ultimaSentencaGPRMC + "\r\n" + ultimaSentencaPTAS1);
		}
	}

	private static String getHora(String sentenca) {
		String[] campos = sentenca.split(",");
		return campos.length > 1 ? campos[1] : "";
	}

	private void enviarUdp(String msg) throws IOException {
		if (serverSocket == null) {
			return;
		}
		System.out.println("enviar udp sensebox = " + msg);
		byte[] sendData = msg.getBytes();
		serverSocket.send(new DatagramPacket(sendData, sendData.length, InetAddress.getByName("localhost"), 10113));
	}

	public void disconectarUdp() {
		if (serverSocket != null) {
			serverSocket.close();
		}
	}

	/**
	 * Closes the Bluetooth link, which also ends a blocked read.
	 */
	public void onDestroy() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			System.out.println("close() of sensebox socket failed");
		}
	}

	/**
	 * $GPGGA from a fix; time is epoch ms UTC. HDOP and geoid separation are left empty.
	 */
	public static String getSenseBoxeGga(double lat, double lon, double altitude, long time, int fixQuality, int sats) {
		String str = "GPGGA," + getHoraUTC(time) + "," + getLatNmea(lat) + "," + getLonNmea(lon) + ","
				+ fixQuality + "," + String.format(Locale.US, "%02d", sats) + ",,"
				+ String.format(Locale.US, "%.1f", altitude) + ",M,,M,,";
		return "$" + str + "*" + String.format("%02X", XCTracerInputListener.getCheckSum(str));
	}

	/**
	 * $GPRMC from a fix; time is epoch ms UTC, speed in knots, bearing in degrees.
	 */
	public static String getSenseBoxeRmc(long time, double lat, double lon, double bearing, double speedKnots) {
		SimpleDateFormat data = new SimpleDateFormat("ddMMyy", Locale.US);
		data.setTimeZone(TimeZone.getTimeZone("UTC"));
		String str = "GPRMC," + getHoraUTC(time) + ",A," + getLatNmea(lat) + "," + getLonNmea(lon) + ","
				+ String.format(Locale.US, "%.1f,%.1f", speedKnots, bearing) + "," + data.format(new Date(time)) + ",,";
		return "$" + str + "*" + String.format("%02X", XCTracerInputListener.getCheckSum(str));
	}

	private static String getHoraUTC(long time) {
		SimpleDateFormat hora = new SimpleDateFormat("HHmmss", Locale.US);
		hora.setTimeZone(TimeZone.getTimeZone("UTC"));
		return hora.format(new Date(time)) + ".00";
	}

	// ddmm.mmmm,N|S
	private static String getLatNmea(double lat) {
		return getGrausMinutos(Math.abs(lat), "%02d") + (lat < 0 ? ",S" : ",N");
	}

	// dddmm.mmmm,E|W
	private static String getLonNmea(double lon) {
		return getGrausMinutos(Math.abs(lon), "%03d") + (lon < 0 ? ",W" : ",E");
	}

	private static String getGrausMinutos(double graus, String formatoGraus) {
		int g = (int) graus;
		return String.format(Locale.US, formatoGraus, g) + String.format(Locale.US, "%07.4f", (graus - g) * 60.0d);
	}
}
