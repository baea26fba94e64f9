/*
 * Animates a 3D/2D camera and a paraglider pose on three background threads, and keeps zoom and
 * tilt indexes into fixed tables. The constructor starts three threads on this same instance, and
 * run() sends each one, by its name, to a loop around one of three private animation methods. Each
 * public mover call stores its target in volatile hand-off fields and calls notifyAll on that
 * animation's static monitor. The woken thread then eases the volatile eye, center, up, angle or
 * paraglider fields toward the target in 5 ms steps and snaps them to it at the end. Requests that
 * arrive while the matching threads are not in WAITING are dropped; setFim(true) ends all three
 * loops.
 */
package com.beltero.com.beltero.camera;

import com.beltero.Ponto;
import com.beltero.TipoCamera;

public class Camera implements Runnable{


	/**
	 * Static, so every instance shares it. It sets how long each animation lasts:
	 * TEMPO_SIMULACAO-50 ms for the two center moves (950 at 1000) and TEMPO_SIMULACAO/4-80 ms for
	 * the fast move (170 at 1000).
	 */
	public static volatile int TEMPO_SIMULACAO = 1000;

	public volatile boolean TRACK_UP = true;


	/**
	 * Sixteen 2D frustum distances, picked by indiceZoom when projecao3d is false; the 3D table
	 * also has sixteen entries, so an index is valid in both.
	 */
	public static final float distFrustum2d[]={25,50,80,100,150,300,400,500,800,1000,2000,5000,10000,15000,30000,60000};
	public volatile float distCamera= 170;


	public volatile float eyex = 0,eyex2d = 0;
	public volatile float upx=0;
	public volatile float upy=1;
	public volatile float upz=0;
	
	/**
	 * Target up vector. Both center animations read it live on every step, so changing it
	 * mid-animation changes where up ends.
	 */
	public volatile float proximo_upx=0;
	public volatile float proximo_upy=0;
	public volatile float proximo_upz=1;
	
	public volatile float eyey=0,eyey2d=0;
	public volatile float eyez=8.0f,eyez2d=8.0f;
	public volatile float centerx=0;
	public volatile float centerz=0;
	public volatile float centery=0;
	public volatile float angle=0;
	
	public volatile float angleTrackUp=0;

	
	public volatile float translateAnglex=0;
	
	public volatile float translateAngley=0;
	
	/**
	 * Five tilt values, picked by indicePlaneioCameraAtras (0..4), which the planeio methods clamp
	 * to that range.
	 */
	public final float planeioCameraAtras[]={
		0,45,65,75,90
	};
	
	public volatile int indicePlaneioCameraAtras=1;
	
	public volatile TipoCamera tipoCamera = TipoCamera.ATRAS;
	public volatile int indiceZoom = 2;
	
	//Zoom de terra 3d.
	public static final float distFrustum3d[]={20,35,45,50,54,64,74,80,85,88,105,140,180,420,800,1600};
	
	/**
	 * Starts at distFrustum3d[2] = 45, because indiceZoom is 2 and projecao3d starts true.
	 */
	public volatile float distFrustum = distFrustum3d[indiceZoom];
	public volatile boolean projecao3d=true;
	
	public volatile float novoFrustum=distFrustum3d[indiceZoom];
	public volatile boolean mostrarLinhaTermica=false;
	public volatile float parapentePosX=0;
	public volatile float parapentePosY=0;
	public volatile float parapentePosZ=0;
	public volatile float parapenteTheta=0;
	public volatile float parapenteThetaz=0;
	
	
	private volatile boolean fim=false;
	
	/**
	 * The constructor replaces these initial Thread objects before any of them is started.
	 */
	private volatile Thread threadMoveCentroPara=new Thread("threadMoveCentroPara"),
			threadMoveCentroParaVisaoLadoAtras=new Thread("threadMoveCentroPara"),
			threadMoveCentroParaRapido=new Thread("threadMoveCentroPara");
	
	
	/**
	 * All three threads run this same Runnable, and run() picks their work by name, so these names
	 * must match the strings in run() exactly. Each thread starts at once and blocks on its
	 * monitor until the first matching public mover call.
	 */
	public Camera(){
		
		threadMoveCentroPara=new Thread(this);
		threadMoveCentroPara.setName("threadMoveCentroPara");
		threadMoveCentroPara.start();
		
		threadMoveCentroParaVisaoLadoAtras = new Thread(this);
		threadMoveCentroParaVisaoLadoAtras.setName("threadMoveCentroParaVisaoLadoAtras");
		threadMoveCentroParaVisaoLadoAtras.start();
		
		threadMoveCentroParaRapido = new Thread(this);
		threadMoveCentroParaRapido.setName("threadMoveCentroParaRapido");
		threadMoveCentroParaRapido.start();
	
	}
	
	
	
	/**
	 * True only when the first two animation threads both sit in Object.wait() without a timeout.
	 * During Thread.sleep a thread is TIMED_WAITING, and while computing it is RUNNABLE, so a
	 * request made while either is animating returns false here. The fast-move thread is not
	 * checked.
	 */
	private boolean threadsWaiting(){
	
		if(threadMoveCentroPara.getState().equals(Thread.State.WAITING)
				&& threadMoveCentroParaVisaoLadoAtras.getState().equals(Thread.State.WAITING))
			return true;
		else
			return false;
		
	}

	@Override
	public void run() {
		

		// Each branch loops until fim is set; a thread whose name matches none of them returns
		// immediately.
		if(Thread.currentThread().getName().equals("threadMoveCentroPara")){
			while(!fim)
				moverCentroPara();
		}
		
		if(Thread.currentThread().getName().equals("threadMoveCentroParaVisaoLadoAtras")){
			while(!fim)
				moverCentroParaVisaoLadoAtras();
		}
		
		if(Thread.currentThread().getName().equals("threadMoveCentroParaRapido")){
			while(!fim)
				moverCentroParaRapido();
		}
	}

	/**
	 * fim is written before the interrupts, so a thread woken from wait sees fim true, returns,
	 * and its run() loop then exits. Each interrupt is sent while holding that thread's monitor.
	 */
	public void setFim(boolean b){
		this.fim=b;
		
		if(fim){
			synchronized (monitorMoveCentroPara) {
				threadMoveCentroPara.interrupt();
			}
			
			synchronized (monitorMoveCentroParaVisaoLadoAtras) {
				threadMoveCentroParaVisaoLadoAtras.interrupt();
			}
			
			synchronized (monitorMoveCentroParaRapido) {
				threadMoveCentroParaRapido.interrupt();
			}
		}
	}


	
	
	
	
	/**
	 * Static, so this monitor, and the other two, are shared by every Camera instance in the
	 * process.
	 */
	final static Object monitorMoveCentroPara = new Object();

	/**
	 * Only gates the first wait. It is never reset, so later requests wake the thread from the
	 * wait at the end of moverCentroPara().
	 */
	private volatile boolean moveCentroParaFezPrimeiraChamada=false;

	private volatile float mcp_x,mcp_y,mcp_z,mcp_a;
	
	
	/**
	 * Starts a move of the center to (x, y, z) and a turn toward a heading derived from a
	 * (radians). It is ignored when threadsWaiting() is false. The fields are written before
	 * notifyAll, so the woken thread reads the new values.
	 */
	public void moverCentroPara (final float x,final float y,final float z,final float a){
		if(threadsWaiting()){
			mcp_x=x;
			mcp_y=y;
			mcp_z=z;
			mcp_a=a;
			
			moveCentroParaFezPrimeiraChamada=true;
			
			
			synchronized (monitorMoveCentroPara) {
				monitorMoveCentroPara.notifyAll();
			}
			
		}
	}
	
	
	
	
	
	
	
	/**
	 * One animation per call: it waits for a request, eases eye, center, up and angle toward the
	 * target, snaps to the target, then blocks until the next request or until setFim.
	 */
	private  void moverCentroPara (){
		
		
		synchronized (monitorMoveCentroPara) {
			
			// An interrupt with fim false is printed and the thread waits again; with fim true the
			// method returns.
			while(!moveCentroParaFezPrimeiraChamada && !fim){
				
				try {
					monitorMoveCentroPara.wait();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					
					if(fim)
						return;
				}
				
			}
			
			float x = mcp_x; 
			float y = mcp_y;
			float z = mcp_z;
			

			// Equals 90 - degrees(a) before the wrap below: a = 0 gives 90, and a = π gives -90,
			// which the check further down turns into 270.
			float rotacionarpara=((float) -Math.toDegrees(mcp_a+Math.toRadians(270)))+360; 
			
			// A TEMPO_SIMULACAO of 50 or less makes this zero or negative, so the loop below is
			// skipped and the values jump straight to the target.
			long tempoDuracao = Camera.TEMPO_SIMULACAO-50;
			
			// Start values are copied into locals so each step interpolates from the same origin,
			// even though the loop keeps overwriting the fields.
			float eyex=this.eyex;
			float eyey=this.eyey;
			float eyez=this.eyez; 

			float angle=this.angle;
			
			float upx = this.upx;
			float upy = this.upy;
			float upz = this.upz;

			
			
			long tempoInicial=System.currentTimeMillis();
			
			
			if(angle <0)
				angle+=360;
			if(rotacionarpara <0)
				rotacionarpara+=360;
			float translateangle=1;
			boolean direita=false;
			boolean esquerda=false;
			
			// Quando a diferença passa de 180 graus, gira pelo caminho mais curto atravessando 0/360.
			if(Math.abs(angle-rotacionarpara) > 180){
				// Example: angle 350 and target 10 give translateangle 11, and the interpolation
				// runs 1→21. Subtracting 11 gives -10, which wraps to 350, and the end value is
				// 10, so the turn crosses 0 by 20°. Angle 10 and target 350 mirror this: 359→339,
				// plus 11.
				if(angle>180){

					translateangle=(360-angle)+1;
					angle=1;
					rotacionarpara+=translateangle;
					direita=true;
				}else{
					
					translateangle=angle+1;	
					angle=359;
					rotacionarpara-=translateangle;
					esquerda=true;
				}
			}
			
			long fimTempoDuracao = tempoInicial+tempoDuracao;
			
			long tempoAtual=System.currentTimeMillis();
			while(tempoAtual < fimTempoDuracao){
				
				long tempoDecorrido=tempoAtual-tempoInicial;
				
				
				if(tipoCamera != TipoCamera.MOVENDO){
					// This is start + (t/D)·(target - start). With D = 950, eyex = 0, x = 100 and
					// t = 475, the result is 50. The center follows the eye in x and y. In MOVENDO
					// mode only the angle animates.
					this.eyex=((tempoDuracao*eyex)+ (tempoDecorrido*(x-eyex))   )/tempoDuracao;
					this.centerx=this.eyex;
					this.eyey=((tempoDuracao*eyey)+ (tempoDecorrido*(y-eyey))   )/tempoDuracao;
					this.centery=this.eyey;
					this.eyez=(float)((tempoDuracao*eyez)+ (tempoDecorrido*(z-eyez))   )/tempoDuracao;
			
					
					this.upx=(float)((tempoDuracao*upx)+ (tempoDecorrido*(proximo_upx-upx))   )/tempoDuracao;		
					this.upy=(float)((tempoDuracao*upy)+ (tempoDecorrido*(proximo_upy-upy))   )/tempoDuracao;		
					this.upz=(float)((tempoDuracao*upz)+ (tempoDecorrido*(proximo_upz-upz))   )/tempoDuracao;		
					
				} 
				
				
				// The same linear blend applied to the angle, possibly shifted. The
				// direita/esquerda correction below undoes the shift and rewraps the result into
				// 0..360.
				float angleTemp=(float)((tempoDecorrido*(rotacionarpara-angle)) +   (tempoDuracao*angle)      )/tempoDuracao;
				
				if(direita){
					angleTemp-=translateangle;
					if(angleTemp<0){
						angleTemp+=360;
					}
				}else if(esquerda){
					angleTemp+=translateangle;
					if(angleTemp>360){
						angleTemp-=360;
					}
				}
				
				this.angle=angleTemp;
				
			
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tempoAtual=System.currentTimeMillis();
				
			}
			
			// Set whatever the camera type, while eye and center only snap when not MOVENDO.
			translateAnglex=x;
			translateAngley=y;

			if(tipoCamera != TipoCamera.MOVENDO){
				
				this.eyex=x;
				this.eyey=y;
				this.centerx=this.eyex;
				this.centery=this.eyey;
				this.eyez=z;
			}
			
			// Reset to 0 after every move, unlike in the side/back move, where it can keep cz.
			this.centerz=0;
			
			// Removes the temporary shift: 21 - 11 = 10 in the direita example.
			this.angle=direita ? rotacionarpara-translateangle : (esquerda ? rotacionarpara+translateangle : rotacionarpara);
			
		

			this.upx=this.proximo_upx;
			this.upz=this.proximo_upz;
			this.upy=this.proximo_upy;
			// Blocks while still holding the monitor. The next notifyAll, or an interrupt from
			// setFim, returns control to run(), which calls again and skips the gate loop because
			// the flag stays true.
			try {
				monitorMoveCentroPara.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		
	}

	
	
	
	







	final static Object monitorMoveCentroParaVisaoLadoAtras = new Object();
	
	private volatile boolean moveCentroParaVisaoLadoAtrasFezPrimeiraChamada=false;
	private volatile float mcpvla_ex,mcpvla_ey,mcpvla_ez,mcpvla_cx,mcpvla_cy,mcpvla_cz,mcpvla_a;
	
	public  void moverCentroParaVisaoLadoAtras(final float ex,final float ey,float ez, final float cx,final float cy,float cz ,final float a){
		
		
		// Like moverCentroPara(x,y,z,a), but also moves the center to (cx, cy, cz) and a separate
		// 2D eye. It is ignored unless both main threads are WAITING.
		if(threadsWaiting()){
			mcpvla_ex=ex;
			mcpvla_ey=ey;
			mcpvla_ez=ez;
			
			mcpvla_cx=cx;
			mcpvla_cy=cy;
			mcpvla_cz=cz;

			mcpvla_a=a;
			
			moveCentroParaVisaoLadoAtrasFezPrimeiraChamada = true;

			synchronized (monitorMoveCentroParaVisaoLadoAtras) {
				monitorMoveCentroParaVisaoLadoAtras.notifyAll();
			}
			
		}
		
		
	}
	 

	private  void moverCentroParaVisaoLadoAtras(){
		
		synchronized (monitorMoveCentroParaVisaoLadoAtras) {
			
			while(!moveCentroParaVisaoLadoAtrasFezPrimeiraChamada && !fim){
				try {
					monitorMoveCentroParaVisaoLadoAtras.wait();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					if(fim){
						return;
					}
					
				}
			} 
			
			float ex=this.mcpvla_ex; 
			float ey=this.mcpvla_ey;
			float ez=this.mcpvla_ez;
			
			float cx=this.mcpvla_cx;
			float cy=this.mcpvla_cy;
			float cz=this.mcpvla_cz;


			float a= this.mcpvla_a;
			
			
			
			Ponto pont_eye = new Ponto("",new float[]{ex,ey,ez});
			
			Ponto centro = new Ponto("",new float[]{cx,cy,cz});

			
			// aux is formed from the eye and center points with subtrair and then normalise, so
			// the 2D eye target below lies along that direction.
			Ponto aux = pont_eye.subtrair(centro);
			aux.normalise();
			
			// The 2D eye target is placed 10000 units from the center along aux, so the 2D view
			// keeps the 3D viewing direction from far away.
			float tex=cx+(10000*aux.getX());
			float tey=cy+(10000*aux.getY());
			float tez=cz+(10000*aux.getZ());

			
			
			float rotacionarpara=((float) -Math.toDegrees(a+Math.toRadians(270))) +360; 
			
			 
			
			long tempoDuracao = Camera.TEMPO_SIMULACAO-50;
			
			float eyex=this.eyex;
			float eyey=this.eyey;
			float eyez=this.eyez;
			
			float eyex2d=this.eyex2d;
			float eyey2d=this.eyey2d;
			float eyez2d=this.eyez2d;

			float centerx=this.centerx;
			float centery=this.centery;
			float centerz=this.centerz;

			
			float angle=this.angle;
			
			long tempoInicial=System.currentTimeMillis();
			long fimTempoDuracao = tempoInicial+tempoDuracao;
			

			float upx = this.upx;
			float upy = this.upy;
			float upz = this.upz;
			
			
			long tempoAtual=System.currentTimeMillis();
			
			
			
			if(angle <0)
				angle+=360;
			if(rotacionarpara <0)
				rotacionarpara+=360;
			float translateangle=1;
			boolean direita=false;
			boolean esquerda=false;
			
			if(Math.abs(angle-rotacionarpara) > 180){
				if(angle>180){

					translateangle=(360-angle)+1;
					angle=1;
					rotacionarpara+=translateangle;
					direita=true;
				}else{
					
					translateangle=angle+1;	
					angle=359;
					rotacionarpara-=translateangle;
					esquerda=true;
				}
			}
			
			while(tempoAtual < fimTempoDuracao){
				
				long tempoDecorrido=tempoAtual-tempoInicial;
				
				
				this.eyex=((tempoDuracao*eyex)+ (tempoDecorrido*(ex-eyex))   )/tempoDuracao;
				// The 2D eye and the center are blended with the same start + (t/D)·(target -
				// start) formula as the 3D eye, so all of them arrive together.
				this.eyex2d=((tempoDuracao*eyex2d)+ (tempoDecorrido*(tex-eyex2d))   )/tempoDuracao;
				this.centerx=((tempoDuracao*centerx)+ (tempoDecorrido*(cx-centerx))   )/tempoDuracao;

				
				this.eyey=((tempoDuracao*eyey)+ (tempoDecorrido*(ey-eyey))   )/tempoDuracao;
				this.eyey2d=((tempoDuracao*eyey2d)+ (tempoDecorrido*(tey-eyey2d))   )/tempoDuracao;
				this.centery=((tempoDuracao*centery)+ (tempoDecorrido*(cy-centery))   )/tempoDuracao;

				this.eyez=(float)((tempoDuracao*eyez)+ (tempoDecorrido*(ez-eyez))   )/tempoDuracao;
				this.eyez2d=(float)((tempoDuracao*eyez2d)+ (tempoDecorrido*(tez-eyez2d))   )/tempoDuracao;
				this.centerz=(float)((tempoDuracao*centerz)+ (tempoDecorrido*(cz-centerz))   )/tempoDuracao;
				
				
				this.upx=(float)((tempoDuracao*upx)+ (tempoDecorrido*(proximo_upx-upx))   )/tempoDuracao;		
				this.upy=(float)((tempoDuracao*upy)+ (tempoDecorrido*(proximo_upy-upy))   )/tempoDuracao;		
				this.upz=(float)((tempoDuracao*upz)+ (tempoDecorrido*(proximo_upz-upz))   )/tempoDuracao;		
				
			
				
				float angleTemp=(float)((tempoDecorrido*(rotacionarpara-angle)) +   (tempoDuracao*angle)      )/tempoDuracao;
				
				if(direita){
					angleTemp-=translateangle;
					if(angleTemp<0){
						angleTemp+=360;
					}
				}else if(esquerda){
					angleTemp+=translateangle;
					if(angleTemp>360){
						angleTemp-=360;
					}
				}
				
				this.angle=angleTemp;
				
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				tempoAtual=System.currentTimeMillis();
				
			}
			
			
			this.eyex=ex;
			this.eyey=ey;
			this.eyez=ez;

			this.eyex2d=tex;
			this.eyey2d=tey;
			this.eyez2d=tez;


			this.centerx=cx;
			this.centery=cy;
			// In NORMAL and MOVENDO modes the center is kept on z = 0 at the end, even though it
			// moved toward cz during the animation.
			if(tipoCamera == TipoCamera.NORMAL || tipoCamera == TipoCamera.MOVENDO){
				this.centerz=0;
			}else{
				this.centerz=cz;
			}
			
			this.upx=this.proximo_upx;
			this.upz=this.proximo_upz;
			this.upy=this.proximo_upy;
						
			this.angle=direita ? rotacionarpara-translateangle : (esquerda ? rotacionarpara+translateangle : rotacionarpara);
			
			// Same trailing wait as moverCentroPara(): the next request or setFim releases it.
			try {
				monitorMoveCentroParaVisaoLadoAtras.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	
	final static Object monitorMoveCentroParaRapido = new Object();

	/**
	 * Moves one step out in the table for the current projection, stopping at index 15, and
	 * applies it at once. Example in 3D: index 2 (45) becomes 3 (50).
	 */
	public synchronized void incrementarZoom(){
		
		
		if(!projecao3d){
			if(indiceZoom < (distFrustum2d.length-1)){
				indiceZoom++;
				novoFrustum= Camera.distFrustum2d[indiceZoom];
			}
		}else{
			if(indiceZoom < (distFrustum3d.length-1)){
				indiceZoom++;
				novoFrustum=Camera.distFrustum3d[indiceZoom];
			}
		}
		
		
		distFrustum=novoFrustum;
	}
	
	/**
	 * Stops at the last index (4); further calls do nothing.
	 */
	public synchronized void incrementarPlaneioAtras(){
		
		
		if(indicePlaneioCameraAtras < (planeioCameraAtras.length-1)){
			indicePlaneioCameraAtras++;
		}
		
		
	}
	
	/**
	 * True at the first tilt entry, 0.
	 */
	public synchronized boolean menorPlaneioAtras(){
		return indicePlaneioCameraAtras == 0;
	}
	
	/**
	 * Stops at index 0.
	 */
	public synchronized void diminuirPlaneioAtras(){
		
		
		if(indicePlaneioCameraAtras > 0){
			indicePlaneioCameraAtras--;
		}
		
		
	}
	
	/**
	 * There is no bounds check: an index outside 0..15 throws ArrayIndexOutOfBoundsException.
	 * distFrustum is left unchanged here, and atualizarDistFrustum applies the index for the
	 * current projection.
	 */
	public synchronized void ajustarZoom(int indiceZoom){
		
		this.indiceZoom=indiceZoom;
		
		novoFrustum= Camera.distFrustum2d[indiceZoom];
		
		novoFrustum=Camera.distFrustum3d[indiceZoom];
		
		
	}
	
	/**
	 * Steps back one index, stopping at 0, and updates distFrustum only when the index actually
	 * changed.
	 */
	public synchronized void diminuirZoom(){
		
		if(!projecao3d){
			if(indiceZoom > (0)){
				indiceZoom--;
				novoFrustum= Camera.distFrustum2d[indiceZoom];
				distFrustum=novoFrustum;
			}
		}else{
			if(indiceZoom > (0)){
				indiceZoom--;
				novoFrustum=Camera.distFrustum3d[indiceZoom];
				distFrustum=novoFrustum;
			}
		}
		
		
	}
	
	/**
	 * Call after toggling projecao3d: the index is kept and re-read from the other table, so index
	 * 2 gives 45 in 3D and 80 in 2D.
	 */
	public void atualizarDistFrustum(){
		
		if(projecao3d){
			this.novoFrustum= distFrustum3d[indiceZoom];	
		}else{
			this.novoFrustum=distFrustum2d[indiceZoom];
		}
		
		distFrustum=novoFrustum;
	}
	
	
	
	private volatile boolean moveCentroParaRapidoFezPrimeiraChamada=false;

	
	private volatile float mcpr_pTheta,mcpr_pThetaz,mcpr_pposX,mcpr_pposY,mcpr_pposZ;
	
	/**
	 * Starts a short paraglider move to (pposX, pposY, pposZ) with angles pTheta and pThetaz in
	 * radians. It checks only this thread's state.
	 */
	public  void moverCentroParaRapido(final float pTheta, final float pThetaz, final float pposX,final float pposY,final float pposZ){
		
		if(threadMoveCentroParaRapido.getState().equals(Thread.State.WAITING)){
			
			// A request whose position equals the last stored one is ignored even if the angles
			// differ. Since the stored position starts at 0, a first request at (0,0,0) is
			// ignored.
			if(mcpr_pposX != pposX || mcpr_pposY != pposY || mcpr_pposZ != pposZ){
				mcpr_pTheta=pTheta;
				mcpr_pThetaz=pThetaz; 
				mcpr_pposX=pposX;
				mcpr_pposY=pposY;
				mcpr_pposZ=pposZ;
				
				moveCentroParaRapidoFezPrimeiraChamada = true;

				
				synchronized (monitorMoveCentroParaRapido) {
					monitorMoveCentroParaRapido.notifyAll();
				}
				
			}
			
		}
		
		
	}
	
/**
 * One fast animation per call, for the paraglider position and angles. It uses the same gate, 5 ms
 * stepping, snap and trailing wait as the center moves, but with its own monitor and a shorter
 * duration.
 */
public void moverCentroParaRapido(){
		
		
		synchronized (monitorMoveCentroParaRapido) {
			
			while(!moveCentroParaRapidoFezPrimeiraChamada && !fim){
				
				try {
					monitorMoveCentroParaRapido.wait();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					if(fim){
						return;
					}
					
				}
				
			}
			
			
			
			boolean viraDireita=false,viraEsquerda=false,viraParaCima=false,viraParaBaixo=false;
			
			float pTheta=this.mcpr_pTheta;
			float pThetaz=this.mcpr_pThetaz;
			
			float pposX=this.mcpr_pposX;
			float pposY=this.mcpr_pposY;
			float pposZ=this.mcpr_pposZ;
			
			float rotacionarparaTheta=((float)Math.toDegrees(pTheta)); 
			float rotacionarparaThetaz=((float)Math.toDegrees(pThetaz)); 
			
			
			 
			
			// 170 ms at the default 1000; a TEMPO_SIMULACAO of 320 or less skips the loop and
			// snaps directly.
			long tempoDuracao = (Camera.TEMPO_SIMULACAO/4)-80;
			
			float paraPenteX=this.parapentePosX;
			float paraPenteY=this.parapentePosY;
			float paraPenteZ=this.parapentePosZ;
		
			// The angles are stored in radians but interpolated in degrees, so the 0/360 wrap
			// logic below can be used.
			float angleTheta=(float)Math.toDegrees(this.parapenteTheta);
			float angleThetaz=(float)Math.toDegrees(this.parapenteThetaz);

			long tempoInicial=System.currentTimeMillis();
			long fimTempoDuracao = tempoInicial+tempoDuracao;
			

			
			
			long tempoAtual=System.currentTimeMillis();
			
			
			float translateanglePitch=1;
			float translateangleRoll=1;

			if(angleTheta <0)
				angleTheta+=360;

			if(rotacionarparaTheta <0)
				rotacionarparaTheta+=360;
			
			
			if(angleThetaz <0)
				angleThetaz+=360;

			if(rotacionarparaThetaz <0)
				rotacionarparaThetaz+=360;
			float angleThetaTemp=angleTheta;
			float angleThetazTemp=angleThetaz;
			
			// Same shortest-turn shift as the center moves, applied to the pitch. Example: 350→10
			// interpolates 1→21 and subtracts 11 each step.
			if(Math.abs(angleTheta-rotacionarparaTheta) > 180){
				if(angleTheta>180){
					translateanglePitch=(360-angleTheta)+1;					
					rotacionarparaTheta+=translateanglePitch;
					angleThetazTemp=angleThetaz;
					angleThetaTemp=1;
					viraDireita=true;
				}else{
					
					translateanglePitch=angleTheta+1;	
					angleThetazTemp=angleThetaz;
					angleThetaTemp=359;
					rotacionarparaTheta-=translateanglePitch;
					viraEsquerda=true;
				}
			}
			
			// Does the same independently for the second angle, using its own shift and direction
			// flags.
			if(Math.abs(angleThetaz-rotacionarparaThetaz) > 180){
				if(angleThetaz>180){
					translateangleRoll=(360-angleThetaz)+1;				
					rotacionarparaThetaz+=translateangleRoll;
					angleThetazTemp=1;
					viraParaBaixo=true;
				}else{
					
					translateangleRoll=angleThetaz+1;	
					angleThetazTemp=359;
					rotacionarparaThetaz-=translateangleRoll;
					viraParaCima=true;
				}
			}
			
			
			
			
			while(tempoAtual < fimTempoDuracao){
				
				long tempoDecorrido=tempoAtual-tempoInicial;
				
				
				this.parapentePosX=(((tempoDuracao*paraPenteX)+ (tempoDecorrido*(pposX-paraPenteX))   )/tempoDuracao);
				this.parapentePosY=((tempoDuracao*paraPenteY)+ (tempoDecorrido*(pposY-paraPenteY))   )/tempoDuracao;
				this.parapentePosZ=((tempoDuracao*paraPenteZ)+ (tempoDecorrido*(pposZ-paraPenteZ))   )/tempoDuracao;
				
				this.parapenteTheta=(float)((tempoDecorrido*(pTheta-angleThetaTemp)) +   (tempoDuracao*angleThetaTemp)      )/tempoDuracao;
				
				this.parapenteThetaz=(float)((tempoDecorrido*(pThetaz-angleThetazTemp)) +   (tempoDuracao*angleThetazTemp)      )/tempoDuracao;
			
				float angleThetaVal=(float)((tempoDecorrido*(rotacionarparaTheta-angleThetaTemp)) +   (tempoDuracao*angleThetaTemp)      )/tempoDuracao;
				if(viraDireita ){
					angleThetaVal-=translateanglePitch;
					if(angleThetaVal <0){
						angleThetaVal+=360;
					}
				}else if(viraEsquerda){
					angleThetaVal+=translateanglePitch;
					if(angleThetaVal >360){
						angleThetaVal-=360;
					}
				}
				
				float angleThetazVal=(float)((tempoDecorrido*(rotacionarparaThetaz-angleThetazTemp)) +   (tempoDuracao*angleThetazTemp)      )/tempoDuracao;
				if(viraParaBaixo){
					angleThetazVal-=translateangleRoll;
					if(angleThetazVal <0){
						angleThetazVal+=360;
					}
				}else if(viraParaCima){
					angleThetazVal+=translateangleRoll;
					if(angleThetazVal >360){
						angleThetazVal-=360;
					}
				}
				
				
				
				// The stored angles are the wrapped degree values converted back to radians, so
				// readers see radians on every step.
				this.parapenteTheta=(float)Math.toRadians(angleThetaVal);
				this.parapenteThetaz=(float)Math.toRadians(angleThetazVal);
				
				
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				tempoAtual=System.currentTimeMillis();
				
			}
			
			
			this.parapentePosX=pposX;
			this.parapentePosY=pposY;
			this.parapentePosZ=pposZ;
						
			

			// Removes each shift to recover the requested angle in 0..360, then converts it to
			// radians.
			this.parapenteTheta=(float)Math.toRadians(viraDireita ? rotacionarparaTheta-translateanglePitch : (viraEsquerda ? rotacionarparaTheta+translateanglePitch : rotacionarparaTheta));
			this.parapenteThetaz=(float)Math.toRadians(viraParaBaixo ? rotacionarparaThetaz-translateangleRoll : (viraParaCima ? rotacionarparaThetaz+translateangleRoll : rotacionarparaThetaz));
			
			
			// Waits for the next fast request or for setFim, still holding the monitor.
			try {
				monitorMoveCentroParaRapido.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Euclidean distance between the current center and eye points, read from the volatile fields.
	 * It may mix values from different steps while an animation runs.
	 */
	public float getDistanciaCameraCentro(){		
		return Ponto.getDistancia(new Ponto("", new float[]{centerx,centery,centerz}), new Ponto("", new float[]{eyex,eyey,eyez}));
	}
}
