package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

/**
 * Same buffering as OpenGLTriangulos, but uses only uMVPMatrix. Each triangle is also kept in
 * registrosteste, whose first entry is never written to the buffers.
 */
public class OpenGLTriangulosTela {
    /**
     * Static and not final, shared by every instance. It is reassigned by codigoInicio and
     * resetOpenGL after the constructor has already used it for sizing.
     */
    public static int QUANTIDADE_VERTICES_OBJETO = 3; // quantidade de pontos que o objeto tem
    public static final int QUANTIDADE_DIMENSOES_COR       = 4; // quantidade de dimensões de cor (RGBA)
    public static final int QUANTIDADE_DIMENSOES_VERTICE   = 3; // quantidade de dimensões de um vertice xyz
    public static final int QUANTIDADE_BYTES_FLOAT         = 4; // quantidade de bytes em um float
    private volatile FloatBuffer pontoBuffer;    // buffer de pontos (coordenadas XYZ)
    private volatile FloatBuffer corBuffer;      // buffer de cores (valores RGBA)

    private float altitudeGap;  // tamanho do gap quando for necessario distanciar o objeto da origem (quando necessario um por cima do outro)
    private MyGLRenderer myGLRenderer;

    public synchronized void setMyGLRenderer(MyGLRenderer myGLRenderer) {
        this.myGLRenderer = myGLRenderer;
    }


    /**
     * Has no trans uniform, so TransHandle is never set in this class.
     */
    private final String VertexShaderCode =     // codigo do vertex shader
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec4 aColor;" + //atributo de cores
                    "varying vec4 vColor;" +

                    "void main() {" +
                    "    vColor      = aColor;" +
                    "    gl_Position = uMVPMatrix * vPosition;" +
                    "}";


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

    public OpenGLTriangulosTela () {
        executouInicializacao = false;
        primeiroRegistro = true;
        reinicializarBuffer();
    }

    /**
     * draw runs this lazily, so GL calls happen only on the drawing thread.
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
     * Capacity in triangles. It starts at 10 and doubles on growth, with the grown buffers one
     * triangle smaller than the doubled value.
     */
    volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 10; // qtd max de objetos (triangulos, linhas ,pontos) que enviaram ponto (desta linha) para o buffer. E o tamanho dos buffers geral para todos.
    volatile int qtdObjetosPintados = 0;                                                          // qtd de obejtos deste objeto que enviaram ponto pro buffer
    volatile int lengthPontoFloatAnterior = 0;                                                    // length (total de floats no vetor) dos pontos utilizados de todos objetos da linha
    private volatile int lengthCoresAnterior = 0;                                                 // length (total de floats no vetor) dos pontos utilizados das cores de todos os objetos da linha

    /**
     * Keeps the current capacity. It empties the buffers but not registrosteste.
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
        // GL reads these bytes directly, so they must be in native order.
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

    /**
     * Synchronized with the adders, so the buffers cannot change mid-draw.
     */
    public synchronized void draw(float[] mvpMatrix) {
        if(! executouInicializacao ) {
            executouInicializacao = true;
            codigoInicio();
        }
            // Nothing is drawn until a triangle has been recorded. With a single record nothing is
            // buffered, and the count passed is 0.
            if(registrosteste.size() >= 1) {
                GLES20.glUseProgram(GlProgram); // adiciona o programa ao ambiente do OpenGL
                // get handle to vertex shader member vPosition
                PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition"); // pega handle do atributo vertex shader
                GLES20.glEnableVertexAttribArray(PositionHandle); // ativa a matriz
                // GL reads from the current position, which adicionar_ leaves at 0. The stride is
                // 3 floats (12 bytes).
                GLES20.glVertexAttribPointer(PositionHandle, QUANTIDADE_DIMENSOES_VERTICE, GLES20.GL_FLOAT, false, QUANTIDADE_BYTES_FLOAT * QUANTIDADE_DIMENSOES_VERTICE, pontoBuffer); // define os dados para a variavel de apontamento do vertexshader
                ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");
                GLES20.glEnableVertexAttribArray(ColorHandle);
                // 4 floats (16 bytes) per vertex; this must stay aligned vertex for vertex with
                // pontoBuffer.
                GLES20.glVertexAttribPointer(ColorHandle, QUANTIDADE_DIMENSOES_COR, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT, corBuffer);
                // get handle to shape's transformation matrix
                MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
                // Column-major, untransposed, as OpenGL ES 2.0 requires.
                GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mvpMatrix, 0);
                // For example, 5 buffered triangles give 15 vertices.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES,   //mode
                        0,
                        qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);
                GLES20.glDisableVertexAttribArray(PositionHandle); // desativa a matriz
                GLES20.glDisableVertexAttribArray(ColorHandle);
            }
    }


    public synchronized int getQtdVerticesObjeto() {
        return 3;
    }

    /**
     * Each inner vector needs three points of three coordinates. Extras are ignored and values are
     * narrowed to float.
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
     * Combined with the skip in adicionar_, the first triangle is recorded twice but buffered
     * once.
     */
    public synchronized void adicionar(Ponto[] triangulo,float r,float g,float b,float a,float altitudeGap) {
       // o primeiro triangulo recebido e adicionado duas vezes
       if(primeiroRegistro) {
            adicionar_(triangulo, r, g, b, a, altitudeGap);
            primeiroRegistro = false;
        }
            adicionar_(triangulo, r, g, b, a, altitudeGap);

    }

    float r;             // cor: red
    float g;             // cor: green
    float b;             // cor: blue
    float a;             // transparencia
    public synchronized void adicionar_(Ponto[] triangulo,float r,float g,float b,float a,float altitudeGap) {
        // codigo pontos
        this.r = r;             // cor: red
        this.g = g;             // cor: green
        this.b = b;             // cor: blue
        this.a = a;             // transparencia
        this.altitudeGap = altitudeGap;
        // Every call keeps the array reference, including the skipped first one. The list only
        // grows and reset() does not clear it, so after a reset no triangle is skipped.
        registrosteste.add(triangulo);
        // o primeiro registro nao vai para o buffer
        if(registrosteste.size() > 1 ) {
            // 3 vertices * 3 coordinates = 9 floats. More than three points overrun this array.
            int lengthPonto = QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_VERTICE;               // legntg dos valores dos pontos do objeto
            float[] pontos = new float[lengthPonto];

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

            // Counted before the check, so growth happens before triangle number qtdMaximo is
            // stored.
            qtdObjetosPintados += 1;
            if (qtdObjetosPintados == qtdMaximoObjetosLinhaUtilizadosPontos) {
                // dobra a capacidade dos buffers e copia o conteudo antigo
                FloatBuffer pontoBuffer1 = pontoBuffer;
                FloatBuffer corBuffer1 = corBuffer;

                qtdMaximoObjetosLinhaUtilizadosPontos *= 2;
                // After growing to 20, the size is 19 triangles (171 point floats, 228 color
                // floats). That fits every triangle up to the next growth at 20.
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
                corBuffer = dd.asFloatBuffer();

                int pb1Position = pontoBuffer1.position();
                int cb1Position = corBuffer1.position();

                pontoBuffer1.position(0);
                corBuffer1.position(0);

                // Copies the whole old buffer, because its limit was never moved from its
                // capacity.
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
            lengthCoresAnterior += lengthCor;
        }
    }
    private volatile Vector<Ponto[]> registrosteste = new Vector<>();
    /**
     * The program is rebuilt on the next draw. Buffered triangles are dropped, but records are
     * kept.
     */
    public synchronized  void reset() {
        executouInicializacao = false;
        reinicializarBuffer();
    }

    /**
     * Rebuilds the program immediately and leaves the buffers and the init flag unchanged.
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

}
