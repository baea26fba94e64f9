/*
 * Draws a polyline as a solid-colour chain of boxes, one per segment, with OpenGL ES 2.0. The
 * constructor only stores the points and colour and works out distances. All GL work waits until
 * the first draw, which runs codigoInicio on the drawing thread. codigoInicio builds the box
 * vertices, links the shader program, allocates the buffers and fills them through atualizar.
 * reset and setAlpha clear the init flag, so the next draw rebuilds everything with the current
 * fields.
 */
package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

public class RotaOtimizada {
    public final int QUANTIDADE_DIMENSOES_VERTICE = 3;  // X, Y, Z
    public final int QUANTIDADE_DIMENSOES_COR = 4;  // R, G, B, A
    public final int QUANTIDADE_BYTES_FLOAT = 4;
    /**
     * Number of vertices in positions. It is set by codigoInicio and sizes both buffers and the
     * draw count.
     */
    public volatile int QUANTIDADE_VERTICES_OBJETO = 0;
    
    /**
     * trans is applied after uMVPMatrix, so it acts on clip-space positions rather than model
     * coordinates.
     */
    private final String VertexShaderCode = "uniform mat4 uMVPMatrix;"+
            "uniform mat4 trans;"+
                    "attribute vec4 vPosition;" +
					"attribute vec4 aColor;" +
					"varying vec4 vColor;" +
                    "void main() {" +
                    "    vColor      = aColor;" +
                    "    gl_Position = (trans) * (uMVPMatrix *vPosition);" +
                    "}";
    
    private final String FragmentShaderCode = "precision mediump float;" +
    					"varying vec4 vColor;" +
                        "void main() {" +
                        "    gl_FragColor = vColor;" +
                        "}";
    /**
     * The attribute and uniform handles are looked up again on every draw, so they always match
     * the current GlProgram.
     */
    protected volatile int GlProgram, MVPMatrixHandle, TransHandle, ColorHandle, PositionHandle;
    /**
     * The starting array of 10 is replaced in codigoInicio by one sized from the generated boxes.
     */
    private float[] positions                       = new float[10];
   
    private volatile FloatBuffer corBuffer;
    private volatile FloatBuffer pontoBuffer;
    private BRecord primeiroRegistro;
    private ObjectLoader objectLoader;
    
    private volatile float distanciaProximo, distancia;
    volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 1*2;
    volatile int qtdObjetosPintados                    = 1;
	/**
	 * Each point holds x, y and z as floats. The z of the first and last points feeds ldRequerido.
	 */
	public volatile Vector<float[]> pontosBordas;
	private volatile double ldRequerido;
	
	public synchronized float getDistancia() {
        return distancia;
    }

	public synchronized float getDistanciaProximo() {
        return distanciaProximo;
    }
	
	private float r;
	private float g;
	private float b;
	private float a;
	
	/**
	 * Needs at least one point, because the log line reads element 0. The distances are set only
	 * when there are two or more points, and stay 0 otherwise.
	 */
	public RotaOtimizada(Vector<float[]> pontosBordas, float r, float g, float b, float a){
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		this.pontosBordas = pontosBordas;
        System.out.println("criou RotaOtimizada = " + pontosBordas.elementAt(0)[0] +  " " + pontosBordas.elementAt(0)[1] +  " " + pontosBordas.elementAt(0)[2]);
        if (pontosBordas.size() >= 2){
            float[] p1 = pontosBordas.elementAt(0);
            float[] p2 = pontosBordas.elementAt(1);
        	// Length of the first segment in the x-y plane only. z is ignored.
        	this.distanciaProximo = (float) Math.sqrt(Math.pow(p2[0] - p1[0], 2) + Math.pow(p2[1] - p1[1], 2));
            this.distancia         = (float) Calculo.getPerimetro(pontosBordas);
            // Perimeter divided by the drop in z from the first point to the last. Both are
            // floats, so an equal start and end z gives Infinity, or NaN if the perimeter is also
            // 0.
            ldRequerido = distancia / (p1[2] - pontosBordas.elementAt(pontosBordas.size() - 1)[2]);
        }
	}

	/**
	 * False whenever the GL objects must be built, or rebuilt, on the next draw.
	 */
	private boolean executouInicializacao = false;
	
	/**
	 * Must run on a thread with a current GL context, which is why only draw calls it.
	 */
	private synchronized void codigoInicio(){
		try{
			Vector<float[]> pontos = this.pontosBordas;
            Vector<float[]> listaPosicoes = new Vector<float[]>();
            for (int i = 1; i < pontos.size(); i++){
                // n points give n - 1 boxes, one per consecutive pair.
                listaPosicoes.add(CalculoMatriz.getParalelepipedo(pontos.elementAt(i - 1), pontos.elementAt(i), 16, 5, 1f));
            }
            // Sized from the first box's length, so every box must return arrays of the same
            // length. For example, 3 boxes of 108 floats give 324 floats and 108 vertices.
            this.positions = new float[listaPosicoes.isEmpty() ? 0 : listaPosicoes.size()*listaPosicoes.elementAt(0).length];
            int i = 0;
            for (float[] posicoes : listaPosicoes){
                for (float posicao : posicoes){
                    positions[i] = posicao;
                    i++;
                }
            }
			for (float valor : positions){
            }
			QUANTIDADE_VERTICES_OBJETO = this.positions.length / 3;
			
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        int vertexShader   = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,VertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,FragmentShaderCode);

        // Drops the program from an earlier build before making a new one. On the first build
        // GlProgram is 0, which glDeleteProgram ignores.
        GLES20.glDeleteProgram(GlProgram);
        GlProgram = GLES20.glCreateProgram(); 				// create empty OpenGL ES Program
        GLES20.glAttachShader(GlProgram, vertexShader);     // add the vertex shader to program
        GLES20.glAttachShader(GlProgram, fragmentShader);   // add the fragment shader to program
        GLES20.glLinkProgram(GlProgram);                  	// creates OpenGL ES program executables
        // Shaders deleted after linking stay attached until the program itself is deleted, so the
        // link result is unaffected.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        
        // Direct buffers of vertices * 3 * 4 bytes and vertices * 4 * 4 bytes. For 108 vertices
        // that is 1296 and 1728 bytes.
        ByteBuffer bb       = ByteBuffer.allocateDirect(QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE          * QUANTIDADE_BYTES_FLOAT);
        ByteBuffer bu       = ByteBuffer.allocateDirect(QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
        // Native byte order is needed so that GL reads the floats as written.
        bb.order(ByteOrder.nativeOrder());
        bu.order(ByteOrder.nativeOrder());
        
        pontoBuffer = bb.asFloatBuffer();
        corBuffer   = bu.asFloatBuffer();
        
        
        atualizar();
	}
	
	
	public synchronized void draw(float[] mvpMatrix, float[] trans) {
		// The flag is set before codigoInicio runs, so a failing build is not retried on every
		// frame.
		if (!this.executouInicializacao){
			this.executouInicializacao = true;
			codigoInicio();
		}
		
		GLES20.glUseProgram(GlProgram);
		
		PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition");
	    GLES20.glEnableVertexAttribArray(PositionHandle);
	    // Positions are packed tightly, 12 bytes per vertex, from the start of pontoBuffer.
	    GLES20.glVertexAttribPointer(PositionHandle, QUANTIDADE_DIMENSOES_VERTICE, GLES20.GL_FLOAT, false, 3*QUANTIDADE_BYTES_FLOAT, pontoBuffer);
	    
		ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");
		GLES20.glEnableVertexAttribArray(ColorHandle);
	    GLES20.glVertexAttribPointer(ColorHandle, QUANTIDADE_DIMENSOES_COR, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_COR*QUANTIDADE_BYTES_FLOAT, corBuffer);
	    
	    MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
	    TransHandle     = GLES20.glGetUniformLocation(GlProgram, "trans");

        GLES20.glUniformMatrix4fv(TransHandle, 1, false, trans, 0);
        GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mvpMatrix, 0);
        // Draws every vertex as separate triangles. qtdObjetosPintados is 1, so the count equals
        // QUANTIDADE_VERTICES_OBJETO.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);
        
        GLES20.glDisableVertexAttribArray(PositionHandle);
        GLES20.glDisableVertexAttribArray(ColorHandle);
        
	}
	
	/**
	 * Copies positions into pontoBuffer and writes the same RGBA for each vertex into corBuffer,
	 * so the whole route has one colour.
	 */
	private synchronized void atualizar() {
		float[] pontos = new float[QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_VERTICE];
        float[] cores = new float[QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_COR];

        int m = 0;
        int n = 0;
        float r = this.r;
        float g = this.g;
        float b = this.b;
        float a = this.a;
        for (int i = 0; i < positions.length; i = i + 3) {
            pontos[m] = positions[i];  	m++;
            pontos[m] = positions[i + 1];  	m++;
            pontos[m] = positions[i + 2];  	m++;
            
            cores[n] = r;  				n++;
            cores[n] = g;  				n++;
            cores[n] = b;  				n++;
            cores[n] = a;  				n++;
        }
        // Position is rewound before writing and again after, so that GL reads from element 0.
        pontoBuffer.position(0);
        pontoBuffer.put(pontos, 0, pontos.length);
        pontoBuffer.position(0);

        corBuffer.position(0);
        corBuffer.put(cores, 0, cores.length);
        corBuffer.position(0);
        
    }
    
    
    /**
     * The colour is stored in corBuffer, not in a uniform. So the new alpha appears only after the
     * rebuild that reset triggers on the next draw.
     */
    public synchronized void setAlpha(float a){
    	this.a = a;
    	
        reset();
    }
    
    public synchronized void reset(){
        this.executouInicializacao = false;
    }
    
    public synchronized Vector<float[]> getPontosBordas(){
    	return this.pontosBordas;
    }

	public synchronized double getLDRequerido() {
		return this.ldRequerido;
	}
}
