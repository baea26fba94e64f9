/*
 * Builds and draws a textured 3D terrain mesh for the one-degree SRTM cell that holds a first
 * position, and fetches the map image used as its texture. It paints the mesh on a background
 * thread in small spiral batches centred on the latest position. setPrimeiroRegistro must run
 * first: it lays out the 1500×1500 grid of latitudes, longitudes and model coordinates that every
 * distance and painting method reads, and starts a single thread that downloads OpenStreetMap
 * tiles at zoom 9 and 12 when either PNG file is absent. inicializarTexture then starts the
 * painting thread, which waits on this object's monitor after each batch until setPosicaoAtual
 * moves the focus more than 300 m or setFim stops it. draw is synchronized and renders the mesh
 * plus a flat two-triangle plane, both shifted by a translation derived from barometric minus GPS
 * altitude.
 */
package com.beltero;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.beltero.openstreetmap.TileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Runnable whose run does work only on the painting thread started in inicializarTexture; the
 * volatile fields below are shared between that thread, the download thread and callers such as
 * draw and setPosicaoAtual.
 */
public class Terreno implements Runnable {
	
	/**
	 * Mesh that receives the two terrain triangles of every painted grid cell; it uses the same
	 * texture file name as the plane.
	 */
	private volatile OpenglTriangulosMoverTexture triangulosTexture = null;
	/**
	 * Flat plane of two triangles spanning the whole grid at z 0, drawn under the terrain with
	 * brightness 0.
	 */
	private volatile OpenglTriangulosMoverTexture triangulosTexturePlano = null;
	
	/**
	 * Model coordinates of the cell corners, from Calculo.getPixelModelo relative to
	 * primeiroRegistro; index 0 is x and index 1 is y.
	 */
	float[] pontoNoroeste;
	float[] pontoNordeste;
	float[] pontoSudoeste;
	float[] pontoSudeste;
	
	private volatile Thread threadPrincipal ;
	/**
	 * Ids of threads that have called draw; entries are only ever added.
	 */
	private volatile Map<Long,Boolean> threadExecutor = new HashMap<Long, Boolean>();
	/**
	 * Id of the thread that last called draw; a different id triggers resetOpenGL.
	 */
	private volatile long ultimoThread;
	private volatile SrtmHelper srtm;
	/**
	 * Stop flag read by the painting loop, pintarTile and the download loops.
	 */
	private volatile boolean fim = false;
	private volatile boolean pausado= false;
	/**
	 * Set at the end of carregarTexture; setFim spins until it is true.
	 */
	private volatile boolean finalizacaoProcessamento = false;
	/**
	 * Raised when the focus moves; it makes pintarTile leave its batch and carregarTexture
	 * recompute the window offset.
	 */
	private volatile boolean novoFoco = false;
	
	/**
	 * Incremented once per painted cell, and each cell adds two triangles.
	 */
	private volatile int qtdTriangulos = 0;
	private volatile boolean reinicializarChamado = true;
	private volatile float altChao = 0.0F;
	private volatile boolean carregouPng=false;
	private volatile boolean carregouPngLow=false;
	private volatile Thread threadDownloadPng=null;
	/**
	 * Download threads for the tile column being fetched; experimentoOpenstreetmap clears and
	 * refills it for each column.
	 */
	private volatile Vector<ThreadDownloadTile> downloads = new Vector<ThreadDownloadTile>();
	
	/**
	 * Latitudes are built from the north edge to the south edge and longitudes from west to east,
	 * so latitude index j pairs with yPartes[j] and longitude index i pairs with xPartes[i].
	 */
	float[] latitudesPartes;
	float[] longitudesPartes;
	float[] xPartes;
	float[] yPartes;
	/**
	 * Texture coordinates from 0 to 1 along each axis, indexed like xPartes and yPartes.
	 */
	float[] xPartesTextura;
	float[] yPartesTextura;
	/**
	 * qtdPartes is the grid size per axis (1500); qtdPartesPintar is the side of the square window
	 * painted per batch (100).
	 */
	int qtdPartes;
	int qtdPartesPintar;
	/**
	 * Reference point of the model coordinates: every corner is projected relative to it.
	 */
	private volatile BRecord primeiroRegistro =null;
	/**
	 * Position at the last accepted focus; setPosicaoAtual compares each new position with it for
	 * the 300 m rule.
	 */
	private volatile BRecord ultimoRegistro =null;
	private volatile BRecord primeiroRegistroDentro=null;
	/**
	 * Identity matrix passed as the rotation to both meshes' draw.
	 */
	float[] identidade = new float[16];
	float[] luzTeste = new float[]{0,0,1};
	
	public void setAltChao(float altChao) {
		this.altChao = altChao;
	}
	/**
	 * yPartes runs from the north edge down to the south edge, so y is bounded above by its first
	 * entry and below by its last. Requires the grid built by setPrimeiroRegistro.
	 */
	public boolean pontoDentro(BRecord pos){
		if ( (pos.xModelo>=this.xPartes[0]) && (pos.xModelo<=this.xPartes[this.xPartes.length-1])){
			if ( (pos.yModelo<=this.yPartes[0]) && (pos.yModelo>=this.yPartes[this.yPartes.length-1])){
				return true;
			}
		}
		return false;
	}
	/**
	 * Edge distances are absolute differences along one axis, so a point outside the grid gets its
	 * distance to the edge line, not to the rectangle.
	 */
	public float getDistanciaDireitaMetros(BRecord posicao){
		return Math.abs(this.xPartes[this.xPartes.length-1]-posicao.xModelo);
	}
	public float getDistanciaEsquerdaMetros(BRecord posicao){
		return Math.abs(this.xPartes[0]-posicao.xModelo);
	}
	public float getDistanciaCimaMetros(BRecord posicao){
		return Math.abs(this.yPartes[0]-posicao.yModelo);
	}
	public float getDistanciaBaixoMetros(BRecord posicao){
		return Math.abs(this.yPartes[this.yPartes.length-1]-posicao.yModelo);
	}
	/**
	 * Uses the entries at half of each array's length as the centre and measures with
	 * Ponto.getDistancia on a two-element point.
	 */
	public float getDistanciaCentroMetros(BRecord posicao){
		Ponto centroTerreno = posicao.getPontoModelo();
		float[] coords = new float[2];
		coords[0] = this.xPartes[this.xPartes.length/2];
		coords[1] = this.yPartes[this.yPartes.length/2];
		Ponto atual = new Ponto("",coords);
		return Ponto.getDistancia(centroTerreno,atual);    
	}
	/**
	 * Unlike getDistanciaCentroMetros, the centre here is the mean of the first and last entries,
	 * and only x and y are compared, with both points at z 0.
	 */
	public float getDistancia(BRecord posicao){
		float[] coords = new float[3];
		coords[0] = (this.xPartes[this.xPartes.length-1] + this.xPartes[0])/2.0f;
		coords[1] = (this.yPartes[0] + this.yPartes[this.yPartes.length-1])/2.0f;
		coords[2] = 0.0f;
		Ponto centroTerreno = new Ponto("",coords);
		
		float coordsatual[] = new float[3];
		coordsatual[0] = posicao.xModelo;
		coordsatual[1] = posicao.yModelo;
		coordsatual[2] = 0.0f;
		Ponto atual = new Ponto("",coordsatual);
		return Ponto.getDistanciaXY(centroTerreno,atual);    
	}
	/**
	 * Smallest of the four edge distances; for example, a point 2 km from the left edge and 40 km
	 * from the others returns 2 km.
	 */
	public float getDistanciaBorda(BRecord posicao){
		float min = getDistanciaDireitaMetros(posicao);
		min=Math.min(min, getDistanciaEsquerdaMetros(posicao));
		min=Math.min(min, getDistanciaCimaMetros(posicao));
		min=Math.min(min, getDistanciaBaixoMetros(posicao));
		return min;
	}
	public int getQtdPartesPintar() {
		return qtdPartesPintar;
	}
	public int getQtdTriangulos(){
		return this.qtdTriangulos;
	}
	/**
	 * Clears both meshes' offsets and the processed set, then raises novoFoco so the painting
	 * thread leaves its batch and paints again; the plane is then added once more. Requires the
	 * grid from setPrimeiroRegistro.
	 */
	public void reset(){
		triangulosTexture.reinicializarOffset();
		triangulosTexturePlano.reinicializarOffset();
		pontosProcessados = new TreeSet<String>();
		novoFoco = true;
		this.qtdTriangulos = 0;
		carregarTerrenoPlano();
	}
	/**
	 * Called from the constructor; resets the stop and focus flags and empties the processed-cell
	 * set.
	 */
	public void inicializarAtributos(){
		this.fim = false;
		this.finalizacaoProcessamento=false;
		this.novoFoco = false;
		triangulosTexture.reinicializarOffset();
		triangulosTexturePlano.reinicializarOffset();
		this.reinicializarChamado=true;
		pontosProcessados = new TreeSet<String>();
	}
	public Terreno(SrtmHelper srtm,String nomeArquivoBytesSRTM ) {
		this.srtm = srtm;
		
		Matrix.setIdentityM(identidade, 0);	
              
		// The PNG name is the SRTM file name with its last three characters replaced, so "abc.hgt"
		// becomes "abc.png"; the name needs at least three characters.
		triangulosTexture=new OpenglTriangulosMoverTexture(nomeArquivoBytesSRTM.substring(0,nomeArquivoBytesSRTM.length()-3)+"png","Downloading...");
		triangulosTexturePlano=new OpenglTriangulosMoverTexture(nomeArquivoBytesSRTM.substring(0,nomeArquivoBytesSRTM.length()-3)+"png","Downloading...");
		
		// Runs after both meshes exist, because inicializarAtributos resets their offsets.
		inicializarAtributos();
	}
	
	
	/**
	 * Blocks the caller until the painting thread finishes; threadPrincipal must already have been
	 * started by inicializarTexture.
	 */
	public void setFim(boolean fim){
		this.fim = fim;
		
		// a copy: the download thread may be clearing and refilling the list meanwhile
		for(ThreadDownloadTile itt:new Vector<ThreadDownloadTile>(downloads)){
			try{itt.setFim(true);}catch (Throwable e) {}
		}
		
		// The interrupt is repeated every 100 ms because the painting thread may be in wait, in
		// sleep or between them; each InterruptedException sends it back to its loop, where fim is
		// seen.
		while(!this.finalizacaoProcessamento){
			threadPrincipal.interrupt();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The download thread may never have been created, hence the catch.
		try{threadDownloadPng.interrupt();}catch (Throwable e) {}
		System.out.println("### fim setFim terreno");
	}
	public boolean getFinalizacaoProcessamento(){
		return this.finalizacaoProcessamento;
	}
	/**
	 * Call this for each new position; the altitude translation is updated even when the position
	 * is outside the grid.
	 */
	public void setPosicaoAtual(BRecord posicao){
		atualizaTranslate(posicao);
		
		if (pontoDentro(posicao)){
			setPausado(false);
			// Only a move of more than 300 m from the last focus starts a new batch; at 250 m, for
			// example, the painting thread stays asleep.
			if (BRecord.getDistanciaMetrosXY(posicao,ultimoRegistro)>300){
				ultimoRegistro=posicao;
				novoFoco = true;

				// notifyAll wakes the painting thread from its wait in carregarTexture; it then
				// sees novoFoco and recentres.
				if (threadPrincipal.isAlive()){
					synchronized (this) {
						System.out.println("### vai acordar terreno");
						this.notifyAll();
					}
				}
			}
		}else{
			// Pausing only makes pintarTile stop after its current cell; a waiting thread is not
			// woken.
			setPausado(true);
		}
				
	}
	public BRecord getPrimeiroRegistro() {
		return primeiroRegistro;
	}
	public BRecord getPrimeiroRegistroDentro() {
		return primeiroRegistroDentro;
	}
	/**
	 * Must be called before inicializarTexture and before any distance method, because it sets the
	 * focus and builds the grid they read.
	 */
	public void setPrimeiroRegistro(final BRecord primeiroRegistroDentro,final BRecord primeiroRegistro) {
		System.out.println("## set primeiro registro chamado! ");
		this.primeiroRegistro = primeiroRegistro;
		this.primeiroRegistroDentro=primeiroRegistroDentro;

		// inicializarPartes reads ultimoRegistro, so it must be set first.
		this.ultimoRegistro=primeiroRegistroDentro;
		
		
		inicializarPartes();
		
		nomeArquivopng = SrtmHelper.getFileNameSemExtensao(this.primeiroRegistroDentro.lat, this.primeiroRegistroDentro.lon);
		
		// Downloading is skipped only when both the full-resolution file and the "low_" file
		// exist.
		final File f = new File(ArquivoMapa.caminhoDiretorio+nomeArquivopng+".png");
		final File flow = new File(ArquivoMapa.caminhoDiretorio+"low_"+nomeArquivopng+".png");
		
		if ( (f.exists()) && (flow.exists())){
			
		}else{			
			  // This guard lets repeated calls start at most one download thread.
			  if (threadDownloadPng == null){
				  threadDownloadPng = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
						System.out.println("## Iniciou tentativa download png "+f.getAbsolutePath());
						
					
						boolean res =false;
						try{
							boolean res1=true,res2=true;
							if (!flow.exists()){
								// Zoom 9 builds the low-resolution image and zoom 12 the full one;
								// each is fetched only when its file is missing.
								res1=experimentoOpenstreetmap(nomeArquivopng,9);
							}
							if (!f.exists()){
								res2=experimentoOpenstreetmap(nomeArquivopng,12);
							}
							// experimentoOpenstreetmap returns true whenever it completes, so res
							// stays false only when an exception was thrown.
							res = res1&&res2;
						}catch(Throwable e){e.printStackTrace();System.out.println("#Erro tentando download "+e.getMessage());}
						
					
					
					// repete a tentativa a cada segundo ate concluir ou finalizar
					while (!fim && !res){
						System.out.println("## deu ruim tentativa download png "+f.getAbsolutePath());
						
						res = false;
						try{
							boolean res1=true,res2=true;
							if (!flow.exists()){
								res1=experimentoOpenstreetmap(nomeArquivopng,9);
							}
							if (!f.exists()){
								res2=experimentoOpenstreetmap(nomeArquivopng,12);
							}
							res = res1&&res2;
						}catch(Throwable e){e.printStackTrace();System.out.println("#Erro tentando download "+e.getMessage());}
						try {Thread.currentThread().sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					}
					
					System.out.println("### saiu thread downloadpng");
				}
			});
			  threadDownloadPng.start();
		  }
		}
	}
	
	private static void imprimirVetorFloat(String nome,float[] v){
		System.out.println("##vetor "+nome);
		String str="";
		for(float itf:v){
			str+=itf+"; ";
		}
		System.out.println(str);
	}
	/**
	 * Reverses in place by swapping ends toward the middle; with an odd length the middle element
	 * stays put, so {1,2,3} becomes {3,2,1}.
	 */
	public static void reverseArray(float[] l){
		for(int i=0; i < l.length/2; i++)
		{
		    float temp = l[i];
		    l[i] = l[l.length - i - 1];
		    l[l.length - i - 1] = temp;
		}
	}
	/**
	 * The thread name is what makes run do the painting work.
	 */
	public void inicializarTexture(){
		threadPrincipal =  new Thread(this);	
		threadPrincipal.setName("threadPrincipal");
		threadPrincipal.start();
	}
		
	private void inicializarPartes(){
		// Uses the current focus, not primeiroRegistro, to pick the one-degree cell.
		String nome = SrtmHelper.getFileName(ultimoRegistro.lat,ultimoRegistro.lon);
		System.out.println("#### primeiro registro!"+nome);
		// nome: N/S, 2 digitos de latitude, E/W, 3 digitos de longitude
		float lat= Float.parseFloat(nome.substring(1, 3));
		float lon= Float.parseFloat(nome.substring(4, 7));
		if (nome.startsWith("S")){
			lat=-lat;
		}
		if (nome.substring(3,4).equals("W")){
			lon=-lon;
		}
		
		// The parsed corner is the south-west one: S23W047 gives lat -23 and lon -47, so the grid
		// spans latitude -22 down to -23 and longitude -47 to -46.
		inicializarPartes_(lat+1,lat,lon,lon+1);
	}

	private void inicializarPartes_(float latitudeMaisUp,float latitudeMaisDown ,float longitudeMaisLeft , float longitudeMaisright){
		// 1500 samples per axis; the painted window is 1500/15 = 100 cells wide.
		qtdPartes = 1500;
		qtdPartesPintar = (int)(1500/15);
		
		pontoNoroeste = Calculo.getPixelModelo(primeiroRegistro.getLat(), primeiroRegistro.getLon(),latitudeMaisUp,longitudeMaisLeft);
		pontoNordeste = Calculo.getPixelModelo(primeiroRegistro.getLat(), primeiroRegistro.getLon(),latitudeMaisUp,longitudeMaisright);
		pontoSudoeste = Calculo.getPixelModelo(primeiroRegistro.getLat(), primeiroRegistro.getLon(),latitudeMaisDown,longitudeMaisLeft);
		pontoSudeste = Calculo.getPixelModelo(primeiroRegistro.getLat(), primeiroRegistro.getLon(),latitudeMaisDown,longitudeMaisright);
		
		latitudesPartes = Calculo.getFaixaValores(latitudeMaisUp,latitudeMaisDown,qtdPartes);
		longitudesPartes = Calculo.getFaixaValores(longitudeMaisLeft,longitudeMaisright,qtdPartes);
		
		// x runs from the north-west to the north-east corner and y from the north-east to the
		// south-east corner, so y follows the north-to-south order of latitudesPartes.
		xPartes = Calculo.getFaixaValores(pontoNoroeste[0],pontoNordeste[0],qtdPartes);
		yPartes = Calculo.getFaixaValores(pontoNordeste[1],pontoSudeste[1],qtdPartes);		
		
				xPartesTextura = Calculo.getFaixaValores(0.0f,(1),qtdPartes);
				yPartesTextura = Calculo.getFaixaValores(0.0f,(1),qtdPartes);
	}
	/**
	 * Body of the painting thread; when no first record was given, it skips straight to setting
	 * finalizacaoProcessamento.
	 */
	public void carregarTexture(){

		if (primeiroRegistro !=null){
			imprimirVetorFloat("xPartes",xPartes);
			imprimirVetorFloat("yPartes",yPartes);
			imprimirVetorFloat("xPartesTextura",xPartesTextura);
			imprimirVetorFloat("yPartesTextura",yPartesTextura);

			// A 100×100 spiral of "i;j" index strings, reversed once and reused for every batch.
			Vector<String>ijpontos = Calculo.getSpiral(qtdPartesPintar,qtdPartesPintar);
			Collections.reverse(ijpontos);
			
			carregarTerrenoPlano();
			while (!fim){
					if ((pontosProcessados.size()>=qtdPartes*qtdPartes)){
						break;
					}
					// Clearing novoFoco here lets the next setPosicaoAtual raise it again, which
					// ends the inner loop.
					if (novoFoco){
						novoFoco = false;
					}
					float []xyMarital = ultimoRegistro.getXModeloYModelo();
					double distanciaX = Math.abs(xPartes[0]-xyMarital[0]);
					double distanciaY = Math.abs(yPartes[0]-xyMarital[1]);

					// Grid column and row of the focus, proportional to its place between the
					// first and last entries; y divides by a negative span because yPartes
					// decreases, which gives a positive row.
					int colunaInicioTile =(int) (xPartes.length * (xyMarital[0]-xPartes[0]) /(xPartes[xPartes.length-1]-xPartes[0]));
					int linhaInicioTile = (int) (yPartes.length * (xyMarital[1]-yPartes[0] ) /(yPartes[yPartes.length-1]-yPartes[0]));

					// Centres the window on the focus: with the focus at column 900,
					// colunaInicioTile becomes 150, padding is (1500-100)/2 = 700, and spiral
					// index 0 maps to column 850, 50 columns before the focus.
					int padding =(int) ((qtdPartes-qtdPartesPintar)/2);
					colunaInicioTile = colunaInicioTile - qtdPartes/2;
					linhaInicioTile = linhaInicioTile - qtdPartes/2;
					
					// The inner loop repaints for the same focus after each wake; cells already in
					// pontosProcessados are skipped, so a repeat costs only the lookups.
					while (!novoFoco && !fim){
						try {
							pintarTile(latitudesPartes,longitudesPartes,xPartes,yPartes,xPartesTextura,yPartesTextura,srtm,ijpontos,colunaInicioTile,linhaInicioTile,pontosProcessados,padding);
							synchronized(this){
							// The check and the wait share the monitor that setPosicaoAtual needs
							// for notifyAll, so a wake-up sent after the check cannot be lost.
							if (!novoFoco){
								System.out.println("###vai dormir terreno");
								this.wait();
								System.out.println("###acordou terreno novofoco "+novoFoco);
							}}
						} catch (IOException e1) {
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
							continue;
						}catch (ArrayIndexOutOfBoundsException e) {
							System.out.println("### erro index outof bounds");
							try {
								Thread.sleep(5);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							} 
							continue;
						} catch (InterruptedException e) {
							System.out.println("###saiu terreno interrupted exception");
							continue;
						}
					}
			}

		}
		System.out.println("# finalizar processamento terreno");
		
		// Signals setFim, which spins until it sees this flag.
		finalizacaoProcessamento = true;
	}
	/**
	 * Two triangles cover the full grid rectangle, with texture corner (0,0) at the first x and y
	 * entries and (1,1) at the last.
	 */
	private void carregarTerrenoPlano(){
		Vector<Vector<double[]>> triangulos = new Vector<Vector<double[]>>();
		Vector<double[]> vertices1 = new Vector<double[]>();
		vertices1.add(new double[]{xPartes[0],yPartes[0],0});
		vertices1.add(new double[]{xPartes[0],yPartes[yPartes.length-1],0});
		vertices1.add(new double[]{xPartes[xPartes.length-1],yPartes[yPartes.length-1],0});
		triangulos.add(vertices1);
		Vector<double[]> vertices2 = new Vector<double[]>();
		vertices2.add(new double[]{xPartes[0],yPartes[0],0});
		vertices2.add(new double[]{xPartes[xPartes.length-1],yPartes[yPartes.length-1],0});
		vertices2.add(new double[]{xPartes[xPartes.length-1],yPartes[0],0});
		triangulos.add(vertices2);
		Vector<Vector<float[]>> texturas = new Vector<Vector<float[]>>();
		Vector<float[]> texturas1 = new Vector<float[]>();
		texturas1.add(new float[]{0,0});
		texturas1.add(new float[]{0,1});
		texturas1.add(new float[]{1,1});
		texturas.add(texturas1);
		Vector<float[]> texturas2 = new Vector<float[]>();
		texturas2.add(new float[]{0,0});
		texturas2.add(new float[]{1,1});
		texturas2.add(new float[]{1,0});
		texturas.add(texturas2);
		triangulosTexturePlano.adicionar(triangulos, texturas, 1.0F,1.0F,1.0F,1.0F, 0, false, false);
	}
	
	/**
	 * Keys "i;j" of cells already turned into triangles; reset and inicializarAtributos replace
	 * the set rather than clear it.
	 */
	TreeSet<String> pontosProcessados = new TreeSet<String>();
	
	/**
	 * Adds at most one cell per spiral entry to the terrain mesh, pausing 2 ms after each, and
	 * returns early when stopped, refocused or paused.
	 */
	private void pintarTile(float[] latitudesPartes,float[] longitudesPartes,float[] xPartes,float[] yPartes,float[] xPartesTextura,float[] yPartesTextura,SrtmHelper srtm,
			Vector<String> ijspiral,int deslocx,int deslocy,TreeSet<String> pontosProcessados,int padding) throws IOException{
		
		for(String ijpontos_i:ijspiral){
			
			Vector<Vector<double[]>> triangulos = null;
			Vector<Vector<float[]>> texturasTriangulos =null;
			try{
			String ij_str = ijpontos_i.trim();
			int i = Integer.parseInt(ij_str.split(";")[0]);
			int j = Integer.parseInt(ij_str.split(";")[1]);
			 
			// Shifts the spiral index into grid coordinates using the window offset and padding
			// computed in carregarTexture.
			i = i+ deslocx+ padding;
			j = j+deslocy+ padding;
			
			// pula pontos ja processados ou na borda da grade
			if (!pontosProcessados.contains(i+";"+j) && i>0 && i<xPartes.length-1 && j>0 && j<yPartes.length-1){
			
			// Cell corners use rows j and j+1 and columns i and i+1; the border check above keeps
			// i+1 and j+1 inside the arrays.
			int linha = (j);
			int linhaSuperior = linha + 1;
			int coluna = (i);
			int colunaDireita = coluna + 1;
			Vector<double[]> verteces = new Vector<double[]>();
			Vector<float[]> texturas= new Vector<float[]>();
		
			// 1o triangulo
			double vx = xPartes[i];
			double vy = yPartes[j];
			// Heights come from the SRTM data at the grid latitude and longitude; model x and y
			// use the same indices, so each vertex lies over its sample.
			double vz = srtm.srtmHeight(latitudesPartes[linha],longitudesPartes[coluna]);
				verteces.add(new double[]{vx,vy,vz});
				vx = xPartes[i];
				vy = yPartes[linhaSuperior];
				vz = srtm.srtmHeight(latitudesPartes[linhaSuperior],longitudesPartes[coluna]);
				verteces.add(new double[]{vx,vy,vz});
				vx = xPartes[colunaDireita];
				vy = yPartes[linhaSuperior];
				vz = srtm.srtmHeight(latitudesPartes[linhaSuperior],longitudesPartes[colunaDireita]);
				verteces.add(new double[]{vx,vy,vz});
				
				texturas.add(new float[]{xPartesTextura[coluna],yPartesTextura[linha]});
				texturas.add(new float[]{xPartesTextura[coluna],yPartesTextura[linhaSuperior]});
				texturas.add(new float[]{xPartesTextura[colunaDireita],yPartesTextura[linhaSuperior]});
				
				// 2o triangulo
				Vector<double[]> verteces2 = new Vector<double[]>();
				Vector<float[]> texturas2 = new Vector<float[]>();
				vx = xPartes[i];
				vy = yPartes[linha];
				vz = srtm.srtmHeight(latitudesPartes[linha],longitudesPartes[coluna]);
				verteces2.add(new double[]{vx,vy,vz});
				vx = xPartes[colunaDireita];
				vy = yPartes[linhaSuperior];
				vz = srtm.srtmHeight(latitudesPartes[linhaSuperior],longitudesPartes[colunaDireita]);
				verteces2.add(new double[]{vx,vy,vz});
				
				vx = xPartes[colunaDireita];
				vy = yPartes[j];
				vz = srtm.srtmHeight(latitudesPartes[j],longitudesPartes[colunaDireita]);
				verteces2.add(new double[]{vx,vy,vz});
				
				texturas2.add(new float[]{xPartesTextura[coluna],yPartesTextura[linha]});
				texturas2.add(new float[]{xPartesTextura[colunaDireita],yPartesTextura[linhaSuperior]});
				texturas2.add(new float[]{xPartesTextura[colunaDireita],yPartesTextura[j]});
				
				// The key is recorded before the triangles are added, so a cell whose add fails is
				// not tried again.
				pontosProcessados.add(new StringBuilder().append(i).append(";").append(j).toString());
				
				triangulos = new Vector<Vector<double[]>>();
				triangulos.add(verteces);
				triangulos.add(verteces2);
				texturasTriangulos = new Vector<Vector<float[]>>();
				texturasTriangulos.add(texturas);
				texturasTriangulos.add(texturas2);
			}
			}catch (ArrayIndexOutOfBoundsException e) { 
				triangulos = null;
			}
			if (triangulos != null){
			try {
				// Counted before the add, so a discarded cell is still counted.
				qtdTriangulos++;
				
				triangulosTexture.adicionar(triangulos, texturasTriangulos, 1.0F,1.0F,1.0F,1.0F, 0, false, false);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// triangulo descartado
			}
			}
			// Checked after every spiral entry, so a stop, focus change or pause takes effect
			// within one cell.
			if (fim || novoFoco || pausado){
				break;
			}
		}
	}
	
	
	public void setPausado(boolean pausado){
		this.pausado=pausado;
	}
	/**
	 * Synchronized like draw, so it cannot run while a draw is in progress.
	 */
	public synchronized void resetOpenGL(){
		triangulosTexture.resetOpenGL();
		triangulosTexturePlano.resetOpenGL();
	}
	private float[] translateLinhaDirecao = new float[16];
	/**
	 * Builds the translation used by both meshes in draw: the z offset is barometric minus GPS
	 * altitude, lowered by altChao when that is negative, so 820, 800 and altChao -5 give 15.
	 */
	private void atualizaTranslate(BRecord pos){
		
			Matrix.setIdentityM(translateLinhaDirecao, 0);
				float altReset = pos.barometerAltitude-pos.gpsAltitude-0;
				
				if (altChao < 0){
					altReset+=altChao;
				}
			
			Matrix.translateM(translateLinhaDirecao, 0, 0, 0, altReset);
	}
	
	
	/**
	 * When the calling thread differs from the previous caller, both meshes' GL state is reset
	 * before drawing.
	 */
	public synchronized void draw(float[] modelViewProjectMatrix,float[] rotateMatrix, float[] translateMatrix,float[] pontoLuz,float contrast,float bright) {
		long id = Thread.currentThread().getId();
		if (!threadExecutor.keySet().contains(id)){
			threadExecutor.put(id, true);
		}
		
		if (ultimoThread !=id){
			resetOpenGL();	
			ultimoThread=id;
		}
		
		triangulosTexture.draw(modelViewProjectMatrix,identidade,translateLinhaDirecao,pontoLuz,contrast,bright);
		// The plane gets brightness 0.0f, while the terrain uses the caller's value.
		triangulosTexturePlano.draw(modelViewProjectMatrix,identidade,translateLinhaDirecao,pontoLuz,contrast,0.0f);
	}
	
	public boolean isCarregouPng() {
		return carregouPng;
	}
	/**
	 * The two flags are kept opposite, and the low-resolution flag is passed on to both meshes.
	 */
	public void setCarregouPng(boolean carregouPng) {
		this.carregouPng = carregouPng;
		this.carregouPngLow = !carregouPng;
		
		this.triangulosTexture.setMostrarBaixaResolucao(carregouPngLow);
		this.triangulosTexturePlano.setMostrarBaixaResolucao(carregouPngLow);
	}
	
	public boolean isCarregouPngLow() {
		return carregouPngLow;
	}
	public void setCarregouPngLow(boolean carregouPngLow) {
		this.carregouPngLow = carregouPngLow;
		this.carregouPng = !carregouPngLow;
		
		this.triangulosTexture.setMostrarBaixaResolucao(this.carregouPngLow);
		this.triangulosTexturePlano.setMostrarBaixaResolucao(this.carregouPngLow);
	}
	@Override
	public void run() {
		// Only the thread named in inicializarTexture does the painting; on any other thread run
		// does nothing.
		if (Thread.currentThread().getName().equals("threadPrincipal")){
			carregarTexture();
			
			System.out.println("#Saiu thread Terreno");
		}
	}
	
	/**
	 * File name stem of the cell's PNG, set in setPrimeiroRegistro and read by the download
	 * thread.
	 */
	private volatile String nomeArquivopng;
	
	/**
	 * Fetches the OpenStreetMap tiles at the given zoom around the centre of the named cell, one
	 * column at a time, then joins them, crops to the cell and moves the result into place; it
	 * returns true both when it completes and when it stops on fim.
	 */
	private boolean experimentoOpenstreetmap(String nomeArquivoSemExtensao,int zoom){
		String dir = ArquivoMapa.caminhoDiretorio;
		
		double[] latlonarquivo = SrtmHelper.getMidleLatLonFromFileName(nomeArquivoSemExtensao);
		
		
		System.out.println("### getlatlonarquivo latlonarquivo[0] "+latlonarquivo[0] +" latlonarquivo[1]"+latlonarquivo[1]);
		double lat = latlonarquivo[0];
		double lon = latlonarquivo[1];
		
		// Keys are tile columns; each value string splits on ";" into the tile row at index 0 and
		// the download URL at index 2.
		TreeMap<Integer,List<String>> tilesmap = TileHelper.getURLsX(lat,lon, zoom);
		Bitmap png = null;
		
		//colunas
		List<Bitmap> up = new Vector<Bitmap>();
		// Smallest and largest tile column and row seen, used for the corner coordinates after the
		// loop.
		int abs_x = Integer.MAX_VALUE;
		int x_max =  Integer.MIN_VALUE;
		int y_max = Integer.MIN_VALUE;
		int y_min = Integer.MAX_VALUE;
		
		for(Integer colunastr:tilesmap.keySet()){
			if (colunastr<abs_x){
				abs_x = colunastr;
			}
			if (colunastr>x_max){
				x_max = colunastr;
			}
			
			List<Bitmap> c = new Vector<Bitmap>();
			//linhas
			List<String> tilesY = tilesmap.get(colunastr);
			// Reuses the shared list for this column; setFim iterates over a copy of it.
			downloads.removeAllElements();
			for(String stry:tilesY){
				
				int y = Integer.parseInt(stry.split(";")[0]);				
					if (y < y_min){
						y_min = y;
					}
				
				if (y>y_max){
					y_max = y;
				}
				
				ThreadDownloadTile down = new ThreadDownloadTile(stry.split(";")[2]);
				down.start();
				downloads.add(down);
			}
			boolean stop = false;
			// Polls every second until all threads of the column report completion or fim is set.
			while (!stop){
				stop = true;
				for(ThreadDownloadTile itt:downloads){
					if (!itt.isDownloadConcluido()){
							System.out.println("# ainda n concluiu "+itt.getUrl());
						stop = false;
					}
				}
				if (fim){
					break;
				}
				try{
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (fim){
				// setFim may have run before this column's threads were started: stop them here
				for(ThreadDownloadTile itt:downloads){
					itt.setFim(true);
				}
				break;
			}
			for(ThreadDownloadTile itt:downloads){
				c.add(itt.getTile());
			}
			System.out.println("# fim for");
			// Each column image is saved under a name that starts with its column number.
			String nome = colunastr+TileHelper.formataNomeLatitude(lat)+"__"+TileHelper.formataNomeLongitude(lon)+"_combinado.png";  
			Bitmap bmpc = TileHelper.CombineImages(c,dir+nome,false,false);
			System.out.println("##fez download png parte");
			up.add(bmpc);
			
		}
		// Returning true on a stop ends the retry loop in the download thread.
		if (fim){
			return true;
		}
		//nw,se (noroeste e sudeste)
		double[] nw = {TileHelper.tile2lat(y_min,zoom),
				 TileHelper.tile2lon(abs_x,zoom)};
		
		// The +1 on the largest row and column gives the far edge of the last tile, because in the
		// slippy-map scheme a tile index names its north-west corner.
		double[] se = {TileHelper.tile2lat(y_max+1,zoom),
		TileHelper.tile2lon(x_max+1,zoom)};
		
		png = TileHelper.CombineImages(up,dir+SrtmHelper.getFileNameSemExtensao(lat,lon)+".png",true,false);
	// Cropped to the nw–se bounds into a temporary file that is renamed below.
	TileHelper.cropToSquare(png, nw, se,dir+SrtmHelper.getFileNameSemExtensao(lat,lon)+"_tmp.png");
	
	File f1 = new File(dir+SrtmHelper.getFileNameSemExtensao(Double.valueOf(lat),Double.valueOf(lon))+"_tmp.png");
	File f;
	// Zoom 12 gets the full-resolution name; any other zoom gets the "low_" name that
	// setPrimeiroRegistro checks.
	if (zoom==12){
		f = new File(dir+SrtmHelper.getFileNameSemExtensao(Double.valueOf(lat),Double.valueOf(lon))+".png");
	}else{
		f = new File(dir+"low_"+SrtmHelper.getFileNameSemExtensao(Double.valueOf(lat),Double.valueOf(lon))+".png");
	}
	f1.renameTo(f);
return true;
	}
}
