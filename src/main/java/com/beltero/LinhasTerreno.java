package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

/**
 * Draws black GL_LINES segments from the Ponto arrays given to adicionar, and doubles its direct
 * buffers as they fill. draw and adicionar are both synchronized on the instance, so a buffer is
 * never swapped in the middle of a draw.
 */
public class LinhasTerreno {

    /** Quantidade de floats que representam cada VERTICE (neste caso 3, eixos x,y,z) */
    public static final int QUANTIDADE_DIMENSOES_VERTICE = 3;
    /** Quantidade de floats/dimensoes do valor de uma cor (ARGB)*/
    public static final int QUANTIDADE_DIMENSOES_COR = 4;
    /** Quantidade de bytes que um float ocupa na memoria. */
    public static final int QUANTIDADE_BYTES_FLOAT = 4;
    
    /**
     * This is static and codigoInicio reassigns it, so every instance shares it. Buffers built in
     * the constructor use whatever value it holds at that moment.
     */
    public static int QUANTIDADE_VERTICES_OBJETO = 2;

    /** representa o buffer de pontos no opengl */
    private volatile FloatBuffer pontoBuffer;
    /** representa o buffer de cores no opengl */
    private volatile FloatBuffer corBuffer;

    /** Qauntidade padrões de pontos e cores para o OpenGL que cada AChamada ao render suporta,
     * caso seja necessário adicionar mais pontos que isso, o buffer é recrescido.*/
    volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 10;

    private BRecord primeiroRegistro;
    // Vector com os conjuntos de pontos recebidos pelo metodo adicionar
    private volatile Vector<Ponto[]> registrosteste = new Vector<Ponto[]>();

    // Quantidade de linhas ja gravadas nos buffers
    volatile int qtdObjetosPintados = 0;

    /** Posição no buffer de pontos onde a proxima linha sera gravada */
    volatile int lengthPontoFloatAnterior = 0;
    /** Posição no buffer de cores onde a proxima cor sera gravada */
    private volatile int lengthCoresAnterior = 0;


    /**
     * trans is applied after the MVP matrix, so it acts in clip space, not on model coordinates.
     */
    private final String VertexShaderCode = 
        "uniform mat4 uMVPMatrix;" +
        "uniform mat4 trans;" + 
        "attribute vec4 vPosition;" +
        "attribute vec4 aColor;" +
        "varying vec4 vColor;" +
        "void main() {" +
        "    vColor      = aColor;" +
        "    gl_Position = (trans) * (uMVPMatrix * vPosition);" +
        "}";

    private final String FragmentShaderCode = 
        "precision mediump float;" +
        "varying vec4 vColor;" +
        "void main() {" +
        "    gl_FragColor = vColor;" +
        "}";
    
    
    
    /**
     * The program is built on the first draw rather than in the constructor, so its GL calls run
     * on the drawing thread. reset clears this flag so the program is rebuilt.
     */
    private boolean executouInicializacao = false;
    
    private MyGLRenderer myGLRenderer;
    
    
    public void setMyGLRenderer(MyGLRenderer myGLRenderer) {
		this.myGLRenderer = myGLRenderer;
	}
    
    /** referência para o programa OpenGL para os vertex/fragment shaders */
    protected volatile int GlProgram;

    /** referências/posições para parâmetros internos nos vertex/fragment shaders */
    protected volatile int PositionHandle;
    protected volatile int ColorHandle;
    protected volatile int MVPMatrixHandle;
    protected volatile int TransHandle; // * Matriz de transformação aplicada após a MVP
    
    
    
    /** Construtor da classe **/
    public LinhasTerreno() {
        executouInicializacao = false;
        // inicializar o buffer inicial
        reinicializarBuffer();
    }

    public void codigoInicio(){
    	
    	// Buffer sizes and the draw count depend on this value. It must equal the number of Ponto
    	// in each array passed to adicionar.
    	QUANTIDADE_VERTICES_OBJETO = getQtdVerticesObjeto();
    	
        // inicialização da instancia opengl, são 2 shaders um vertex e um fragment
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, FragmentShaderCode);

        // pega o id do programa de shader, criando se necessário e linkando os shaders
        GlProgram = GLES20.glCreateProgram();             // cria o programa
        GLES20.glAttachShader(GlProgram, vertexShader);   // añade o vertex shader ao programa
        GLES20.glAttachShader(GlProgram, fragmentShader); // añade o fragment shader ao programa
        GLES20.glLinkProgram(GlProgram);                  // linka o programa
        
    }
    
    /** 
     * Metodo que recria os buffers de pontos e cores e zera os contadores de posição.
     * */
    public void reinicializarBuffer(){

        lengthCoresAnterior = 0;
        lengthPontoFloatAnterior = 0;
        qtdObjetosPintados = 0;
        // With the defaults this is 10 lines * 2 vertices * 3 floats * 4 bytes = 240 bytes. The
        // color buffer below takes 10 * 2 * 4 * 4 = 320 bytes.
        int limit = qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT;
        ByteBuffer bb = ByteBuffer.allocateDirect(limit);
        bb.order(ByteOrder.nativeOrder());

        ByteBuffer bbcor = ByteBuffer.allocateDirect(qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
        bbcor.order(ByteOrder.nativeOrder());

        pontoBuffer = bb.asFloatBuffer();
        corBuffer = bbcor.asFloatBuffer();
    }

    /**
     * Desenha as linhas adicionadas, inicializando o programa OpenGL na primeira chamada.
     *
     * @param mvpMatrix - The Model View Project matrix in which to draw this shape.
     */
    public synchronized void draw(float[] mvpMatrix,float[] trans) {
    	
    	// This runs before the empty check, so the program exists even when nothing has been
    	// added.
    	if(!executouInicializacao){
    		executouInicializacao = true;
			codigoInicio();
    	}
    	
        // This is empty only before the first adicionar. reset keeps registrosteste, so after a
        // reset this check passes and zero vertices are drawn until new lines are written.
        if(registrosteste.size()<1)
            return;

        // add program to OpenGL environment
        GLES20.glUseProgram(GlProgram);

        // get handle to vertex shader's vPosition member
        PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition");

        // enable a handle to the line vertices
        GLES20.glEnableVertexAttribArray(PositionHandle);

        // Prepare the line coordinate data
        GLES20.glVertexAttribPointer(PositionHandle, 3, GLES20.GL_FLOAT, false, 
                3 * 4, pontoBuffer);

        // Shader de cor                                                                              
        ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");
        GLES20.glEnableVertexAttribArray(ColorHandle);
        // adicionar always leaves both buffers at position 0, and the pointer reads from the
        // buffer's current position, so reading starts at the first line.
        GLES20.glVertexAttribPointer(ColorHandle, 4, GLES20.GL_FLOAT, false, 
                4 * 4, corBuffer);
        

        // get handle to shape's transformation matrix
        MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
        TransHandle = GLES20.glGetUniformLocation(GlProgram, "trans");

        
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(TransHandle, 1, false, trans, 0);
        // The draw below covers qtdObjetosPintados * 2 vertices; for example, 3 lines give 6.
        GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mvpMatrix, 0);
        
        
        // Draw the lines
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, qtdObjetosPintados*QUANTIDADE_VERTICES_OBJETO);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(PositionHandle);

        GLES20.glDisableVertexAttribArray(ColorHandle);
    }

    /**
     * Transforma os pontos em floats e os grava nos FloatBuffers, assim eles poderão ser adicionados ao desenho do opengl
     */
    public synchronized void adicionar(Ponto[] cqp){
    	
    	// Each array is stored and its points are written to the buffers.
    	registrosteste.add(cqp);
    	

        if(registrosteste.size() > 0){
        	
        	int qtdVertices = QUANTIDADE_VERTICES_OBJETO;
        	
            // Matrizes com as coordenadas e as cores dos vertices da linha
            final int x = qtdVertices * 1 * 3;
            // Each line takes x = 2 * 3 = 6 point floats and z = 2 * 4 = 8 color floats. cqp must
            // hold exactly that many Ponto. More throws ArrayIndexOutOfBoundsException, and fewer
            // leave the remaining floats at zero.
            float[] pontof = new float[x];
            final int z = qtdVertices * 1 * 4;
            float[] coresfloat = new float[z];

            // Every line is black with alpha 1.
            double[] coresteste = { 0.0, 0.0, 0.0 };

            int counter = 0;
            int counterCor = 0;
            for(Ponto p : cqp){
                pontof[counter++] = p.getX();
                pontof[counter++] = p.getY();
                pontof[counter++] = p.getZ();

                coresfloat[counterCor++] = (float)coresteste[0];
                coresfloat[counterCor++] = (float)coresteste[1];
                coresfloat[counterCor++] = (float)coresteste[2];
                coresfloat[counterCor++] = 1.0f;

            }

            // This counts lines already written. Growth happens when the count reaches capacity,
            // before the new line is written.
            qtdObjetosPintados++;
            if(qtdObjetosPintados == qtdMaximoObjetosLinhaUtilizadosPontos){

                FloatBuffer pontoNovoBuffer = pontoBuffer;
                FloatBuffer corNovoBuffer = corBuffer;

                // dobrando o tamanho do buffer quando chega ao limite
                qtdMaximoObjetosLinhaUtilizadosPontos *= 2;

                // The new capacity is the doubled count minus one. At 10 lines the new buffers
                // hold 19 lines (114 point floats, 152 color floats), and the next growth, at 20,
                // gives 39. This is always larger than the old buffer, which the copy below
                // requires.
                ByteBuffer bb = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos-1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT);
                bb.order(ByteOrder.nativeOrder());

                ByteBuffer bbcor = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos-1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
                bbcor.order(ByteOrder.nativeOrder());

                pontoBuffer = bb.asFloatBuffer();
                corBuffer = bbcor.asFloatBuffer();

                // Both old buffers sit at position 0 here, so the copy takes each of them whole,
                // from 0 to its limit.
                int posicao = pontoNovoBuffer.position();
                int posicaocor = corNovoBuffer.position();
                pontoNovoBuffer.position(0);
                corNovoBuffer.position(0);

                pontoBuffer.put(pontoNovoBuffer);
                corBuffer.put(corNovoBuffer);

                pontoBuffer.position(posicao);
                corBuffer.position(posicaocor);
            }

            // The line is written at the running offset, then the buffer is rewound to 0 because
            // draw passes it from its current position.
            pontoBuffer.position(lengthPontoFloatAnterior);
            pontoBuffer.put(pontof, 0, x);
            pontoBuffer.position(0);

            corBuffer.position(lengthCoresAnterior);
            corBuffer.put(coresfloat, 0, z);
            corBuffer.position(0);

            // The offsets advance by 6 and 8 floats per line; for example, the third line starts
            // at floats 12 and 16.
            lengthPontoFloatAnterior+= x;
            lengthCoresAnterior+= z;
        }
    }
    
 // faz a inicialização do opengl ser executada de novo no proximo desenho e recria os buffers
    public void reset(){
    	// This is not synchronized with draw or adicionar. It creates empty buffers at the
    	// current, possibly grown, capacity. registrosteste and
    	// qtdMaximoObjetosLinhaUtilizadosPontos are left as they are.
    	executouInicializacao = false;
    	reinicializarBuffer();
    }
    
    /**
     * Each segment has two vertices because GL_LINES takes vertices in pairs.
     */
    public int getQtdVerticesObjeto(){
    	return 2;
    }
    
}
