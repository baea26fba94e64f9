package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

/**
 * Collects triangles, each with one RGBA color per call, into direct float buffers and draws them
 * all with one glDrawArrays. Vertex i uses floats 3i..3i+2 of pontoBuffer and 4i..4i+3 of
 * corBuffer, so both buffers must always advance together.
 */
public class OpenGLTriangulos {
    private String id ="";
    /**
     * Changed only by incrementarQtdObjetos and reinicializarOffset. adicionar and draw never read
     * it, so it can differ from qtdObjetosPintados.
     */
    private volatile int qtdObjetos = 0; // eh a quantidade de pontos que foram passados
    private volatile FloatBuffer pontoBuffer;    // buffer de pontos (coordenadas XYZ)
    private volatile FloatBuffer corBuffer;      // buffer de cores (valores RGBA)
    /**
     * Static and not final, so it is shared by every instance and reassigned by codigoInicio and
     * resetOpenGL. The constructor sizes the buffers with whatever value it holds at that moment.
     */
    public static int QUANTIDADE_VERTICES_OBJETO = 3; // quantidade de pontos que o objeto tem
    public static final int QUANTIDADE_DIMENSOES_COR       = 4; // quantidade de dimensões de cor (RGBA)
    public static final int QUANTIDADE_DIMENSOES_VERTICE   = 3; // quantidade de dimensões de um vertice xyz
    public static final int QUANTIDADE_BYTES_FLOAT         = 4; // quantidade de bytes em um float
    float r;             // cor: red
    float g;             // cor: green
    float b;             // cor: blue
    float a;             // transparencia
    private float altitudeGap;  // tamanho do gap quando for necessario distanciar o objeto da origem (quando necessario um por cima do outro)

    /**
     * trans multiplies the position after uMVPMatrix, so it acts on the already projected
     * position.
     */
    private final String VertexShaderCode =     // codigo do vertex shader
                    "uniform mat4 uMVPMatrix;uniform mat4 trans;attribute vec4 vPosition;attribute vec4 aColor;varying vec4 vColor;void main() {    vColor      = aColor;    gl_Position = (trans) * (uMVPMatrix * vPosition);}";


    private final String FragmentShaderCode =   // codigo do fragment shader
            "precision mediump float;"+
            "varying vec4 vColor;" +
            "void main() {" +
            "    gl_FragColor = vColor;" +
            "}";

    protected volatile int MVPMatrixHandle;
    protected volatile int ColorHandle;
    protected volatile int TransHandle;
    protected volatile int GlProgram;
    protected volatile int PositionHandle;

    public OpenGLTriangulos () {
        executouInicializacao = false;
        primeiroRegistro = true;
        reinicializarBuffer();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public int getQtdObjetos() {
        return qtdObjetos;
    }

    public void incrementarQtdObjetos(int valor) {
        this.qtdObjetos+=valor;
    }


    /**
     * Builds and links the shader program. draw calls this on first use rather than the
     * constructor, so the GL calls run on the thread that draws.
     */
    public synchronized void codigoInicio() {
        QUANTIDADE_VERTICES_OBJETO = getQtdVerticesObjeto();

        // carrega o vertex shader
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VertexShaderCode);

        // carrega o fragment shader
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                FragmentShaderCode);

        // cria objeto do opengl vazio
        GlProgram = GLES20.glCreateProgram();

        // adiciona o vertex shader ao programa
        GLES20.glAttachShader(GlProgram, vertexShader);

        // adiciona o fragment ao programa
        GLES20.glAttachShader(GlProgram, fragmentShader);

        // cria um executavel no opengl do programa
        GLES20.glLinkProgram(GlProgram);
    }

    /**
     * Capacity in triangles. It starts at 10 and doubles on each growth, but the grown buffers
     * hold one triangle less than the doubled value.
     */
    volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 10; // qtd max de objetos (triangulos, linhas ,pontos) que enviaram ponto (desta linha) para o buffer. E o tamanho dos buffers geral para todos.
    volatile int qtdObjetosPintados = 0;                                                          // qtd de obejtos deste objeto que enviaram ponto pro buffer
    volatile int lengthPontoFloatAnterior = 0;                                                    // length (total de floats no vetor) dos pontos utilizados de todos objetos da linha
    private volatile int lengthCoresAnterior = 0;                                                 // length (total de floats no vetor) dos pontos utilizados das cores de todos os objetos da linha

    /**
     * Zeroes the counters but keeps the buffers and their capacity. Later adds overwrite from the
     * start, and draw shows only what was added since.
     */
    public synchronized void reinicializarOffset() {
        lengthCoresAnterior = 0;
        lengthPontoFloatAnterior = 0;
        qtdObjetosPintados = 0;
        qtdObjetos = 0;
    }
    /**
     * Also called from the constructor. The capacity is not set back to 10. With 10, points get
     * 10*3*3*4 = 360 bytes (90 floats) and colors get 480 bytes (120 floats).
     */
    public synchronized void reinicializarBuffer() {
        lengthCoresAnterior = 0;
        lengthPontoFloatAnterior = 0;
        qtdObjetosPintados = 0;

        ByteBuffer bb = ByteBuffer.allocateDirect(
                qtdMaximoObjetosLinhaUtilizadosPontos
                        * QUANTIDADE_VERTICES_OBJETO
                        * QUANTIDADE_DIMENSOES_VERTICE
                        * QUANTIDADE_BYTES_FLOAT
        );
        // Native order is needed because GL reads the floats straight from this memory.
        bb.order(ByteOrder.nativeOrder());

        ByteBuffer dd = ByteBuffer.allocateDirect(
                qtdMaximoObjetosLinhaUtilizadosPontos
                        * QUANTIDADE_VERTICES_OBJETO
                        * QUANTIDADE_DIMENSOES_COR
                        * QUANTIDADE_BYTES_FLOAT
        );
        dd.order(ByteOrder.nativeOrder());

        pontoBuffer = bb.asFloatBuffer();
        corBuffer   = dd.asFloatBuffer();
    }

    private boolean executouInicializacao ;

    public synchronized void draw(float[] mvpMatrix,float[]  trans)  {
        draw___(mvpMatrix,trans);
    }
    /**
     * Synchronized like the adders, so a triangle cannot be written while the buffers are being
     * handed to GL.
     */
    public synchronized void draw___(float[] mvpMatrix,float[]  trans) {
        // The program is built on the first draw, and again after reset() clears this flag.
        if(! executouInicializacao ) {
            executouInicializacao = true;
            codigoInicio();
        }
        GLES20.glUseProgram(GlProgram); // adiciona o programa ao ambiente do OpenGL


        // get handle to vertex shader member vPosition
        PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition"); // pega handle do atributo vertex shader

        GLES20.glEnableVertexAttribArray(PositionHandle); // ativa a matriz

        // The Buffer overload reads from the buffer's current position, which adicionar_ always
        // leaves at 0. The stride is 12 bytes, or 3 floats per vertex.
        GLES20.glVertexAttribPointer(PositionHandle, QUANTIDADE_DIMENSOES_VERTICE, GLES20.GL_FLOAT, false, QUANTIDADE_BYTES_FLOAT * QUANTIDADE_DIMENSOES_VERTICE, pontoBuffer); // define os dados para a variavel de apontamento do vertexshader

        ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");

        GLES20.glEnableVertexAttribArray(ColorHandle);

        // The color stride is 16 bytes (4 floats). Entry i must belong to vertex i of pontoBuffer.
        GLES20.glVertexAttribPointer(ColorHandle, QUANTIDADE_DIMENSOES_COR, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT, corBuffer);

        // get handle to shape's transformation matrix
        MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");

        TransHandle = GLES20.glGetUniformLocation(GlProgram, "trans");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(TransHandle, 1, false, trans, 0);

        GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draws qtdObjetosPintados*3 vertices; 4 triangles give 12 vertices. Floats past that
        // count are ignored.
        GLES20.glDrawArrays(
                GLES20.GL_TRIANGLES,   //mode
                0,
                qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);

        GLES20.glDisableVertexAttribArray(PositionHandle); // desativa a matriz
        GLES20.glDisableVertexAttribArray(ColorHandle);
    }


    public synchronized int getQtdVerticesObjeto() {
        return 3;
    }

    /**
     * Each inner vector needs at least three points with at least three coordinates each. Extra
     * points are ignored, and doubles are narrowed to float.
     */
    public synchronized void adicionar(Vector<Vector<double[]>> T2,float r,float g,float b,float a,float altitudeGap) {
        for(Vector<double[]> t : T2) {
            float[] p1p = new float[]{(float) t.elementAt(0)[0], (float) t.elementAt(0)[1], (float) t.elementAt(0)[2]};
            float[] p2p = new float[]{(float) t.elementAt(1)[0], (float) t.elementAt(1)[1], (float) t.elementAt(1)[2]};
            float[] p3p = new float[]{(float) t.elementAt(2)[0], (float) t.elementAt(2)[1], (float) t.elementAt(2)[2]};
            adicionar(new Ponto[]{new Ponto("", p1p), new Ponto("", p2p), new Ponto("", p3p)},r,g,b,a,altitudeGap);    //adiciona os vertices no buffer
        }
    }
    private boolean primeiroRegistro = true;
    /**
     * primeiroRegistro is set only in the constructor, so the duplicate happens once per instance;
     * reset() does not restore it.
     */
    public synchronized void adicionar(Ponto[] triangulo,float r,float g,float b,float a,float altitudeGap) {
        // o primeiro triangulo recebido e adicionado duas vezes
        if(primeiroRegistro) {
            adicionar_(triangulo,r,g,b,a,altitudeGap);
            primeiroRegistro = false;
        }
        adicionar_(triangulo,r,g,b,a,altitudeGap);
    }
    public synchronized void adicionar_(Ponto[] triangulo,float r,float g,float b,float a,float altitudeGap) {
        // codigo pontos
        this.r = r;             // cor: red
        this.g = g;             // cor: green
        this.b = b;             // cor: blue
        this.a = a;             // transparencia
        this.altitudeGap = altitudeGap;

        // 3 vertices * 3 coordinates = 9 floats. triangulo must have at most three points, since a
        // fourth overruns these arrays; missing points leave zeros.
        int lengthPonto = QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_VERTICE;               // legntg dos valores dos pontos do objeto
        float[] pontos = new float[lengthPonto];

        // 3 vertices * 4 channels = 12 floats per triangle.
        int lengthCor = QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_COR;           // legntg dos valores de cor do objeto
        float[] cores = new float[lengthCor];

        int i = 0, c = 0;
        for (Ponto e : triangulo) {
            pontos[i++] = e.getX();
            pontos[i++] = e.getY();
            pontos[i++] = e.getZ() + altitudeGap;
            cores[c++] = r;
            cores[c++] = g;
            cores[c++] = b;
            cores[c++] = a;
        }

        // The count rises before the capacity check, so growth fires while triangle number
        // qtdMaximo is being added, before it is stored.
        qtdObjetosPintados += 1;

        if(qtdObjetosPintados == qtdMaximoObjetosLinhaUtilizadosPontos) {
            // dobra a capacidade dos buffers e copia o conteudo antigo
            FloatBuffer pontoBuffer1 = pontoBuffer;
            FloatBuffer corBuffer1   = corBuffer;

            qtdMaximoObjetosLinhaUtilizadosPontos*=2;
            // The -1 still leaves room. At count 10, nine triangles are stored and the new size is
            // 19 triangles (171 point floats). The next growth, at 20, again comes before the
            // write that would overflow.
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    (qtdMaximoObjetosLinhaUtilizadosPontos - 1)
                            * QUANTIDADE_VERTICES_OBJETO
                            * QUANTIDADE_DIMENSOES_VERTICE
                            * QUANTIDADE_BYTES_FLOAT
            );
            bb.order(ByteOrder.nativeOrder());

            ByteBuffer dd = ByteBuffer.allocateDirect(
                    (qtdMaximoObjetosLinhaUtilizadosPontos - 1)
                            * QUANTIDADE_VERTICES_OBJETO
                            * QUANTIDADE_DIMENSOES_COR
                            * QUANTIDADE_BYTES_FLOAT
            );
            dd.order(ByteOrder.nativeOrder());

            pontoBuffer = bb.asFloatBuffer();
            corBuffer   = dd.asFloatBuffer();

            int pb1Position = pontoBuffer1.position();
            int cb1Position = corBuffer1.position();
            pontoBuffer1.position(0);
            corBuffer1.position(0);

            // Copies from 0 up to the old limit, which is its full capacity. The old capacity is
            // always smaller than the new one.
            pontoBuffer.put(pontoBuffer1);
            corBuffer.put(corBuffer1);

            pontoBuffer.position(pb1Position);
            corBuffer.position(cb1Position);
        }

        // coloca o novo conjunto de floats no buffer
        pontoBuffer.position(lengthPontoFloatAnterior);
        pontoBuffer.put(pontos, 0, lengthPonto);
        pontoBuffer.position(0);
        corBuffer.position(lengthCoresAnterior);
        corBuffer.put(cores, 0, lengthCor);
        corBuffer.position(0);

        lengthPontoFloatAnterior += lengthPonto;
        lengthCoresAnterior      += lengthCor;
    }


    /**
     * Defers the program rebuild to the next draw and drops every buffered triangle; the capacity
     * stays.
     */
    public synchronized  void reset() {
        executouInicializacao = false;
        reinicializarBuffer();
    }

    /**
     * Builds a new program right away, leaving the buffers and the lazy-init flag untouched.
     */
    public synchronized  void resetOpenGL() {
        QUANTIDADE_VERTICES_OBJETO = getQtdVerticesObjeto();

        // carrega o vertex shader
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, this.VertexShaderCode);

        // carrega o fragment shader
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                this.FragmentShaderCode);

        // cria objeto do opengl vazio
        GlProgram = GLES20.glCreateProgram();

        // adiciona o vertex shader ao programa
        GLES20.glAttachShader(GlProgram, vertexShader);

        // adiciona o fragment ao programa
        GLES20.glAttachShader(GlProgram, fragmentShader);

        // cria um executavel no opengl do programa
        GLES20.glLinkProgram(GlProgram);

    }


    public volatile OpenGLTriangulos anterior = null;


}
