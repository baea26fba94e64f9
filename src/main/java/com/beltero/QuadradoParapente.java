/*
 * Loads vertex positions from an OBJ file, copies them into direct native-order float buffers with
 * one constant RGBA colour per vertex, and draws them as triangles through a small shader program.
 * The constructor compiles and links the shaders, so it needs a current GL context, and it ends by
 * filling the buffers through atualizar. Each draw call rebinds those buffers, uploads four
 * matrices and draws. The static vertex count set by the constructor sizes the buffers, bounds
 * atualizar's arrays and sets the draw count.
 */
package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a model loaded from an OBJ file in a uniform translucent grey, using OpenGL ES 2.0.
 */
public class QuadradoParapente {

	private BRecord primeiroRegistro;

	protected volatile int GlProgram;

	protected volatile int MVPMatrixHandle;

	protected volatile int TransHandle;

	protected volatile int TransRotate;

	protected volatile int Translate;

	protected volatile int PositionHandle;

	protected volatile int ColorHandle;

	/**
	 * Static, so every instance shares it: the most recent constructor sets it, and every
	 * instance's draw uses it.
	 */
	public static volatile int QUANTIDADE_VERTICES_OBJETO;

	private final MyGLRenderer myGLRenderer;

	private volatile FloatBuffer corBuffer;

	private volatile FloatBuffer pontoBuffer;

	public static final int QUANTIDADE_BYTES_FLOAT = 4;

	public static final int QUANTIDADE_DIMENSOES_VERTICE = 3;

	public static final int QUANTIDADE_DIMENSOES_COR = 4;

	/**
	 * Each vertex goes through transrotate first, then translate, then uMVPMatrix, and trans is
	 * applied last to the projected result.
	 */
	private final String VertexShaderCode = "uniform mat4 uMVPMatrix;" +
			"uniform mat4 trans;" +
			"uniform mat4 transrotate;" +
			"uniform mat4 translate;" +
			"attribute vec4 vPosition;" +
			"attribute vec4 aColor;" +
			"varying vec4 vColor;" +
			"void main() {" +
			"    vColor      = aColor;" +
			"    gl_Position = (trans) * (uMVPMatrix * (translate*(transrotate*vPosition)));" +
			"}";

	private final String FragmentShaderCode =
			"precision mediump float;" +
					"varying vec4 vColor;" +
					"void main() {" +
					"    gl_FragColor = vColor;" +
					"}";

	private float[] positions;
	private ObjectLoader ol;

	volatile int qtdMaximoObjetosLinhaUtilizadosPontos;
	/**
	 * Multiplies the vertex count passed to glDrawArrays; at 1 the model is drawn once.
	 */
	volatile int qtdObjetosPintados;

	public QuadradoParapente(MyGLRenderer myGLRenderer) {
		positions = new float[10];
		qtdMaximoObjetosLinhaUtilizadosPontos = 2;

		qtdObjetosPintados=1;


		try {
			ol = new ObjectLoader("/storage/emulated/0/Download/plane5.obj");

			positions = ol.positions;
			for (float value:positions){
			}
			// Each vertex is an x, y, z triple, so 36 floats give 12 vertices, which make four
			// triangles.
			QUANTIDADE_VERTICES_OBJETO=positions.length/3;
		} catch (Throwable e) {
			e.printStackTrace();
			// Without a model there is nothing to draw, so keep the data empty.
			positions = new float[0];
			QUANTIDADE_VERTICES_OBJETO = 0;
		}


		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.myGLRenderer = myGLRenderer;

		// prepare shaders and OpenGL program
		int vertexShader = MyGLRenderer.loadShader(
				GLES20.GL_VERTEX_SHADER,
				VertexShaderCode
		);
		int fragmentShader = MyGLRenderer.loadShader(
				GLES20.GL_FRAGMENT_SHADER,
				FragmentShaderCode
		);




		GlProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
		GLES20.glAttachShader(GlProgram, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(GlProgram, fragmentShader); // add the fragment shader to program
		GLES20.glLinkProgram(GlProgram);


		// The position buffer takes 3 floats of 4 bytes per vertex and the colour buffer takes 4,
		// so 12 vertices give 144 and 192 bytes. Native byte order is needed because GL reads the
		// raw bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT);
		bb.order(ByteOrder.nativeOrder());

		ByteBuffer bb2 = ByteBuffer.allocateDirect(QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
		bb2.order(ByteOrder.nativeOrder());

		pontoBuffer = bb.asFloatBuffer();
		corBuffer = bb2.asFloatBuffer();

		atualizar();

	}

	/**
	 * Looks up attribute and uniform locations on every call. The strides of 12 and 16 bytes match
	 * tightly packed xyz and rgba floats.
	 */
	public synchronized void draw(float[] mvpMatrix, float[] trans, float[] transrotate, float[] translate) {

		GLES20.glUseProgram(GlProgram);

		PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(PositionHandle);

		GLES20.glVertexAttribPointer(PositionHandle, 3,
				GLES20.GL_FLOAT, false,
				3 * 4, pontoBuffer);

		ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");
		GLES20.glEnableVertexAttribArray(ColorHandle);

		GLES20.glVertexAttribPointer(ColorHandle, 4,
				GLES20.GL_FLOAT, false,
				4 * 4, corBuffer);

		// get handle to shape's transformation matrix
		MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
		TransHandle = GLES20.glGetUniformLocation(GlProgram, "trans");
		TransRotate = GLES20.glGetUniformLocation(GlProgram, "transrotate");
		Translate = GLES20.glGetUniformLocation(GlProgram, "translate");

		// Pass the projection and view transformation to the shader
		GLES20.glUniformMatrix4fv(TransHandle, 1, false, trans, 0);
		GLES20.glUniformMatrix4fv(TransRotate, 1, false, transrotate, 0);
		GLES20.glUniformMatrix4fv(Translate, 1, false, translate, 0);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);

		GLES20.glDisableVertexAttribArray(PositionHandle);
		GLES20.glDisableVertexAttribArray(ColorHandle);
	}

	/**
	 * Builds plain arrays from the loaded positions, then writes them into the direct buffers that
	 * draw hands to GL.
	 */
	private void atualizar() {
		float vertices[] = new float[QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * 1];
		int colorIndex = 0;

		float color[] = new float[QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * 1];

		int vertexIndex = 0;

		// copy each vertex and give it the same translucent grey colour
		for (int i = 0; i < positions.length; i += QUANTIDADE_DIMENSOES_VERTICE) {
			vertices[vertexIndex++] =positions[i];
			vertices[vertexIndex++] =positions[i+1];
			vertices[vertexIndex++] =positions[i+2];

			color[colorIndex++] = 0.5f;
			color[colorIndex++] = 0.5f;
			color[colorIndex++] = 0.5f;
			// An alpha of 0.1 only looks translucent when blending is enabled in the GL state.
			color[colorIndex++] = 0.1f;

		}

		pontoBuffer.position(0);
		pontoBuffer.put(vertices, 0, vertices.length);
		// Rewinds the buffer after put, because glVertexAttribPointer reads from the buffer's
		// current position. Leaving it at the end would point GL past the data.
		pontoBuffer.position(0);

		corBuffer.position(0);
		corBuffer.put(color, 0, color.length);
		corBuffer.position(0);
	}
}
