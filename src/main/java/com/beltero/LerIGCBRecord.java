package com.beltero;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the B records of an IGC file for the replay.
 */
public class LerIGCBRecord {

	/**
	 * "test.igc" is the track bundled as a raw resource; any other path is a file on storage. Each
	 * record gets the flight date of the HFDTE header (HFDTEDDMMYY or HFDTEDATE:DDMMYY,NN) as
	 * yyyyMMdd; without one, the date Calculo takes from the file name. A B record with the same
	 * time as the one kept before it, or that does not parse, is left out. On IOException the
	 * records read so far are returned.
	 */
	public static Vector<BRecord> getDadosIGC(String path, Resources res) {
		System.out.println("###getDadosIGC chamado " + path);

		Vector<BRecord> registros = new Vector<BRecord>();
		String data = Calculo.getDataArquivoIGCYYYYMMDD(path);
		BRecord anterior = null;
		try {
			BufferedReader bf;
			if (path.equals("test.igc")) {
				bf = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.test)));
			} else {
				bf = new BufferedReader(new FileReader(path));
			}
			String linha = bf.readLine();
			while (linha != null) {
				try {
					if (linha.startsWith("HFDTE")) {
						int inicio = linha.indexOf(':') >= 0 ? linha.indexOf(':') + 1 : 5;
						String ddmmyy = linha.substring(inicio, inicio + 6);
						Integer.parseInt(ddmmyy);
						data = "20" + ddmmyy.substring(4, 6) + ddmmyy.substring(2, 4) + ddmmyy.substring(0, 2);
					} else if (linha.startsWith("B")) {
						BRecord registro = new BRecord(linha);
						registro.dataYYYYMMDD = data;
						// o replay divide pelo intervalo de tempo: horario repetido fica de fora
						if (anterior == null || !anterior.timeHH24mmss.equals(registro.timeHH24mmss)) {
							registros.add(registro);
							anterior = registro;
						}
					}
				} catch (Throwable t) {
					System.out.println("linha IGC ignorada: " + linha);
				}
				linha = bf.readLine();
			}
			bf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return registros;
	}
}
