package com.beltero;

import android.content.res.Resources;

import com.gregdennis.drej.LinearKernel;
import com.gregdennis.drej.Regression;
import com.gregdennis.drej.Representer;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

/**
 * Runs as two threads sharing one instance; run() picks the work by thread name, so the names set
 * in the constructor must match the checks in run().
 */
public class Rastro implements Runnable{
	private static final int qtdObjetosPorOpenGLTriangulos=600; //quantidade máxima de objetos por OpenGLTriangulos
	private static final int qtdOpenGLTriangulos=4; //usa no máximo qtd OpenGLTriangulos para rastros

	private volatile OpenGLTriangulos triangulos=new OpenGLTriangulos();
	private volatile OpenglTriangulosMover maisSubiu=new OpenglTriangulosMover();
	private volatile OpenGLTriangulos maisSubiuVento=new OpenGLTriangulos(); //para mostrar vetor médio do vento
	private volatile OpenGLTriangulos experimento=new OpenGLTriangulos();
	private volatile Vector<OpenGLTriangulos> vtriangulos=new Vector<OpenGLTriangulos>();
	private volatile long ultimoId=Long.MIN_VALUE;	
	private volatile boolean fim=false;
	private volatile boolean reset=false;
	private volatile Vector<BRecord> ultimos=new Vector<>();
	private volatile boolean dormindo=false;
	private volatile long ultimoThread;

	BRecord ultimo;

	//dados mais subiu
	private volatile Thread threadMaisSubiu=null;
	private static final Object monitorThreadMaisSubiu=new Object();
	private volatile long idMaisSubiu0=-1;
	private volatile long idMaisSubiu1=-1;
	private volatile double[] corVarioRetaRecente=new double[]{1.0,0,0,1.0};
	private volatile double[] corVarioRetaAntigo=new double[]{0.5,1.0,0.5,1.0};
	
	Vector<Vector<double[]>> pbase;

	//dados thread principal
	private volatile Thread threadRastro=null;
	private Resources res;
	
	
	public Rastro(Resources res){
		this.res=res;
		threadMaisSubiu=new Thread(this);
		threadMaisSubiu.setName("threadMaisSubiu");
		threadMaisSubiu.start();
		pbase=UtilObj.getInfoFaces(res,R.raw.objtorus);

		threadRastro=new Thread(this);
		threadRastro.setName("threadRastro");				
		threadRastro.start();
	}

	/**
	 * como os pontos são alterados, para garantir que as threads não de problemas concorrencias, será gerado objetos copia
	 * para serem passados para cada thread
	 */
	private Vector<Vector<double[]>> getFaces(){
		Vector<Vector<double[]>> faces=new Vector<>();
		for(Vector<double[]> face:pbase){
			Vector<double[]> nova=new Vector<>();

			// Only the first three vertices of each face are copied, so pbase faces must be
			// triangles.
			nova.add(face.get(0).clone());
			nova.add(face.get(1).clone());
			nova.add(face.get(2).clone());

			faces.add(nova);
		}//fim for
		return faces;
	}

	
	public void draw(float[] mvpMatrix,float[] trans) {
		long id= Thread.currentThread().getId();
		// A draw call from a different thread than the previous one resets every buffer first, so
		// the GL objects are rebuilt on the thread that now draws.
		if(ultimoThread!=id){
			resetOpenGl();
			ultimoThread=id;
		}

		maisSubiu.draw(mvpMatrix,null,trans);
		OpenGLTriangulos t=triangulos;
		// Walks from the newest set to the oldest through anterior. A null anterior ends the
		// trail.
		while(t!=null){
			t.draw(mvpMatrix,trans);
			t=t.anterior;
		}
	
	}

	/**
	 * adiciona a reta que passa pelos dois registros que mais subiram
	 */
	private void adicionarRetaMaisSubiu(BRecord r1,BRecord r2,float distancia,float alfa){
		String idTrecho=r1.timeHH24mmss+"_"+r2.timeHH24mmss;			
		// The line is rebuilt only when the pair of timestamps changes.
		if(!experimento.getId().equals(idTrecho)){
			double[] c=Calculo.getCorVarioErico(false,255,r2.vario,-3d,5d,0,0.50d/0.3d,1d/0.3d);
			experimento.reinicializarOffset();
			experimento.setId(idTrecho);;
			float[] p1=new float[]{r1.xModelo,r1.yModelo,r1.barometerAltitude};
			float[] p2=new float[]{r2.xModelo,r2.yModelo,r2.barometerAltitude};
			experimento.adicionar(
					Ponto.getRetaPassando2Pontos(p1,p2,distancia,4),
					(float)c[0],(float)c[1],(float)c[2], alfa,0);
		}//end if
	}

	private void adicionar(OpenGLTriangulos tri,BRecord registro,float raio,float alfa,float ignorarVarioMenorQue,float ignorarVarioVerticalAcima,boolean ehBaseTermica,double[] corfixo){
		if(registro.anterior!=null){
			BRecord r1=registro;
			
			double[] cori=Calculo.getCorVarioErico(false,255,r1.vario,-3d,5d,0,0.50d/0.3d,1d/0.3d);
			if(registro.vario<-0.5)
				cori=Calculo.getCorVarioErico(false,255,r1.vario,-3d,5d,0,0.50d/0.3d,1d/0.3d);
			double[] c=cori;

			if(corfixo!=null)
				c=corfixo;

			double lado=raio;
			double[] centro=new double[]{r1.xModelo,r1.yModelo,r1.barometerAltitude};
			Vector<double[]> pontos=new Vector<double[]>();
			
			double ang=0;
			int nlados=5;
			// Negative vario or a thermal base gives a polygon stepped by π/nlados (about 10
			// vertices for 5). Otherwise a square is rotated by the heading around {0,0,1}.
			if(r1.vario<0 || ehBaseTermica)
				nlados=5;
			else
				nlados=2;
			
			//reduz espessura quando o vario é negativo
			if(r1.vario<0)
				lado=lado/2;

			//cria lados do quadrado
			if(nlados==2){
				//cria triangulos para ser usado do GlES2
				double[] p0=new double[]{-lado,-lado,0};
				double[] p1=new double[]{-lado,lado,0};
				double[] p2=new double[]{lado,lado,0};
				double[] p3=new double[]{lado,-lado,0};
				
				//cria rotação
				double angTheta=registro.getParapenteAnguloTheta();
				double[] eixoY=new double[]{0,0,1};
				CalculoMatriz.aplicarRotacaoEixo(p0, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p1, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p2, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p3, angTheta, eixoY);

				//coloca posição 
				CalculoMatriz.aplicarSoma(p0,centro);
				CalculoMatriz.aplicarSoma(p1,centro);
				CalculoMatriz.aplicarSoma(p2,centro);
				CalculoMatriz.aplicarSoma(p3,centro);

				pontos.addAll(Arrays.asList(new double[][]{
						p0,p1,p2,p3
				}));
			}else{
				//cria polígono para ser usado na OpenGLTriangulos e poder ser cortado
				while(ang<2*Math.PI){
					double[] ponto=new double[2];
					ponto[0]=lado*Math.cos(ang)+registro.xModelo;
					ponto[1]=(float)Math.sin(ang)*(float)lado+registro.yModelo;
					pontos.add(ponto);
					ang=ang+(Math.PI/(double)nlados);
				}
			}

			//testa se era térmica
			if(ehBaseTermica){
				// getFaces copies are shifted in place, so pbase keeps the torus at the origin.
				Vector<Vector<double[]>> faces=getFaces();

				//aplica posição
				for(Vector<double[]> f:faces){
					CalculoMatriz.aplicarSoma(f.get(0), centro);
					CalculoMatriz.aplicarSoma(f.get(1), centro);
					CalculoMatriz.aplicarSoma(f.get(2), centro);
				}//fim for
				
				tri.adicionar(faces,(float)c[0],(float)c[1],(float)c[2], alfa,0);
			}else{
				//adiciona ao openGLTriangulos
				tri.adicionar(
						GeradorTriangulosPoligono.getTriangulosEspacoAereo(pontos,r1.barometerAltitude-(r1.vario<-1.8f?50f:5f),registro.barometerAltitude, true,true),
						(float)c[0],(float)c[1],(float)c[2], alfa,0);
			}//end se ehBaseTermica
		}//end if
	}

	/**
	 * adiciona a base de térmica do registro ao OpenglTriangulosMover
	 */
	private void adicionar(OpenglTriangulosMover tri,BRecord registro,float raio,float alfa,float ignorarVarioMenorQue,float ignorarVarioVerticalAcima,boolean ehBaseTermica){
		if(registro.anterior!=null && registro.vario>ignorarVarioMenorQue){
			BRecord r0=registro.anterior;
			BRecord r1=registro;
			
			double[] cori=Calculo.getCorVarioErico(false,255,r1.vario,-3d,5d,0,0.50d/0.3d,1d/0.3d);
			Calculo.getCorVarioErico(false,255,r0.vario,-3d,5d,0,0.50d/0.3d,1d/0.3d);
			double[] c=cori;

			double lado=raio;
			double[] centro=new double[]{r1.xModelo,r1.yModelo,r1.barometerAltitude};
			Vector<double[]> pontos=new Vector<double[]>();
			
			double ang=0;
			int nlados=5;
			if(r1.vario<0 || ehBaseTermica)
				nlados=5;
			else
				nlados=2;
			
			//reduz espessura quando o vario é negativo
			if(r1.vario<0)
				lado=lado/2;

			//cria lados do quadrado
			if(nlados==2){
				//cria triangulos para ser usado do GlES2
				double[] p0=new double[]{-lado,-lado,0};
				double[] p1=new double[]{-lado,lado,0};
				double[] p2=new double[]{lado,lado,0};
				double[] p3=new double[]{lado,-lado,0};
				
				//cria rotação
				double angTheta=registro.getParapenteAnguloTheta();
				double[] eixoY=new double[]{0,0,1};
				CalculoMatriz.aplicarRotacaoEixo(p0, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p1, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p2, angTheta, eixoY);
				CalculoMatriz.aplicarRotacaoEixo(p3, angTheta, eixoY);

				//coloca posição 
				CalculoMatriz.aplicarSoma(p0,centro);
				CalculoMatriz.aplicarSoma(p1,centro);
				CalculoMatriz.aplicarSoma(p2,centro);
				CalculoMatriz.aplicarSoma(p3,centro);

				pontos.addAll(Arrays.asList(new double[][]{
						p0,p1,p2,p3
				}));
			}else{
				//cria polígono para ser usado na OpenGLTriangulos e poder ser cortado
				while(ang<2*Math.PI){
					double[] ponto=new double[2];
					ponto[0]=lado*Math.cos(ang)+registro.xModelo;
					ponto[1]=(float)Math.sin(ang)*(float)lado+registro.yModelo;
					pontos.add(ponto);
					ang=ang+(Math.PI/(double)nlados);
				}
			}

			//testa se era térmica
			if(ehBaseTermica){

				
				// Faces are loaded fresh on each call, so shifting them leaves no shared state.
				Vector<Vector<double[]>> faces=UtilObj.getInfoFaces(res,R.raw.objtorus);

				//aplica posição
				for(Vector<double[]> f:faces){
					CalculoMatriz.aplicarSoma(f.get(0), centro);
					CalculoMatriz.aplicarSoma(f.get(1), centro);
					CalculoMatriz.aplicarSoma(f.get(2), centro);
				}//fim for
				
				tri.adicionar(faces,(float)c[0],(float)c[1],(float)c[2], alfa,0,true,false);
			}//end se ehBaseTermica
		}//end if
	}//end adicionar
	
	public void adicionar(BRecord registro,boolean reset){
		this.reset=reset;
		// Only records that have an anterior and a strictly larger id are queued. Duplicates and
		// older ids are dropped.
		if(registro.anterior!=null && registro.id>ultimoId){
			ultimoId=registro.id;
			ultimos.add(registro);
			// The trail thread is woken only while it is marked as sleeping in wait().
			if(dormindo)
				synchronized(this){notifyAll();}
		}//end if
	}//end adicionar

	/**
	 * roda a thread de acordo com o nome
	 */
	@Override
	public void run() {
		if(Thread.currentThread().getName().equals("threadRastro"))
			threadRastro();
		else if(Thread.currentThread().getName().equals("threadMaisSubiu"))
			threadMaisSubiu();
	}

	private void threadMaisSubiu(){
		long ultimoIdCalculoComparar=-1;

		while(!fim){
			BRecord ultimo=this.ultimo;
			// Recomputes only when the latest record's id differs from the one last computed, so
			// spurious wakeups cost nothing.
			if (ultimo!=null && ultimo.id!=ultimoIdCalculoComparar){
				ultimoIdCalculoComparar=this.ultimo.id;
				processarCalculosMaisSubiu();
			}//end se ultimo
			
			try {
				synchronized (monitorThreadMaisSubiu) {
					// The monitor is static and shared by every instance, so a notifyAll from any
					// instance wakes all these threads.
					BRecord atual=this.ultimo;
					if(atual==null || atual.id==ultimoIdCalculoComparar)
						monitorThreadMaisSubiu.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}//end try
		}//end while
		System.out.println("### saiu thread mais subiu");		
	}//end threadMaisSubiu
	
	private void threadRastro(){
		while(!fim){
			while(ultimos.size()!=0){
				processarCalculosAuxilio();
			}//end while
			try {
				synchronized(this){
					dormindo=true;
					if(ultimos.size()==0)
						wait();
					dormindo=false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}//end try

		}//end while
		System.out.println("###SAIU THREAD RASTRO!");
	}//end threadRastro	
	/**
	 * executa todos os calculos necessarios de acordo com os atributos setados
	 * 
	 * chama a open glTriangulos.
	 */
	private synchronized void processarCalculosAuxilio(){
		//pega primeiro da coleção
		ultimo=ultimos.elementAt(0);

		//processa
		{		

			//testa se thread mais subiu está ativa
			if(threadMaisSubiu.isAlive()){
				synchronized (monitorThreadMaisSubiu) {
					monitorThreadMaisSubiu.notifyAll();
				}//end sinc
			}//end se

			//remove o primeiro
			ultimos.removeElementAt(0);

			// Each set holds at most qtdObjetosPorOpenGLTriangulos records. Once
			// qtdOpenGLTriangulos sets exist, the oldest (last in vtriangulos) is unlinked from
			// the draw chain, cleared and reused as the new head. Index 0 is always the newest
			// set.
			if(triangulos.getQtdObjetos()==qtdObjetosPorOpenGLTriangulos){
				//limita a quantidade de objetos por OpenGLTriangulos
				//e a quantidade de OpenGLTriangulos; o mais antigo é reaproveitado
				if(vtriangulos.size()==qtdOpenGLTriangulos){
					//anterior recebe null
					vtriangulos.get(vtriangulos.size()-2).anterior=null;
					//ultimo objeto antigo passa a ser o primeiro
					OpenGLTriangulos t=vtriangulos.get(vtriangulos.size()-1);
					//removido
					vtriangulos.remove(vtriangulos.size()-1);
					vtriangulos.add(0, t);
					//reinicializa offset
					t.reinicializarOffset();

					// The count is raised even when adicionar draws nothing because the record has
					// no anterior.
					adicionar(t,ultimo,5f,1f,-0.5f,-10.8f,false,null);
					t.incrementarQtdObjetos(1);
					t.anterior=triangulos;
					triangulos=t;
				}else{
					OpenGLTriangulos t=new OpenGLTriangulos();
					vtriangulos.add(0, t);
					adicionar(t,ultimo,5f,1f,-0.5f,-10.8f,false,null);
					t.incrementarQtdObjetos(1);
					t.anterior=triangulos;
					triangulos=t;
				}//end se/else	
			}else{
				adicionar(triangulos,ultimo,5f,1f,-0.5f,-10.8f,false,null);
				triangulos.incrementarQtdObjetos(1);
			}//end se
		}//end processa
	}

	/**
	 * calculos diversos paraexibir no aedi
	 * auxilio
	 */
	private void processarCalculosMaisSubiu(){
		//mais subiu
		BRecord ult=ultimo;
		int qtdRegistros=1800;
		float minAltura=200;
		float distMinima=50;
		List<BRecord> listaRecordes =ult.getMaisSubiu(qtdRegistros,minAltura,distMinima);
		// Rebuilds the two markers only when either of the top two ids changes. This code needs
		// getMaisSubiu to return at least two records.
		if(listaRecordes.get(0).id!=idMaisSubiu0 || listaRecordes.get(1).id!=idMaisSubiu1){
			idMaisSubiu0=listaRecordes.get(0).id;
			idMaisSubiu1=listaRecordes.get(1).id;
			maisSubiu.reinicializarOffset();
			adicionar(maisSubiu,listaRecordes.get(0),40,1,0,0,true);
			adicionar(maisSubiu,listaRecordes.get(1),40,1,0,0,true);
		}//end se

		// The line is drawn only between two distinct records where the second is higher. Its
		// length is their distance plus 150.
		if(listaRecordes.get(0).id!=listaRecordes.get(1).id && listaRecordes.get(0).barometerAltitude<listaRecordes.get(1).barometerAltitude)
			adicionarRetaMaisSubiu(listaRecordes.get(0),listaRecordes.get(1),150+Ponto.getDistancia(listaRecordes.get(1), listaRecordes.get(0)),1);

		//mais subiu - vento
		float[] p0=listaRecordes.get(1).getPontoModelo().getPontos();
		float[] p1=new float[]{200,0,0};

		float[] eixo=new float[]{0,1,0};
		float alfa=(float) Math.toRadians(getAnguloDeriva((float)listaRecordes.get(1).vario,(float)listaRecordes.get(1).getVelocidadeKmh()));
		CalculoMatriz.aplicarRotacaoEixo(p1,alfa, eixo);
		// -windDirection+90 turns a compass bearing (0 = north) into an angle counted from the X
		// axis.
		CalculoMatriz.aplicarRotacaoEixo(p1,  (float)Math.toRadians(-ult.windDirection+90), new float[]{0,0,1});
		float[] p2=new float[]{-p1[0],-p1[1],-p1[2]};
		Ponto px=new Ponto("",p2);
		px.normalise();

		CalculoMatriz.aplicarSoma(p1,p0);

		px.setX(px.getX()*50);
		px.setY(px.getY()*50);
		px.setZ(px.getZ()*50);


		if(ult.vario>0){ 
			List<double[]> pontosVento=new Vector<>();
			List<double[]> pontosAntigos=new Vector<>();
			int cont=0;
			BRecord registro=ult;
			// Looks back at up to 480 records. Only records with vario above -0.5 count, weighted
			// by (vario+0.5)^2. The 90 most recent are also weighted by the sixth power, so vario
			// 2.5 weighs 9 against 729.
			while(registro!=null && cont<480f){
				if(registro.vario>-0.5)
					pontosAntigos.add(new double[]{registro.xModelo, registro.yModelo, registro.barometerAltitude,Math.pow((registro.vario+0.5),2)});

				if(cont<3*30 && registro.vario>-0.5){
					pontosVento.add(new double[]{registro.xModelo, registro.yModelo, registro.barometerAltitude,Math.pow((registro.vario+0.5),6)});
				}//end se

				registro=registro.anterior;
				cont++;
			}//end while


			List<double[]> pf=Calculo.getReducaoPesoMediana(pontosAntigos);

			pontosVento=Calculo.getReducaoPesoMediana(pontosVento);

			// A fit needs more than five points left after the median reduction.
			if(pf.size()>5){
				double delta=ult.getBarometerAltitude();
				List<Ponto> px2=LineFit.getPontosSolucao(pf, 0,delta,true);
				maisSubiuVento.reinicializarOffset();
				
				BRecord rr=new BRecord();
				// A dummy anterior lets rr pass the null check in adicionar. vario 3 keeps the
				// full radius, and the fixed colour overrides the vario colour.
				rr.anterior=new BRecord();
				rr.vario=3;
				rr.xModelo=(float)px2.get(1).getX();
				rr.yModelo=(float)px2.get(1).getY();
				rr.barometerAltitude=(int)px2.get(1).getZ();
				adicionar(maisSubiuVento,rr,40,1,0,0,true,corVarioRetaAntigo);

				float[] pxm0=px2.get(0).getPontos();
				float[] pxm1=px2.get(1).getPontos();
				maisSubiuVento.adicionar(Ponto.getRetaPassando2Pontos(pxm0,pxm1,300000,4),0.5f,1f,0.5f,1f,0);

				rr.vario=8;
				if(pontosVento.size()>5){
					double delta1=ult.getBarometerAltitude(); 
					px2=LineFit.getPontosSolucao(pontosVento, 0,delta1,true);
					float[] pxm10=px2.get(0).getPontos();
					float[] pxm11=px2.get(1).getPontos();
					maisSubiuVento.adicionar(Ponto.getRetaPassando2Pontos(pxm10,pxm11,300000,4),1,0,0,1,0);

					rr.xModelo=(float)px2.get(1).getX();
					rr.yModelo=(float)px2.get(1).getY();
					rr.barometerAltitude=(int)px2.get(1).getZ();
					adicionar(maisSubiuVento,rr,40,1,0,0,true,corVarioRetaRecente);
				}//fim se
			}//fim se
		}//fim if 


	}

	private float getAnguloDeriva(float v,float w){
		// 0.277 turns km/h into m/s. For example, v=1.5 and w=36 give atan(3/9.97), about 16.7°.
		// w=0 gives 90°, or NaN if v is also -1.5.
		return (float) Math.toDegrees(Math.atan((v+1.5f)/(w*0.277f )));  
	}

	public void resetOpenGl(){
		maisSubiuVento.resetOpenGL();
		OpenGLTriangulos t=triangulos;
		while(t!=null){
			t.resetOpenGL();
			t=t.anterior;
		}
		maisSubiu.resetOpenGL();
		experimento.resetOpenGL();
	}
	
	/**
	 * tenta fazer a thread principal sair, como é auxiliar, só notificando fica ok
	 */
	public void setFim(boolean valor){
		// fim is always set to true. valor only decides whether the waiting threads are woken so
		// they can see it.
		this.fim=true;

		if(valor)
			synchronized(this){notifyAll();}

		if(valor)
			synchronized(monitorThreadMaisSubiu){monitorThreadMaisSubiu.notifyAll();}
	}//end setFim



	/**
	 * regressão linear de X ou Y em função da altitude
	 */
	private static Representer getPredicaoXOuY(List<double[]> pontos,String opcao){
		String xouy=opcao;
		int l = pontos.size();	
		
		//matriz regressao
		System.out.println("teste");
		GMatrix matrix=new GMatrix(1,l);
		GVector vector=new GVector(l);
		
		//coloca dados na matriz
		double[] vectors = new double[l];
		for (int i=0;i<l;i++) {
			double[] d=pontos.get(i);
			if(xouy.equals("X")){
				// The only feature is altitude (d[2]). The target is x (d[0]) for "X"; any other
				// opcao predicts y (d[1]).
				matrix.setColumn(i,new double[]{d[2]});
				vectors[i] = d[0];
			}else{
				matrix.setColumn(i,new double[]{d[2]});
				vectors[i] = d[1];
			}//fim se
		}
		vector.set(vectors);

		// Linear-kernel regression with regularisation 0.01. The 1×l matrix holds one sample per
		// column.
		Representer representer = Regression.solve(matrix, vector, LinearKernel.KERNEL, 0.01);
		
		return representer;
	}//fim getPredicao

	private static List<Representer> getPredicaoXY(List<double[]> pontos){
		// Returns two models in the order X, Y.
		return Arrays.asList(new Representer[]{getPredicaoXOuY(pontos,"X"),getPredicaoXOuY(pontos,"Y")});
	}//end getPredicaoXY
	
	/**
	 * retorna uma lista de double[]{x,y,altitude} com largura de subida
	 */
	private static List<double[]> getPontosMaisSubiram(BRecord ult ,int limiteVasculhar,double variometroMinimo ){
		Vector<double[]> retornar=new Vector<>();
		
		Vector<BRecord> rmaisSubiram=new Vector<>();
		int cont=0;

		while(ult!=null && cont<limiteVasculhar ){
			if(ult.vario>variometroMinimo){
				rmaisSubiram.add(ult);
				
				//se subiu na mesma altitude, mantém o mais alto e remove altitude intermediária
				if(rmaisSubiram.size()>1){
					BRecord produzirInformacao;
					BRecord anterior=rmaisSubiram.get(rmaisSubiram.size()-2);
					// Consecutive climbing records less than 10 m apart in altitude collapse into
					// the higher one.
					if(Math.abs(ult.barometerAltitude-anterior.barometerAltitude)<10){
						rmaisSubiram.removeElementAt(rmaisSubiram.size()-1);
						rmaisSubiram.removeElementAt(rmaisSubiram.size()-1);
						
						if(anterior.barometerAltitude>ult.barometerAltitude)
							produzirInformacao=anterior;
						else
							produzirInformacao=ult;
						
						rmaisSubiram.add(produzirInformacao);
					}//end se subiu menos de 10 metros
				}//end se
			}//fim se
			ult=ult.anterior;
			cont++;
		}//fim while
		

		//faça resposta, com peso pelo vario
		for(BRecord b:rmaisSubiram){
			// Weight is repeat count: vario 1.25 adds 12 copies. Vario below 0.1 adds none.
			int mult=(int)(b.vario*10);			
			for(int i=0;i<mult;i++)
				retornar.add(new double[]{b.xModelo,b.yModelo,b.barometerAltitude});
		}//fim for
		return retornar;
	}//end getPontosMaisSubiram
	
}//end class Rastro
