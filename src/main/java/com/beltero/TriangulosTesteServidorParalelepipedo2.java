package com.beltero;

import android.opengl.GLES20;

import com.beltero.com.beltero.camera.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Cria triangulos.
 */
public class TriangulosTesteServidorParalelepipedo2
{

	public static final int QUANTIDADE_DIMENSOES_COR = 4;

	public static final int QUANTIDADE_DIMENSOES_VERTICE = 3;
	public static final int QUANTIDADE_BYTES_FLOAT = 4;
	public static final float LARGURA_RASTRO = 8;


	public static final int QUANTIDADE_VERTICES_OBJETO = 36;
	private volatile Vector<BRecord> registrosteste = new Vector<BRecord>();
	private BRecord primeiroRegistro;


	protected volatile int GlProgram;
	protected volatile int ColorHandle;
	protected volatile int MVPMatrixHandle;
	protected volatile int TransHandle;
	protected volatile int PositionHandle;

	volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 10;


	private volatile Vector<Long> idsUtilizados;

	private final String VertexShaderCode =
			// This matrix member variable provides a hook to manipulate
			// the coordinates of the objects that use this vertex shader
			"uniform mat4 uMVPMatrix;"
					+ "uniform mat4 trans;"
					+ "attribute vec4 vPosition;"
					+ "attribute vec4 aColor;"
					+ "varying vec4 vColor;"
					+ "void main() {"
					+ "    vColor      = aColor;"
					+
					// the matrix must be included as a modifier of gl_Position
					// Note that the uMVPMatrix factor *must be first* in order
					// for the matrix multiplication product to be correct.
					"    gl_Position = (trans) * (uMVPMatrix * vPosition);"
					+ "}";


	volatile int lengthPontoFloatAnterior = 0;
	private volatile int lengthCoresAnterior = 0;

	volatile int qtdObjetosPintados = 0;


	// Constructor
	public TriangulosTesteServidorParalelepipedo2(Camera camera)
	{
		this.camera = camera;
		System.out.println("ObjetoOpengl: TriangulosTesteServidorParalelepipedo2 criado");
		this.idsUtilizados = new Vector<Long>();

		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				VertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				FragmentShaderCode);

		// create empty OpenGL ES Program
		GlProgram = GLES20.glCreateProgram();

		// add the vertex shader to program
		GLES20.glAttachShader(GlProgram, vertexShader);

		// add the fragment shader to program
		GLES20.glAttachShader(GlProgram, fragmentShader);

		// creates OpenGL ES program executables
		GLES20.glLinkProgram(GlProgram);

			// With 10 objects this is (10 - 1) * 36 * 3 * 4 = 3888 bytes of positions; the color
			// buffer below is (10 - 1) * 36 * 4 * 4 = 5184 bytes.
			ByteBuffer.allocateDirect(
					(qtdMaximoObjetosLinhaUtilizadosPontos - 1 ) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT).order(ByteOrder.nativeOrder());


		// initialize byte buffer for the draw list
		ByteBuffer.allocateDirect(
				(qtdMaximoObjetosLinhaUtilizadosPontos - 1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT).order(ByteOrder.nativeOrder());

	}


	private volatile Camera camera;


	private final String FragmentShaderCode =
			"precision mediump float;" +
					"varying vec4 vColor;" +
					"void main() {" +
					"    gl_FragColor = vColor;" +
					"}";


	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 *
	 * @param mvpMatrix - The Model View Project matrix in which to draw
	 *                  this shape.
	 */
	public synchronized void draw(float[] mvpMatrix, float[] trans)
	{


			// Nothing is drawn unless registrosteste holds at least two records; with zero or one,
			// draw returns without touching GL state.
			if(registrosteste.size() > 1){

			GLES20.glUseProgram(GlProgram);

			// get handle to shape's transformation matrix
			this.MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
			this.TransHandle = GLES20.glGetUniformLocation(GlProgram, "trans");

			// Pass the projection and view transformation to the shader


		GLES20.glUniformMatrix4fv(this.TransHandle, 1, false, trans, 0);

		GLES20.glUniformMatrix4fv(this.MVPMatrixHandle, 1, false, mvpMatrix, 0);
		// Each object takes 36 vertices (a box is 6 faces, 2 triangles each, 3 vertices per
		// triangle), so 3 painted objects draw 108 vertices.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0,qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);


		// Disable vertex array
		GLES20.glDisableVertexAttribArray(this.PositionHandle);
		GLES20.glDisableVertexAttribArray(this.ColorHandle);
			}



	}


	public void adicionar(BRecord registro)
	{
		// This is the same lock as draw and reset, so camera moves never interleave with a frame
		// or a reset.
		synchronized (this) {

		// A record with no previous record has no heading, so it leaves the camera untouched.
		if(registro.anterior != null) {




//		angulo
			BRecord anterior = registro.anterior;

			// Heading in radians from the previous point to this one in the model x/y plane; two
			// equal points give 0.
			double angulo = Math.atan2(
					registro.yModelo - registro.anterior.yModelo,
					registro.xModelo - registro.anterior.xModelo
			);
			float deltaCamera = 0;
			float altura = (float) registro.barometerAltitude;

			float alturaDistanceFrustumProto = Camera.distFrustum3d[camera.indiceZoom];

			// The camera is raised by 1.1 times the frustum distance beyond 50, only in 3D
			// projection; for example, 80 gives (80 - 50) * 1.1 = 33.
			if (alturaDistanceFrustumProto > 50 && camera.projecao3d == true) {
				float alturaDistanceFrusExtra = Camera.distFrustum3d[camera.indiceZoom] - 50;
				if (alturaDistanceFrusExtra > 0) {
					deltaCamera = alturaDistanceFrusExtra * (float) 1.1;
				}
			}
			// seta a camera pra olhar pra tras do paragliding

			if((camera.tipoCamera == TipoCamera.NORMAL || camera.tipoCamera == TipoCamera.MOVENDO) || registro.id <= 5){


				camera.moverCentroPara(registro.xModelo,  registro.yModelo, (float) (MyGLRenderer.near + 5 + deltaCamera + (altura / DIVISAO_ALTURA)),  (float) angulo);
			}else{

				if(camera.tipoCamera == TipoCamera.LADO){

					float[] a, b, c;
					a = new float[3];
					a[0] = registro.anterior.xModelo;
					a[1] = registro.anterior.yModelo;
					a[2] = (float) registro.anterior.barometerAltitude;

					b = new float[3];
					b[0] = registro.xModelo;
					b[1] = registro.yModelo;
					b[2] = (float) registro.barometerAltitude;

					c = a.clone();
					// c lies 50 below a, so a, b and c span the vertical plane through the track
					// segment; the camera is then set 250 units along the returned vector from the
					// previous point.
					c[2] = a[2] - 50;

					float[] normal = Ponto.getNormal(a, b, c);

					camera.moverCentroParaVisaoLadoAtras(
							registro.anterior.xModelo + normal[0] * 250,
							registro.anterior.yModelo + normal[1] * 250,
							(float) (registro.anterior.barometerAltitude + normal[2] * 250),
							registro.xModelo,  registro.yModelo,  (float) registro.barometerAltitude ,  (float) angulo);
				}else if (camera.tipoCamera == TipoCamera.ATRAS) {

					double distPosCamera = camera.distCamera;
					double val1 = camera.planeioCameraAtras[camera.indicePlaneioCameraAtras];

					// val1 is in degrees; for example, distance 100 at 30 degrees gives x = 50
					// behind and z ≈ 86.6 above.
					double x = distPosCamera * Math.sin(Math.toRadians(val1));
					double z = distPosCamera * Math.cos(Math.toRadians(val1));

					// At 0 degrees x would be 0, putting the camera straight above the target, so
					// a 2-unit horizontal offset is kept.
					if(val1 == 0){
						x = 2;
					}

					if(isTRACK_UP()){
						// Track-up places the camera behind along the heading; north-up below
						// always offsets along -y.
						camera.moverCentroParaVisaoLadoAtras(registro.xModelo - (float) (x * Math.cos(angulo)),  registro.yModelo - (float) (x * Math.sin(angulo)),  (float) registro.barometerAltitude + (float) z,
								 registro.xModelo, registro.yModelo,registro.barometerAltitude,  (float) angulo);
					}else{
						camera.moverCentroParaVisaoLadoAtras(registro.xModelo,  registro.yModelo - (float) (x),
																									(float) registro.barometerAltitude + (float) z,
																									registro.xModelo, registro.yModelo,
																									registro.barometerAltitude,
																									 (float) angulo);
					}
				}
			}

			camera.moverCentroParaRapido(registro.getParapenteAnguloTheta(), registro.getParapenteAnguloThetaz(), registro.xModelo, registro.yModelo, altura / DIVISAO_ALTURA);


		}

		}
	}


	public boolean isTRACK_UP(){
		// MOVENDO always ignores TRACK_UP.
		if(camera.tipoCamera == TipoCamera.MOVENDO){
			return false;
		}
		return camera.TRACK_UP;
	}

	/**
	 * Static, so it is shared by all instances; 1 uses the barometric altitude unscaled.
	 */
	public static volatile float DIVISAO_ALTURA = (float) 1;

	public synchronized void reset(){
		this.lengthCoresAnterior = 0;
		this.lengthPontoFloatAnterior = 0;
		this.qtdObjetosPintados = 0;

		this.registrosteste.removeAllElements();
		this.idsUtilizados.removeAllElements();
	}

	public void resetOpenGl(){
		System.out.println("ObjetoOpengl: reset TrianguloServidor");
		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				VertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				FragmentShaderCode);

		// create empty OpenGL ES Program
		GlProgram = GLES20.glCreateProgram();

		// add the vertex shader to program
		GLES20.glAttachShader(GlProgram, vertexShader);

		// add the fragment shader to program
		GLES20.glAttachShader(GlProgram, fragmentShader);

		// creates OpenGL ES program executables
		GLES20.glLinkProgram(GlProgram);
	}




}
