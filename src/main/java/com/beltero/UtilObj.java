package com.beltero;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class UtilObj {
	
	/**
	 * Responsavel em ler entradas de um modelo especificado. Esperado que esteja no formato 
	 * .obj - Pegar a palavra chave v (de vertice) e f (que indica os indices
	 * dos vertices que compoem cada triangulo).
	 * 
	 * @param res recursos de onde o modelo e lido
	 * @param rawresource_R_raw_dna_obj id do recurso raw com o modelo
	 * 
	 * @return faces, cada uma com tres vertices (x, y, z) em ordem invertida.
	 */
	public static Vector<Vector<double[]>> getInfoFaces(Resources res, int rawresource_R_raw_dna_obj) {
		
		InputStream arquivo = res.openRawResource(rawresource_R_raw_dna_obj);

		final String VERTICE = "v";
		final String FACES = "f";
		final String ESPACO = " ";
		Vector<double[]> vetorVertice = new Vector<>();
		Vector<Vector<double[]>> vetorFaces = new Vector<>();
		
		try {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(arquivo));

			String linhaLida = br.readLine();
			while (linhaLida != null) {
				if (!linhaLida.equals("")) {
					
					if (linhaLida.startsWith(VERTICE + ESPACO)) {
						// Splitting on runs of whitespace keeps repeated spaces or tabs from
						// producing empty tokens, which would make parseDouble throw
						// NumberFormatException. That exception is not caught here.
						String[] info = linhaLida.split("\\s+");
						double[] v = new double[3];
						v[0] = Double.parseDouble(info[1]); //x
						v[1] = Double.parseDouble(info[2]); //y
						v[2] = Double.parseDouble(info[3]); //z
						vetorVertice.add(v);
					}
					
					if (linhaLida.startsWith(FACES + ESPACO)) {
						String[] info = linhaLida.split("\\s+");
						// Only the part before '/' is used, so texture and normal indices are
						// ignored. OBJ indices are 1-based, which is why 1 is subtracted below.
						// Negative or out-of-range indices throw from get.
						int idx1 = Integer.parseInt(info[1].split("/")[0]);
						int idx2 = Integer.parseInt(info[2].split("/")[0]);
						int idx3 = Integer.parseInt(info[3].split("/")[0]);
						
						Vector<double[]> faces = new Vector<double[]>();
						faces.add(vetorVertice.get(idx1 - 1));
						faces.add(vetorVertice.get(idx2 - 1));
						faces.add(vetorVertice.get(idx3 - 1));
						
						// copias dos vertices em ordem invertida
						Vector<double[]> faces2 = new Vector<double[]>();
						double[] c = { faces.get(2)[0], faces.get(2)[1], faces.get(2)[2] };
						double[] b = { faces.get(1)[0], faces.get(1)[1], faces.get(1)[2] };
						double[] a = { faces.get(0)[0], faces.get(0)[1], faces.get(0)[2] };
						faces2.add(c);
						faces2.add(b);
						faces2.add(a);
						vetorFaces.add(faces2);
					}
					
				}
				linhaLida = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vetorFaces;
		
	}
	
}
