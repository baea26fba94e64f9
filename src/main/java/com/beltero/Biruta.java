/*
 * Builds a windsock model in three variants from OBJ-format raw resources and draws one of them
 * per call, chosen by wind speed. The constructor runs inicializar, which has getInfoFacesBiruta
 * parse each resource into triangles grouped by object name. Each named group is then handed to
 * one of three OpenglTriangulosMoverBiruta meshes. draw is synchronized and tracks the calling
 * thread; when the caller changes, all three meshes get resetOpenGL before drawing. Static helpers
 * return 2D outlines for the letters N, E, S and W and for compass rose arrows, each scaled by 5.
 */
package com.beltero;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Biruta {

	/**
	 * Id of the thread that last ran draw. It starts at 0 and Java thread ids are positive, so the
	 * first draw always resets the meshes.
	 */
	private volatile long ultimoThread;
	/**
	 * Records each thread id that has called draw. Only the keys are consulted, and every stored
	 * value is true.
	 */
	private volatile Map<Long, Boolean> threadExecutor = new HashMap<Long, Boolean>();
	private volatile Resources res;
	
	/**
	 * Meshes for wind speeds above 25, above 10 up to 25, and 10 or below. Each is filled with its
	 * groups in inicializar.
	 */
	private volatile OpenglTriangulosMoverBiruta triangulos = new OpenglTriangulosMoverBiruta(null);
	private volatile OpenglTriangulosMoverBiruta triangulosMedio = new OpenglTriangulosMoverBiruta(null);	
	private volatile OpenglTriangulosMoverBiruta trianguloFraco = new OpenglTriangulosMoverBiruta(null);
	
	public Biruta(Resources res)
	{
		// res must be set before inicializar, since getInfoFacesBiruta opens the raw resources
		// through it. All file parsing therefore happens on the constructing thread.
		this.res = res;
		inicializar();
	}
	
	private void inicializar()
	{
		double distHorizontal = 100.0f;
		
		getPontosLetraE(distHorizontal);
		
		getPontosLetraN(distHorizontal);
		
		HashMap<String, Vector<Vector<double[]>>> dadosFacesBiruta;
		// HashMap.get returns null for a group name missing from the resource, and that null is
		// passed straight to adicionar. The cylinder gets the leading triple (0.5, 0.5, 0.5); the
		// cones alternate between (0.8, 0.5, 0.5) and (0.9, 0.9, 0.9).
		dadosFacesBiruta = getInfoFacesBiruta(R.raw.objbiruta_v2);
		triangulos.adicionar(dadosFacesBiruta.get("Cylinder.001"), null, 0.5f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.001_Cone.001"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.002_Cone.001"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.003_Cone.001"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.004_Cone.001"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.005_Cone.001"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulos.adicionar(dadosFacesBiruta.get("Cone.006_Cone.001"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		
		// Same pattern for the medium mesh; its group names carry a different numeric suffix than
		// the full mesh's.
		dadosFacesBiruta = getInfoFacesBiruta(R.raw.objbirutamedio_v2);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cylinder.002"), null, 0.5f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cone.001_Cone.003"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cone.003_Cone.002"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cone.004_Cone.002"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cone.005_Cone.002"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		triangulosMedio.adicionar(dadosFacesBiruta.get("Cone.006_Cone.002"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		
		dadosFacesBiruta = getInfoFacesBiruta(R.raw.objbirutafraco_v2);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cylinder.003"), null, 0.5f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cone.001_Cone.004"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cone.003_Cone.003"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cone.004_Cone.003"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cone.005_Cone.003"), null, 0.8f, 0.5f, 0.5f, 1.0f, 0.0f, false, false);
		trianguloFraco.adicionar(dadosFacesBiruta.get("Cone.006_Cone.003"), null, 0.9f, 0.9f, 0.9f, 1.0f, 0.0f, false, false);
	}
	
	/**
	 * Reads OBJ lines: an "o" line starts a named group, a "v" line appends a vertex, and an "f"
	 * line adds one triangle to the current group. On IOException it prints the trace and returns
	 * the groups parsed so far. Parse and index errors are not caught and propagate to the caller.
	 */
	private HashMap<String, Vector<Vector<double[]>>>  getInfoFacesBiruta(int objparapente) {
    	// devolve o nome do objeto com a lista de vetores de 3 pontos referente a este objeto
    	HashMap<String, Vector<Vector<double[]>>> faces = new HashMap<String, Vector<Vector<double[]>>>();
    	InputStream instream;

		// open the file for reading
		instream = res.openRawResource(objparapente);
		
		// populate the vectors of known data points from the input file
		Vector<double[]> posicoes = new Vector<double[]>();
		// Current group name. Face lines must come after an "o" line, because faces only has a
		// list for names seen on "o" lines.
		String objeto = "";
		try {
			BufferedReader bufferreader = new BufferedReader(new InputStreamReader(instream));
			String din = bufferreader.readLine();
			String[] data;
			double[] dados;
			double[] pontoA;
			double[] pontoB;
			double[] pontoC;
			Vector<double[]> coordenadas;
			Vector<double[]> trianguloj;
			while (din != null) {
				// Blank lines are skipped.
				if (din.equals("")) {
				} else {
					if (din.startsWith("o ")) {
						// Splitting on runs of whitespace keeps a doubled space from yielding an
						// empty token.
						data = din.split("\\s+");
						objeto=data[1];
						// A repeated "o" name keeps appending to its existing list instead of
						// replacing it.
						if (!faces.containsKey(objeto))
							faces.put(objeto,new Vector<Vector<double[]>>());
					}
					if (din.startsWith("v ")) {
						// "v 1.0 2.0 3.0" yields {1.0, 2.0, 3.0}; any tokens after the fourth are
						// ignored.
						data=din.split("\\s+");
						dados=new double[3];
						dados[0]=Double.parseDouble(data[1]);
						dados[1]=Double.parseDouble(data[2]);
						dados[2]=Double.parseDouble(data[3]);
						// posicoes is never cleared between objects, so face indices count from
						// the first vertex in the file, as OBJ numbering does.
						posicoes.add(dados);
					}
					if (din.startsWith("f ")) {
						data = din.split("\\s+");
						// A token such as "3/1/2" yields vertex index 3; texture and normal
						// indices are dropped. Only the first three vertices of a face line are
						// read.
						int ptA = Integer.parseInt(data[1].split("/")[0]);
						int ptB = Integer.parseInt(data[2].split("/")[0]);
						int ptC = Integer.parseInt(data[3].split("/")[0]);
						coordenadas = new Vector<double[]>();
						// Subtracting 1 turns OBJ's 1-based index into the Vector's 0-based one,
						// so index 3 reads posicoes.get(2).
						coordenadas.add(posicoes.get(ptA-1));
						coordenadas.add(posicoes.get(ptB-1));
						coordenadas.add(posicoes.get(ptC-1));
						trianguloj = new Vector<double[]>();
						// Fresh copies are needed because a vertex shared by several faces is the
						// same array in posicoes. Scaling it in place would scale and shift it
						// again for every face that uses it.
						pontoC = new double[]{coordenadas.get(2)[0],coordenadas.get(2)[1],coordenadas.get(2)[2]};
						pontoB = new double[]{coordenadas.get(1)[0],coordenadas.get(1)[1],coordenadas.get(1)[2]};
						pontoA = new double[]{coordenadas.get(0)[0],coordenadas.get(0)[1],coordenadas.get(0)[2]};
						// Each point is scaled by 1.7, then its y is lowered by 45. For example,
						// (1, 2, 3) becomes (1.7, -41.6, 5.1).
						pontoC[0] *= 1.7;
						pontoC[1] *= 1.7;
						pontoC[2] *= 1.7;
						pontoB[0] *= 1.7;
						pontoB[1] *= 1.7;
						pontoB[2] *= 1.7;
						pontoA[0] *= 1.7;
						pontoA[1] *= 1.7;
						pontoA[2] *= 1.7;
						double altura = -45.0f;
						pontoC[1] += altura;
						pontoB[1] += altura;
						pontoA[1] += altura;
						// A, B and C keep the order of the face line, which preserves the file's
						// winding.
						trianguloj.add(pontoA);
						trianguloj.add(pontoB);
						trianguloj.add(pontoC);	
						faces.get(objeto).add(trianguloj);
					}
				}
				din = bufferreader.readLine();
			}
			bufferreader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    	return faces;
    }
	
	/**
	 * Called only from draw, which already holds this object's lock; the lock is reentrant.
	 */
	private synchronized void resetOpenGL() {
		triangulos.resetOpenGL();
		triangulosMedio.resetOpenGL();
		trianguloFraco.resetOpenGL();
	}
	
	/**
	 * Picks exactly one mesh by velocidadeVento and draws it with the given matrices and possol.
	 * The last two arguments, 1.0f and 0.5f, are the same for every mesh.
	 */
	public synchronized void draw(float[] mvpMatrix, float[] transrotate, float[] translate, double velocidadeVento, float[] possol) {
		
		long id = Thread.currentThread().getId();
		// Each thread id is stored once, on its first call.
		if(!threadExecutor.keySet().contains(id))
			threadExecutor.put(id, true);
		// When a different thread draws than last time, all three meshes are reset before
		// ultimoThread is updated.
		if(ultimoThread != id)
		{
			resetOpenGL();
			ultimoThread = id;
		}
		// The bounds are strict: 25.1 uses triangulos, 25 and 10.5 use triangulosMedio, and 10 or
		// less uses trianguloFraco.
		if(velocidadeVento > 25)
		{
			triangulos.draw(mvpMatrix, transrotate,translate,possol,1.0f,0.5f);
		}
		else if(velocidadeVento > 10)
		{
			triangulosMedio.draw(mvpMatrix, transrotate,translate,possol,1.0f,0.5f);
		}
		else
		{
			trianguloFraco.draw(mvpMatrix, transrotate,translate,possol,1.0f,0.5f);
		}
	}
	
	/**
	 * Calculates the outline points of the letter W, scaled by 5 and shifted left.
	 * @param width horizontal offset applied to the points.
	 * @return the outline points of the W.
	 */
	private static Vector<double[]> getPontosLetraW(double width)
	{
		Vector<double []> dataVector = new Vector<double []>();
		dataVector.add(new double [] {0.1955, 1.2492, 0.0});
		dataVector.add(new double [] {0.7806, -0.8998, 0.0});
		dataVector.add(new double [] {1.2665, 1.2492, 0.0});
		dataVector.add(new double [] {1.606,1.2492, 0.0});
		dataVector.add(new double [] {0.9425, -1.2492, 0.0});
		dataVector.add(new double [] {0.6048, -1.2492, 0.0});
		dataVector.add(new double [] {-0.0008, 0.9377, 0.0});
		dataVector.add(new double [] {-0.6065, -1.2492, 0.0});
		dataVector.add(new double [] {-0.9442, -1.2492, 0.0});
		dataVector.add(new double [] {-1.6077, 1.2492, 0.0});
		dataVector.add(new double [] {-1.2682, 1.2492, 0.0});
		dataVector.add(new double [] {-0.7822, -0.8998, 0.0});
		dataVector.add(new double [] {-0.1972, 1.2492, 0.0});
		
		double [] data;
		// Each point is changed in place: x and y are multiplied by 5 and z stays 0.
		for (int i=0; i<dataVector.size(); i++) {
			data = dataVector.elementAt(i);
			data[0] *= 5.0;
			data[1] *= 5.0;
			// x is shifted by -(width - 10), which is -90 for width 100. The first point (0.1955,
			// 1.2492) becomes (-89.0225, 6.246).
			data[0] -= width-10;
		}
		return dataVector;
	}
	
	/**
	 * Calculates the outline points of the letter E, scaled by 5 and shifted right.
	 * @param width horizontal offset applied to the points.
	 * @return the outline points of the E.
	 */
	private static Vector<double[]> getPontosLetraE(double width)
	{
		Vector<double[]> dataVector = new Vector<double[]>();
		dataVector.add(new double[] {0.8524, 0.9510, 0.0});
		dataVector.add(new double[] {-0.5524, 0.9510, 0.0});
		dataVector.add(new double[] {-0.5524, 0.1500, 0.0});
		dataVector.add(new double[] {0.8524, 0.1500, 0.0});
		dataVector.add(new double[] {0.8524,-0.1500, 0.0});
		dataVector.add(new double[] {-0.5524, -0.1500, 0.0});
		dataVector.add(new double[] {-0.5524, -0.9510, 0.0});
		dataVector.add(new double[] {0.8524,  -0.9510, 0.0});
		dataVector.add(new double[] {0.8524,  -1.2510, 0.0});
		dataVector.add(new double[] {-0.8524, -1.2510, 0.0});
		dataVector.add(new double[] {-0.8524, 1.2510, 0.0});
		dataVector.add(new double[] {0.8524, 1.2510, 0.0});
		
		double[] data;
		// Same scaling as the other letters, but x is shifted by +(width - 10).
		for (int i=0; i<dataVector.size(); i++) {
			data = dataVector.elementAt(i);
			data[0] *= 5.0;
			data[1] *= 5.0;
			// With width 100, the first point (0.8524, 0.9510) becomes (94.262, 4.755).
			data[0] += width-10;
		}
		
		return dataVector;
	}
	
	/**
	 * Calculates the outline points of the letter S, scaled by 5 and shifted down.
	 * @param width vertical offset applied to the points.
	 * @return the outline points of the S.
	 */
	private static Vector<double[]> getPontosLetraS(double width)
	{
		Vector<double[]> dataVector = new Vector<double[]>();
		// The first and last points are identical, so the returned path closes on itself.
		dataVector.add(new double [] {0.5588, -0.2829, 0.0});
		dataVector.add(new double [] {0.6272, -0.4725, 0.0});
		dataVector.add(new double [] {0.5592, -0.7292, 0.0});
		dataVector.add(new double [] {0.3930, -0.8256, 0.0});
		dataVector.add(new double [] {-0.0806, -0.9896, 0.0});
		dataVector.add(new double [] {-0.8143, -0.8256, 0.0});
		dataVector.add(new double [] {-0.8143, -1.0856, 0.0});
		dataVector.add(new double [] {-0.0806,-1.2823, 0.0});
		dataVector.add(new double [] {0.6532, -1.0856, 0.0});
		dataVector.add(new double [] {0.8194, -0.9222, 0.0});
		dataVector.add(new double [] {0.9273, -0.4723, 0.0});
		dataVector.add(new double [] {0.8186, -0.0229, 0.0});
		dataVector.add(new double [] {0.6524, 0.1405, 0.0});
		dataVector.add(new double [] {-0.4006, 0.4611, 0.0});
		dataVector.add(new double [] {-0.5666, 0.6243, 0.0});
		dataVector.add(new double [] {-0.5888, 0.7108, 0.0});
		dataVector.add(new double [] {-0.5665, 0.7971, 0.0});
		dataVector.add(new double [] {-0.4003, 0.9605, 0.0});
		dataVector.add(new double [] {0.1234, 1.0631, 0.0});
		dataVector.add(new double [] {0.6470, 0.9605, 0.0});
		dataVector.add(new double [] {0.6470, 1.2205, 0.0});
		dataVector.add(new double [] {0.1234, 1.3508, 0.0});
		dataVector.add(new double [] {-0.6601, 1.2205, 0.0});
		dataVector.add(new double [] {-0.8263, 1.0571, 0.0});
		dataVector.add(new double [] {-0.9193, 0.7110, 0.0});
		dataVector.add(new double [] {-0.8270, 0.3645, 0.0});
		dataVector.add(new double [] {-0.6608, 0.2011, 0.0});
		dataVector.add(new double [] {0.3926, -0.1195, 0.0});
		dataVector.add(new double [] {0.5588, -0.2829, 0.0});
		
		double [] data;
		for (int i=0; i<dataVector.size(); i++) {
			data = dataVector.elementAt(i);
			data[0] *= 5.0;
			data[1] *= 5.0;
			// Here y, not x, is shifted by -(width - 10). With width 100, (0.5588, -0.2829)
			// becomes (2.794, -91.4145).
			data[1] -= width-10;
		}
		
		return dataVector;
	}
	
	/**
	 * Calculates the points of the four white arrows of the compass rose, scaled by 5.
	 * @param width not used.
	 * @return the points of the four arrows.
	 */
	@SuppressWarnings("unused")
	private static Vector<Vector<double[]>> getPontosRosaVentosBranco(double width)
	{
		Vector<Vector<double[]>> data = new Vector<Vector<double[]>>();
		Vector<double[]> data1 = new Vector<double[]>();
		// data1 and data3 start identical, as do data2 and data4. data2 negates data1's three
		// points through the origin.
		data1.add(new double[] {0, 0, 0});
		data1.add(new double[] {0.0, 11.6164, 0.0});
		data1.add(new double[] {1.8418, 1.8393, 0.0});
		Vector<double[]> data2 = new Vector<double[]>();
		data2.add(new double[] {0, 0, 0});
		data2.add(new double[] {0.0, -11.6164, 0.0});
		data2.add(new double[] {-1.8418, -1.8393, 0.0});
		Vector<double[]> data3 = new Vector<double[]>();
		data3.add(new double[] {0, 0, 0});
		data3.add(new double[] {0.0, 11.6164, 0.0});
		data3.add(new double[] {1.8418, 1.8393, 0.0});
		Vector<double[]> data4 = new Vector<double[]>();
		data4.add(new double[] {0, 0, 0});
		data4.add(new double[] {0.0, -11.6164, 0.0});
		data4.add(new double[] {-1.8418, -1.8393, 0.0});
		// rotation axis (z)
		double [] coord = new double[3];
		 coord[0]=0;
		 coord[1]=0;
		 coord[2]=1;
		// Each point of data4 and data3 is passed to CalculoMatriz.aplicarRotacaoEixo with a 90
		// degree angle about the z axis set in coord. Only data1 and data2 skip this step.
		for (double[] n4 : data4)
			CalculoMatriz.aplicarRotacaoEixo(n4, Math.toRadians(360f/4f), coord);
		for (double[] n3 : data3)
			CalculoMatriz.aplicarRotacaoEixo(n3, Math.toRadians(360f/4f), coord);
		data.add(data1);
		data.add(data2);
		data.add(data3);
		data.add(data4);
		
		for (Vector<double[]> vec: data) {
			double [] n;
			for (int i=0; i<vec.size(); i++) {
				n = vec.elementAt(i);
				// Only x and y are scaled; z is 0 for every point here.
				n[0] *= 5.0;
				n[1] *= 5.0;
			}
		}	
		return data;
	}
	
	/**
	 * Calculates the points of the four black arrows of the compass rose, scaled by 5.
	 * @param width not used.
	 * @return the points of the four arrows.
	 */
	@SuppressWarnings("unused")
	private static Vector<Vector<double[]>> getPontosRosaVentosPreto(double width)
	{
		Vector<Vector<double[]>> data = new Vector<Vector<double[]>>();
		Vector<double[]> data1 = new Vector<double[]>();
		// These are the white arrows with the x of the third point negated, placing each black
		// arrow on the opposite side of its shaft.
		data1.add(new double[] {-0.0, 0, 0});
		data1.add(new double[] {-0.0, 11.6164, 0.0});
		data1.add(new double[] {-1.8418, 1.8393, 0.0});
		Vector<double[]> data2 = new Vector<double[]>();
		data2.add(new double[] {-0.0, 0, 0});
		data2.add(new double[] {-0.0, -11.6164, 0.0});
		data2.add(new double[] {1.8418, -1.8393, 0.0});
		Vector<double[]> data3 = new Vector<double[]>();
		data3.add(new double[] {-0.0, 0, 0});
		data3.add(new double[] {-0.0, 11.6164, 0.0});
		data3.add(new double[] {-1.8418, 1.8393, 0.0});
		Vector<double[]> data4 = new Vector<double[]>();
		data4.add(new double[] {-0.0, 0, 0});
		data4.add(new double[] {-0.0, -11.6164, 0.0});
		data4.add(new double[] {1.8418, -1.8393, 0.0});
		// rotation axis (z)
		double [] coord = new double[3];
		 coord[0]=0;
		 coord[1]=0;
		 coord[2]=1;
		// Same quarter-turn about z as for the white arrows, applied to data4 and data3.
		for (double[] n4 : data4)
			CalculoMatriz.aplicarRotacaoEixo(n4, Math.toRadians(360f/4f), coord);
		for (double[] n3 : data3)
			CalculoMatriz.aplicarRotacaoEixo(n3, Math.toRadians(360f/4f), coord);
		data.add(data1);
		data.add(data2);
		data.add(data3);
		data.add(data4);
		
		for (Vector<double[]> vec: data) {
			double [] n;
			for (int i=0; i<vec.size(); i++) {
				n = vec.elementAt(i);
				n[0] *= 5.0;
				n[1] *= 5.0;
			}
		}	
		return data;
	}
	
	/**
	 * Calculates the outline points of the letter N, scaled by 5 and shifted up.
	 * @param width vertical offset applied to the points.
	 * @return the outline points of the N.
	 */
	private static Vector<double[]> getPontosLetraN(double width)
	{
		Vector<double[]> dataVector = new Vector<double[]>();
		dataVector.add(new double[] {-0.9845, 1.2514, 0.0 });
		dataVector.add(new double[] {-0.6384, 1.2514, 0.0 });
		dataVector.add(new double[] {0.673, -0.7274, 0.0 });
		dataVector.add(new double[] {0.673, 1.2514, 0.0 });
		dataVector.add(new double[] {0.9845, 1.2514, 0.0 });
		dataVector.add(new double[] {0.9845, -1.2514, 0.0 });
		dataVector.add(new double[] {0.6480, -1.2514, 0.0 });
		dataVector.add(new double[] {-0.6672, 0.7223, 0.0 });
		dataVector.add(new double[] {-0.6672, -1.2514, 0.0 });
		dataVector.add(new double[] {-0.9845, -1.2514, 0.0 });

		double[] data;
		for (int i=0; i<dataVector.size(); i++) {
			data = (double[])dataVector.elementAt(i);
			data[0] *= 5.0;
			data[1] *= 5.0;
			// y is shifted up by width - 10. With width 100, the first point (-0.9845, 1.2514)
			// becomes (-4.9225, 96.257).
			data[1] += width-10;
		}
		return dataVector;
	}

}
