/*
 * Builds a compass-rose scene once, at construction, and draws it through one shared
 * OpenglTriangulosMover. inicializar reads letter meshes from a raw OBJ resource and adds them to
 * that mover. It also adds a 100-unit circle and the white and black spike triangles, each after
 * GeradorTriangulosPoligono turns it into triangles. draw is synchronized and passes the caller's
 * matrices to the mover. When the drawing thread differs from the one that drew last, it first
 * calls resetOpenGL on the mover.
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

public class RosaDosVentos {
	/**
	 * Holds every mesh registered in inicializar. Both draw and resetOpenGL act on this single
	 * instance.
	 */
	private volatile OpenglTriangulosMover triangulos = new OpenglTriangulosMover();

	/**
	 * Used only to open the raw OBJ resource, so it must be ready before the constructor runs
	 * inicializar.
	 */
	private volatile Resources res;
	
	/**
	 * All geometry is built here, on the constructing thread. No OpenGL call is made until draw.
	 */
	public RosaDosVentos(Resources res) {
		this.res = res;
		inicializar();
	}

	// le um arquivo .obj e devolve, por nome de objeto, as faces (triangulos) com seus vertices
	private HashMap<String, Vector<Vector<double[]>>> getInfoFacesLetras(int objletras){
		// Keyed by the name on each "o" line. A name that repeats adds its faces to the list it
		// already has, so no faces are lost.
		HashMap<String, Vector<Vector<double[]>>> letras = new HashMap<String, Vector<Vector<double[]>>>();
		  // pega o arquivo com as informacoes das letras contendo os arquivos 3d com suas respectivas coordenadas 
		  InputStream inputStream = res.openRawResource(objletras);
	      // One vertex list for the whole file, because OBJ face indices count from the first
	      // vertex in the file, not from the current object.
	      Vector<double[]> vertices = new Vector<double[]>();
	      try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String linha = reader.readLine();
			// Until an "o" line is read, the name is empty, and no entry exists for it in the map.
			// So faces must follow an "o" line.
			String name = "";
			while (linha != null) {
				// Blank lines are skipped. Lines without the prefixes "o ", "v " or "f "
				// (comments, normals, materials) match no branch and are ignored.
				if (!linha.equals("")){
					if (linha.startsWith("o ")){
						// Fields are split on runs of whitespace, so doubled spaces do not shift
						// the fields.
						String [] partes = linha.split("\\s+");
						name = partes[1];
						if (!letras.containsKey(name)){
							letras.put(name, new Vector<Vector<double[]>>());
						}
					}
					if (linha.startsWith("v ")){
						String [] partes = linha.split("\\s+");
						// Only x, y and z are read. A fourth w value, if present, is dropped.
						vertices.add(new double[]{Double.parseDouble(partes[1]), Double.parseDouble(partes[2]), Double.parseDouble(partes[3])});
					}
					if (linha.startsWith("f ")){
						String []  partes      = linha.split("\\s+");
						// Each token keeps only its vertex index, so "7/2/5" gives 7. Only the
						// first three tokens are read, so faces must be triangles.
						int []     face        = new int[]{Integer.parseInt(partes[1].split("/")[0]),Integer.parseInt(partes[2].split("/")[0]),Integer.parseInt(partes[3].split("/")[0])};
						
						Vector<double[]> face_3d_join = new Vector<double[]>();
						// OBJ indices start at 1, hence the minus one. For "f 3 1 2", this picks
						// vertices[2], vertices[0] and vertices[1].
						face_3d_join.add(vertices.get(face[0] - 1));
						face_3d_join.add(vertices.get(face[1] - 1));
						face_3d_join.add(vertices.get(face[2] - 1));
						
						// The face is stored as new arrays in reversed order, which flips its
						// winding. In the example above, the stored face is copies of vertices[1],
						// vertices[0] and vertices[2], so no face shares an array with the vertex
						// list.
						Vector<double[]> face_3d_join_inverso = new Vector<double[]>();
						double[] v1_f = new double[]{(face_3d_join.get(2))[0],(face_3d_join.get(2))[1],(face_3d_join.get(2))[2]};
						double[] v2_f = new double[]{(face_3d_join.get(1))[0],(face_3d_join.get(1))[1],(face_3d_join.get(1))[2]};
						double[] v3_f = new double[]{(face_3d_join.get(0))[0],(face_3d_join.get(0))[1],(face_3d_join.get(0))[2]};
						
						
						face_3d_join_inverso.add(v1_f);
						face_3d_join_inverso.add(v2_f);
						face_3d_join_inverso.add(v3_f);
						
						// Ordem inversa 
						letras.get(name).add(face_3d_join_inverso);
					}
					
				}
				linha = reader.readLine();
			}
			reader.close();
	      } catch (IOException e) {
			e.printStackTrace();
	      }
	      return letras;
	}
	
	/**
	 * Adds the meshes in this order: letters, then circle, then white spikes, then black spikes.
	 */
	private void inicializar(){
		Vector<double[]> poligono_espaco_aberto            = new Vector<double[]>();
		// circulo de raio 100 em passos de PI/16
		for (double i = 0; i < 2*Math.PI; i=i+ Math.PI/16 ) { 
			// The angle moves in steps of PI/16 from 0 while it is below 2*PI. For example, i =
			// PI/2 gives about (0, 100).
			poligono_espaco_aberto.add(new double[]{100*Math.cos(i), 100*(float)Math.sin(i)});
		}
		
		Vector<double[]> tempW = getPontosLetraW(100);
		Vector<double[]> tempS = getPontosLetraS(100);
		Vector<double[]> tempE = getPontosLetraE(100);
		Vector<double[]> tempN = getPontosLetraN(100);
		
		Vector<Vector<double[]>> temp_pontos_Bordas_rosa                   = getPontosRosaVentosBranco(100);
		Vector<Vector<double[]>> temp_pontos_Bordas_rosa_fundo_preto       = getPontosRosaVentosPreto(100);
		
		// PEGA VETORES DAS LETRAS MODELADAS 
		HashMap<String, Vector<Vector<double[]>>> test = getInfoFacesLetras(R.raw.objletrasrosas);
		// Every letter object gets the same four colour-like floats (0.9, 0.95, 0.90, 1) and the
		// same last three arguments.
		for (String name_letra : test.keySet()) {
			triangulos.adicionar(test.get(name_letra), 0.9f, 0.95f, 0.90f, 1f, 0f, true, false);
		}
		// The circle outline goes through getTriangulosEspacoAereo with -1 and 0f. The spike
		// outlines below use 1 and 4f.
		triangulos.adicionar(GeradorTriangulosPoligono.getTriangulosEspacoAereo(poligono_espaco_aberto, -1, 0f, true, true),0.5f, 0.5f, 0.5f, 0.3f, 0f, false, false);
		// Each of the four white spikes is triangulated and added on its own.
		for (Vector<double[]> poligono_espaco_fechado_temp : temp_pontos_Bordas_rosa) {
			triangulos.adicionar(GeradorTriangulosPoligono.getTriangulosEspacoAereo(poligono_espaco_fechado_temp, 1, 4f, true, true), 1f, 1f, 1f, 0.1f, 0f, false, false);
		}
		
		for (Vector<double[]> poligono_espaco_fechado_temp_preto : temp_pontos_Bordas_rosa_fundo_preto) {
			triangulos.adicionar(GeradorTriangulosPoligono.getTriangulosEspacoAereo(poligono_espaco_fechado_temp_preto, 1, 4f, true, true), 0f, 0f, 0f, 0.1f, 0f, false, false);	
		}
	}
	
	
	/**
	 * Id of the thread that called draw last. It starts at 0, and Java thread ids are positive, so
	 * the very first draw always calls resetOpenGL.
	 */
	private volatile long ultimoThread;
	/**
	 * Records each thread id that has called draw, always with the value true.
	 */
	private volatile  Map<Long, Boolean> threadExecutor = new HashMap<Long, Boolean>();
	private synchronized void resetOpenGL(){
		triangulos.resetOpenGL();
	}
	
	/**
	 * synchronized, so a reset and a draw can never overlap on this object. The mover is rebuilt
	 * whenever the calling thread changes, and then it draws with the three matrices.
	 */
	public synchronized void draw(float[] mvpMatrix, float[] transrotate, float[] translate){
		
		long id = Thread.currentThread().getId();
		if (!threadExecutor.keySet().contains(id)){
			threadExecutor.put(id, true);
		}
		
		// outra thread de desenho: recria os recursos OpenGL
		if (ultimoThread != id){
			resetOpenGL();
			ultimoThread = id;
		}
	
		triangulos.draw(mvpMatrix, transrotate, translate);	
	}
	
	/**
	 * Scales the outline by 5, then shifts it left by r - 10. With r = 100, (0.1955, 1.2492)
	 * becomes (-89.0225, 6.246). The letter therefore sits at the left edge of the 100-unit
	 * circle.
	 */
	private static Vector<double[]> getPontosLetraW(double r){
	       Vector<double[]> vertice = new Vector<double[]>();
	       vertice.add(new double[]{0.1955, 1.2492,0F});
	       vertice.add(new double[]{0.7806, -0.8998,0F});
	       vertice.add(new double[]{1.2665, 1.2492,0F});

	       vertice.add(new double[]{1.6060, 1.2492,0F});
	       vertice.add(new double[]{0.9425, -1.2492,0F});
	       vertice.add(new double[]{0.6048, -1.2492,0F});

	       vertice.add(new double[]{-0.0008, 0.9377,0F});

	       vertice.add(new double[]{-0.6065, -1.2492,0F});
	       vertice.add(new double[]{-0.9442, -1.2492,0F});
	       vertice.add(new double[]{-1.6077, 1.2492,0F});
	       vertice.add(new double[]{-1.2682, 1.2492,0F});
	       vertice.add(new double[]{-0.7822, -0.8998,0F});
	       vertice.add(new double[]{-0.1972, 1.2492,0F});
	       // The arrays were just created here, so changing them in place touches nothing else.
	       for (int i =0; i<vertice.size(); i++) {
	          double[] ponto = vertice.elementAt(i);
	          ponto[0] = ponto[0]*5f;
	          ponto[1] = ponto[1]*5f;
	          ponto[0] = ponto[0]-((double)r-10D);
	       }
	       
	       return vertice; 
	    }
	    /**
	     * Same scaling as the W outline, but x is shifted right by r - 10. With r = 100, (0.8524,
	     * 0.9510) becomes (94.262, 4.755).
	     */
	    private static Vector<double[]> getPontosLetraE(double r){
	       Vector<double[]> vertice = new Vector<double[]>();
	       vertice.add(new double[]{0.8524, 0.9510,0F});
	       vertice.add(new double[]{-0.5524, 0.9510,0F});
	       vertice.add(new double[]{-0.5524, 0.15,0F});
	       vertice.add(new double[]{0.8524, 0.15,0F});
	       vertice.add(new double[]{0.8524, -0.15,0F});
	       vertice.add(new double[]{-0.5524, -0.15,0F});
	       vertice.add(new double[]{-0.5524, -0.9510,0F});
	       vertice.add(new double[]{0.8524, -0.9510,0F});
	       vertice.add(new double[]{0.8524, -1.2510,0F});
	       vertice.add(new double[]{-0.8524, -1.2510,0F});
	       vertice.add(new double[]{-0.8524, 1.2510,0F});
	       vertice.add(new double[]{0.8524, 1.2510,0F});

	       
	       for (int i =0; i<vertice.size(); i++) {
	          double[] ponto = vertice.elementAt(i);
	          ponto[0] = ponto[0]*5f;
	          ponto[1] = ponto[1]*5f;
	          ponto[0] = ponto[0]+((double)r-10D);
	       }
	       
	       return vertice;
	    }

	    /**
	     * The first and last points are equal, which closes the outline. After scaling by 5, y is
	     * lowered by r - 10, so with r = 100 the letter sits near y = -90.
	     */
	    private static Vector<double[]> getPontosLetraS(double r){
	       Vector<double[]> vertice = new Vector<double[]>();
	       vertice.add(new double[]{0.5588, -0.2829,0F});
	       vertice.add(new double[]{0.6272, -0.4725,0F});
	       vertice.add(new double[]{0.5592, -0.7292,0F});
	       vertice.add(new double[]{0.3930, -0.8256,0F});
	       vertice.add(new double[]{-0.0806, -0.9896,0F});
	       vertice.add(new double[]{-0.8143, -0.8256,0F});
	       vertice.add(new double[]{-0.8143, -1.0856,0F});
	       vertice.add(new double[]{-0.0806, -1.2823,0F});
	       vertice.add(new double[]{0.6532, -1.0856,0F});
	       vertice.add(new double[]{0.8194, -0.9222,0F});
	       vertice.add(new double[]{0.9273, -0.4723,0F});
	       vertice.add(new double[]{0.8186, -0.0229,0F});
	       vertice.add(new double[]{0.6524, 0.1405,0F});
	       vertice.add(new double[]{-0.4006, 0.4611,0F});
	       vertice.add(new double[]{-0.5666, 0.6243,0F});
	       vertice.add(new double[]{-0.5888, 0.7108,0F});
	       vertice.add(new double[]{-0.5665, 0.7971,0F});
	       vertice.add(new double[]{-0.4003, 0.9605,0F});
	       vertice.add(new double[]{0.1234, 1.0631,0F});
	       vertice.add(new double[]{0.6470, 0.9605,0F});
	       vertice.add(new double[]{0.6470, 1.2205,0F});
	       vertice.add(new double[]{0.1234, 1.3508,0F});
	       vertice.add(new double[]{-0.6601, 1.2205,0F});
	       vertice.add(new double[]{-0.8263, 1.0571,0F});
	       vertice.add(new double[]{-0.9193, 0.7110,0F});
	       vertice.add(new double[]{-0.8270, 0.3645,0F});
	       vertice.add(new double[]{-0.6608, 0.2011,0F});
	       vertice.add(new double[]{0.3926, -0.1195,0F});
	       vertice.add(new double[]{0.5588, -0.2829,0F});

	       
	       for (int i =0; i<vertice.size(); i++) {
	          double[] ponto = vertice.elementAt(i);
	          ponto[0] = ponto[0]*5f;
	          ponto[1] = ponto[1]*5f;
	          ponto[1] = ponto[1]-((double)r-10D);
	       }
	       
	       return vertice;
	    }
	    /**
	     * Builds four triangular spikes. Each has a corner at the origin, a tip 11.6164 along y,
	     * and a side point at (±1.8418, ±1.8393). The dist argument is not read.
	     */
	    private static Vector<Vector<double[]>> getPontosRosaVentosBranco(double dist){
	       Vector<Vector<double[]>> vectors_pontos = new Vector<Vector<double[]>>();
	       Vector<double[]> vertice1 = new Vector<double[]>();
	       
	       // Spikes 1 and 3 start out identical, as do spikes 2 and 4. Only the rotation below
	       // sets the second pair apart.
	       vertice1.add(new double[]{0.0F, 0.0F,0F});
	       vertice1.add(new double[]{0.0F, 11.6164,0F});
	       vertice1.add(new double[]{1.8418, 1.8393,0F});
	       
	       Vector<double[]> vertice2 = new Vector<double[]>();
	       vertice2.add(new double[]{0.0F, 0.0F,0F});
		       
	       vertice2.add(new double[]{0.0F, -11.6164,0F});
	       vertice2.add(new double[]{-1.8418, -1.8393,0F});
	       
	       Vector<double[]> vertice3 = new Vector<double[]>();
	       vertice3.add(new double[]{0.0F, 0.0F,0F});
		       
	       vertice3.add(new double[]{0.0F, 11.6164,0F});
	       vertice3.add(new double[]{1.8418, 1.8393,0F});
	       
	       Vector<double[]> vertice4 = new Vector<double[]>();
	       vertice4.add(new double[]{0.0F, 0.0F,0F});
	       vertice4.add(new double[]{0.0F, -11.6164,0F});
	       vertice4.add(new double[]{-1.8418, -1.8393,0F});
	       
	       // gira as pontas 3 e 4 em 90 graus em torno do eixo z
	       double[] eixo = new double[]{0, 0, 1};
	       // Only spikes 3 and 4 are rotated, so spikes 1 and 2 keep their original direction.
	       for (double[] ponto : vertice4) {
	          CalculoMatriz.aplicarRotacaoEixo(ponto, Math.toRadians(90), eixo);
	       }
	       for (double[] ponto : vertice3) {
	    	   CalculoMatriz.aplicarRotacaoEixo(ponto, Math.toRadians(90), eixo);
	       }
		       
	       vectors_pontos.add(vertice1);
	       vectors_pontos.add(vertice2);
	       vectors_pontos.add(vertice3);
	       vectors_pontos.add(vertice4);
	       // Scaling by 5 comes after the rotation. A rotation about z through the origin commutes
	       // with equal x and y scaling, so the order does not change the result. A tip ends at
	       // 11.6164 * 5 = 58.082.
	       for (Vector<double[]> vertice : vectors_pontos) {
		       for (int i =0; i<vertice.size(); i++) {
		          double[] ponto = vertice.elementAt(i);
		          ponto[0] = ponto[0]*5f;
		          ponto[1] = ponto[1]*5f;
		       }
	       }
	       
	       return vectors_pontos;
	    }

	    /**
	     * Same spikes as getPontosRosaVentosBranco, but each side point has its x negated. So each
	     * black triangle lies on the other side of its spike's axis from the white one.
	     */
	    private static Vector<Vector<double[]>> getPontosRosaVentosPreto(double dist){
		       Vector<Vector<double[]>> vectors_pontos = new Vector<Vector<double[]>>();
		       Vector<double[]> vertice1 = new Vector<double[]>();
		       
		       vertice1.add(new double[]{-0.0F, 0.0F,0F});
		       vertice1.add(new double[]{-0.0F, 11.6164,0F});
		       vertice1.add(new double[]{-1.8418, 1.8393,0F});
		       
		       Vector<double[]> vertice2 = new Vector<double[]>();
		       vertice2.add(new double[]{-0.0F, 0.0F,0F});
			       
		       vertice2.add(new double[]{-0.0F, -11.6164,0F});
		       vertice2.add(new double[]{1.8418, -1.8393,0F});
		       
		       Vector<double[]> vertice3 = new Vector<double[]>();
		       vertice3.add(new double[]{-0.0F, 0.0F,0F});
			       
		       vertice3.add(new double[]{-0.0F, 11.6164,0F});
		       vertice3.add(new double[]{-1.8418, 1.8393,0F});
		       
		       Vector<double[]> vertice4 = new Vector<double[]>();
		       vertice4.add(new double[]{-0.0F, 0.0F,0F});
		       vertice4.add(new double[]{-0.0F, -11.6164,0F});
		       vertice4.add(new double[]{1.8418, -1.8393,0F});
		       
		       // gira as pontas 3 e 4 em 90 graus em torno do eixo z
		       double[] eixo = new double[]{0, 0, 1};
		       for (double[] ponto : vertice4) {
		          CalculoMatriz.aplicarRotacaoEixo(ponto, Math.toRadians(90), eixo);
		       }
		       for (double[] ponto : vertice3) {
		    	   CalculoMatriz.aplicarRotacaoEixo(ponto, Math.toRadians(90), eixo);
		       }
			       
		       vectors_pontos.add(vertice1);
		       vectors_pontos.add(vertice2);
		       vectors_pontos.add(vertice3);
		       vectors_pontos.add(vertice4);
		       for (Vector<double[]> vertice : vectors_pontos) {
			       for (int i =0; i<vertice.size(); i++) {
			          double[] ponto = vertice.elementAt(i);
			          ponto[0] = ponto[0]*5f;
			          ponto[1] = ponto[1]*5f;
			       }
		       }
		       
		       return vectors_pontos;
		    }
	    /**
	     * Scaled by 5, then raised by r - 10. With r = 100, (-0.9845, 1.2514) becomes (-4.9225,
	     * 96.257), near the top of the circle.
	     */
	    private static Vector<double[]> getPontosLetraN(double r){
	       Vector<double[]> vertice = new Vector<double[]>();
	       vertice.add(new double[]{-0.9845, 1.2514,0F});
	       vertice.add(new double[]{-0.6384, 1.2514,0F});
	       vertice.add(new double[]{0.6730, -0.7274,0F});

	       vertice.add(new double[]{0.6730, 1.2514,0F});
	       vertice.add(new double[]{0.9845, 1.2514,0F});
	       vertice.add(new double[]{0.9845, -1.2514,0F});

	       vertice.add(new double[]{0.6480, -1.2514,0F});
	       vertice.add(new double[]{-0.6672, 0.7223,0F});
	       vertice.add(new double[]{-0.6672, -1.2514,0F});
	       vertice.add(new double[]{-0.9845, -1.2514,0F});
	       
	       for (int i =0; i<vertice.size(); i++) {
	          double[] ponto = vertice.elementAt(i);
	          ponto[0] = ponto[0]*5f;
	          ponto[1] = ponto[1]*5f;
	          ponto[1] = ponto[1]+((double)r-10D);
	       }
	       
	       return vertice;
	    }
}
