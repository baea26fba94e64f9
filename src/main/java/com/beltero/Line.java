/*
 * Holds what is needed to draw colored line segments: a direct float buffer of x,y,z positions and
 * another of RGBA colors, one entry per vertex, plus a GL program linked from the two shaders.
 * Subclasses pass a larger vertex count, and the setters write into the buffers from index 0. The
 * drawing code reads the buffers and GlProgram.
 */
package com.beltero;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Um segmento de reta (GL_LINES) com uma cor. O construtor faz chamadas GL, então deve rodar na
 * thread com contexto GL, como LinhasTeste.
 */
public class Line {

	public static final int QUANTIDADE_DIMENSOES_VERTICE = 3;
	public static final int QUANTIDADE_DIMENSOES_COR = 4;
	public static final int QUANTIDADE_BYTES_FLOAT = 4;

	/**
	 * Drawing code has to look up uMVPMatrix, vPosition and aColor by these names.
	 */
	private final String VertexShaderCode = "uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec4 aColor;varying vec4 vColor;void main() {    vColor      = aColor;    gl_Position = (uMVPMatrix * vPosition);}";
	private final String FragmentShaderCode = "precision mediump float;varying vec4 vColor;void main() {    gl_FragColor = vColor;}";

	protected FloatBuffer pontoBuffer;
	protected FloatBuffer corBuffer;

	protected int GlProgram;

	public Line() {
		this(2);
	}

	/**
	 * @param quantidadeVertices 2 por segmento
	 */
	protected Line(int quantidadeVertices) {
		// vertices × 3 × 4 bytes; for 2 vertices that is 24 bytes, or 6 floats.
		ByteBuffer bb = ByteBuffer.allocateDirect(quantidadeVertices * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT);
		// GL reads direct buffers as they are, so they must be in native byte order.
		bb.order(ByteOrder.nativeOrder());
		pontoBuffer = bb.asFloatBuffer();

		// vertices × 4 × 4 bytes; for 2 vertices that is 32 bytes, or 8 floats.
		ByteBuffer bbcor = ByteBuffer.allocateDirect(quantidadeVertices * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
		bbcor.order(ByteOrder.nativeOrder());
		corBuffer = bbcor.asFloatBuffer();

		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, FragmentShaderCode);

		GlProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(GlProgram, vertexShader);
		GLES20.glAttachShader(GlProgram, fragmentShader);
		GLES20.glLinkProgram(GlProgram);
	}

	/**
	 * Os dois vértices, x,y,z de cada.
	 */
	public void SetVerts(float v0, float v1, float v2, float v3, float v4, float v5) {
		pontoBuffer.position(0);
		pontoBuffer.put(new float[]{v0, v1, v2, v3, v4, v5});
		// Rewound after put so that readers start at vertex 0.
		pontoBuffer.position(0);
	}

	/**
	 * A mesma cor RGBA nos dois vértices.
	 */
	public void SetColor(float red, float green, float blue, float alpha) {
		corBuffer.position(0);
		// aColor is per vertex, so the color is repeated for both ends.
		corBuffer.put(new float[]{red, green, blue, alpha, red, green, blue, alpha});
		corBuffer.position(0);
	}
}
