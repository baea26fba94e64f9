/*
 * Collects triangles into four growable direct float buffers (positions, colours, normals and
 * texture coordinates) and draws them all in one GLES20 call with a single texture. The texture
 * comes from an image file, its "low_" variant, or a generated grey placeholder. GL objects are
 * built lazily on the first draw, so adicionar can fill the buffers before a GL context exists,
 * while draw and codigoInicio must run on the GL thread. reset hands the current program and
 * texture to the next draw for deletion, and resetOpenGL only forces a rebuild. All public
 * mutators are synchronized on the instance, so filling and drawing from different threads do not
 * interleave.
 */
package com.beltero;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Vector;

public class OpenglTriangulosMoverTexture {

	/**
	 * Floats per vertex for each attribute; these set both the buffer sizes and the sizes and
	 * strides given to glVertexAttribPointer.
	 */
	public static final int QUANTIDADE_DIMENSOES_VERTICE = 3, QUANTIDADE_DIMENSOES_COR = 4, QUANTIDADE_DIMENSOES_NORMAL = 3, QUANTIDADE_DIMENSOES_TEXTURE = 2;
	/**
	 * Vertices per drawn object; codigoInicio resets it from getQtdVerticesObjeto, which returns
	 * 3, so every object is one triangle.
	 */
	public static int QUANTIDADE_VERTICES_OBJETO = 3;
	public static final int QUANTIDADE_BYTES_FLOAT = 4;
	/**
	 * Lighting: the normal is given w = 0, so any translation inside transrotate does not affect
	 * it. Diffuse is the dot with the light vector, floored at 0.1 and raised to u_Bright; for
	 * example, a dot of 0.04 becomes 0.1, and with u_Bright 2 it becomes 0.01. Vertices are
	 * rotated, then translated, then projected.
	 */
	private static final String vertexShaderCode = "attribute vec2 a_TexCoordinate;" + "varying vec2 v_TexCoordinate;" + "uniform mat4 uMVPMatrix;" + "uniform vec3 u_LightVec;" + "uniform mat4 transrotate;" + "uniform mat4 translate;" + "attribute vec4 vPosition;" + "attribute vec4 aColor;" + "attribute vec3 a_Normal;" + "uniform float u_Bright;" + "varying vec4 vColor;" + "void main() {"
			+ "vec4 a_Normalv4 = vec4(a_Normal.x, a_Normal.y, a_Normal.z, 0.0);" + "vec4 u_LightVecv4 = vec4(u_LightVec.x, u_LightVec.y, u_LightVec.z, 0.0);" + "   float diffuse = max(dot((transrotate*a_Normalv4), u_LightVecv4), 0.1);" + "diffuse = pow(diffuse, u_Bright);"
			+ "    vColor      = aColor * diffuse;" + "    gl_Position = (uMVPMatrix * (translate*(transrotate*vPosition)));" + "v_TexCoordinate = a_TexCoordinate;" + "}";
	/**
	 * The texel is tinted by the vertex colour, then averaged 50/50 with a contrast-adjusted copy.
	 * With u_Contrast 1 the result is the tinted texel itself; with 0 it is halfway between the
	 * texel and mid grey. Alpha is forced to 1.
	 */
	private static final String fragmentShaderCode = "precision mediump float;" + "varying vec4 vColor;" + "uniform sampler2D u_Texture;" + "varying vec2 v_TexCoordinate;" + "uniform float u_Contrast;" + "void main() {" + "vec4 texColour = (vColor * texture2D(u_Texture, v_TexCoordinate));" + "gl_FragColor = mix(texColour * 1.0,"
			+ "mix(vec4(0.5, 0.5, 0.5, 1.0), texColour, u_Contrast), 0.5);" + "gl_FragColor.a = 1.0;" + "}";
	private final String arquivo;
	/**
	 * Shader locations; draw___ looks them all up again on every draw.
	 */
	protected volatile int PositionHandle, ColorHandle, BrightHandle, MVPMatrixHandle, GlProgram, LightVetHandle, ContrastHandle, TransRotate, Translate, NormalHandle;
	protected volatile int mTextureUniformHandle, mTextureCoordinateHandle, mTextureDataHandle;
	private volatile FloatBuffer pontoBuffer, corBuffer, textureBuffer, normalBuffer;
	public volatile OpenglTriangulosMoverTexture anterior = null;
	private boolean primeiroRegistro;
	private final float[] identidade = new float[16];
	private Random random = new Random();
	private String textoTexture;
	private String id = "";
	/**
	 * Counter kept for callers; nothing in this class reads it.
	 */
	private volatile int qtdObjetos = 0;
	/**
	 * Read only by loadTexture, so a change shows after the texture is next loaded, which happens
	 * after reset or resetOpenGL.
	 */
	private volatile boolean mostrarBaixaResolucao = false;
	/**
	 * Buffer capacity, in objects; adicionar_ doubles it when the object count reaches it.
	 */
	volatile int qtdMaximoObjetosLinhaUtilizadosPontos = 10;
	/**
	 * Objects written so far; draw___ draws exactly this many times QUANTIDADE_VERTICES_OBJETO
	 * vertices.
	 */
	volatile int qtdObjetosPintados = 0;
	/**
	 * Float offsets at which adicionar_ writes the next object into each buffer.
	 */
	volatile int lengthPontoFloatAnterior = 0;
	private volatile int lengthCoresAnterior = 0, lengthtextureAnterior = 0, lengthnormalAnterior = 0;
	/**
	 * Colour of the last object passed to adicionar_.
	 */
	float r, g, b, a;
	private float altitudeGap;
	/**
	 * False until draw___ has run codigoInicio; reset and resetOpenGL clear it to force a rebuild.
	 */
	private boolean executouInicializacao = false;
	/**
	 * The program and texture that reset() leaves for the next draw to delete on the GL thread; 0
	 * when there are none.
	 */
	private int programaDescartado = 0, texturaDescartada = 0;

	/**
	 * Makes no GL calls, so it can run off the GL thread. A non-null texto makes the placeholder
	 * bitmap carry text.
	 */
	public OpenglTriangulosMoverTexture(String arquivo, String texto) {
		this.textoTexture = texto;
		Matrix.setIdentityM(identidade, 0);
		this.executouInicializacao = false;
		this.primeiroRegistro = true;
		reinicializarBuffer();
		System.out.println("###arquivo carregado "+arquivo);
		this.arquivo = arquivo;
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

	public void incrementarQtdObjetos(int qtd) {
		this.qtdObjetos += qtd;
	}

	public void zerarQtdObjetos() {
		this.qtdObjetos = 0;
	}

	public void setMostrarBaixaResolucao(boolean mostrarBaixaResolucao) {
		this.mostrarBaixaResolucao = mostrarBaixaResolucao;
	}

	public boolean isMostrarBaixaResolucao() {
		return this.mostrarBaixaResolucao;
	}

	/**
	 * Runs on the GL thread, from draw___. It first deletes what reset set aside, then links a new
	 * program and uploads the texture.
	 */
	public synchronized void codigoInicio() {
		QUANTIDADE_VERTICES_OBJETO = getQtdVerticesObjeto();
		// Only the program handle is tested; the texture stored beside it by reset is deleted in
		// the same step.
		if (programaDescartado != 0) {
			GLES20.glDeleteProgram(programaDescartado);
			GLES20.glDeleteTextures(1, new int[] { texturaDescartada }, 0);
			programaDescartado = 0;
		}
		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		GlProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(GlProgram, vertexShader);
		GLES20.glAttachShader(GlProgram, fragmentShader);
		GLES20.glLinkProgram(GlProgram);
		// The shaders go with the program once it is deleted.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		// The texture is uploaded here rather than in the constructor because it needs a current
		// GL context.
		mTextureDataHandle = loadTexture();
	}

	/**
	 * Falls back step by step, so a texture is always uploaded once a name is generated. A missing
	 * file, a missing low file or an undecodable image all end with the placeholder.
	 */
	public synchronized int loadTexture() {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] != 0) {
			File file = null, lowFile = null;
			Bitmap bitmap = null;
			// With a null or empty name, both files stay null and the placeholder is used.
			if (arquivo != null && !arquivo.equals("")) {
				file = new File(ArquivoMapa.caminhoDiretorio + arquivo);
				lowFile = new File(ArquivoMapa.caminhoDiretorio + "low_" + arquivo);
			}
			// In full resolution the full file wins, then the low file; in low resolution the full
			// file is never read.
			if (!mostrarBaixaResolucao) {
				if (file != null && file.exists()) {
					bitmap = getBitmap(file);
				} else if (lowFile != null && lowFile.exists()) {
					bitmap = getBitmap(lowFile);
				} else {
					bitmap = getBitmapTest();
				}
			} else {
				if (lowFile != null && lowFile.exists()) {
					bitmap = getBitmap(lowFile);
				} else {
					bitmap = getBitmapTest();
				}
			}
			// getBitmap returns null on any decode or IO failure.
			if (bitmap == null) {
				bitmap = getBitmapTest();
			}
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			// Nearest filtering with no mipmaps, so the texture needs no further setup.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels now live in the GL texture, so the Java bitmap can be freed.
			bitmap.recycle();
		}
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textureHandle[0];
	}

	/**
	 * Decodes without density scaling and returns null on failure, after printing the stack trace;
	 * the stream is closed in every case.
	 */
	private Bitmap getBitmap(File file) {
		Bitmap bitmap = null;
		FileInputStream entrada = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;
			entrada = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(entrada, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (entrada != null) {
				try {
					entrada.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Builds a 500 by 500 light-grey bitmap. When textoTexture is set, it writes "Downloading..."
	 * in a grid: columns at x = 0, 120, 240, 360, 480 and rows every 20 pixels from 0 to 480.
	 */
	private Bitmap getBitmapTest() {
		Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		c.drawRect(0, 0, 500, 500, paint);
		if (textoTexture != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(15);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			Random r = new Random();
			for (int i = 0; i < 500; i += 120) {
				for (int j = 0; j < 500; j += 20) {
					c.drawBitmap(bitmap, 0, 0, paint);
					c.drawText("Downloading...", i, j, paint);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Same upload as loadTexture but decodes an Android resource. The returned handle belongs to
	 * the caller, not to this instance.
	 */
	public static int loadTexture_(final Resources res, final int resourceId) {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			final Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, options);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textureHandle[0];
	}

	/**
	 * Rewinds the write offsets and object count but keeps the current buffers and capacity. New
	 * triangles overwrite the old ones, and draw shows only the new ones.
	 */
	public synchronized void reinicializarOffset() {
		lengthCoresAnterior = 0;
		lengthPontoFloatAnterior = 0;
		lengthnormalAnterior = 0;
		lengthtextureAnterior = 0;
		qtdObjetosPintados = 0;
	}

	/**
	 * Allocates fresh native-order direct buffers for the current capacity. The capacity is not
	 * shrunk, so after growth a reset keeps the larger size. With capacity 10, the position buffer
	 * is 10 * 3 * 3 * 4 = 360 bytes.
	 */
	public synchronized void reinicializarBuffer() {
		lengthCoresAnterior = 0;
		lengthPontoFloatAnterior = 0;
		lengthnormalAnterior = 0;
		lengthtextureAnterior = 0;
		qtdObjetosPintados = 0;
		ByteBuffer bb = ByteBuffer.allocateDirect(qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		ByteBuffer cores = ByteBuffer.allocateDirect(qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
		cores.order(ByteOrder.nativeOrder());
		ByteBuffer textureBuffer_ = ByteBuffer.allocateDirect(qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_TEXTURE * QUANTIDADE_BYTES_FLOAT);
		textureBuffer_.order(ByteOrder.nativeOrder());
		ByteBuffer normalBuffer_ = ByteBuffer.allocateDirect(qtdMaximoObjetosLinhaUtilizadosPontos * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_NORMAL * QUANTIDADE_BYTES_FLOAT);
		normalBuffer_.order(ByteOrder.nativeOrder());
		pontoBuffer = bb.asFloatBuffer();
		corBuffer = cores.asFloatBuffer();
		textureBuffer = textureBuffer_.asFloatBuffer();
		normalBuffer = normalBuffer_.asFloatBuffer();
	}

	/**
	 * A null transrotate is replaced by the identity matrix; translate is passed through and must
	 * be a 16-float matrix.
	 */
	public synchronized void draw(float[] mvpMatrix, float[] transrotate, float[] translate, float[] lightDes, float contrast, float bright) {
		draw___(mvpMatrix, transrotate == null ? identidade : transrotate, translate, lightDes, contrast, bright);
	}

	public synchronized void draw___(float[] mVPMatrix, final float[] transrotate_, final float[] translate_, float[] vetorDelumination, float contraste, float bright) {
		// The first draw, and the first after reset or resetOpenGL, builds the GL objects here, on
		// the thread that owns the context.
		if (!executouInicializacao) {
			executouInicializacao = true;
			codigoInicio();
		}
		GLES20.glUseProgram(GlProgram);
		PositionHandle = GLES20.glGetAttribLocation(GlProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(PositionHandle);
		// The GLES20 Java binding reads from the buffer's current position, which is why
		// adicionar_ leaves every buffer at position 0.
		GLES20.glVertexAttribPointer(PositionHandle, QUANTIDADE_DIMENSOES_VERTICE, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT, pontoBuffer);
		ColorHandle = GLES20.glGetAttribLocation(GlProgram, "aColor");
		GLES20.glEnableVertexAttribArray(ColorHandle);
		GLES20.glVertexAttribPointer(ColorHandle, QUANTIDADE_DIMENSOES_COR, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT, corBuffer);
		NormalHandle = GLES20.glGetAttribLocation(GlProgram, "a_Normal");
		GLES20.glEnableVertexAttribArray(NormalHandle);
		GLES20.glVertexAttribPointer(NormalHandle, QUANTIDADE_DIMENSOES_NORMAL, GLES20.GL_FLOAT, false, QUANTIDADE_DIMENSOES_NORMAL * QUANTIDADE_BYTES_FLOAT, normalBuffer);
		// Pegando matrizes, vetores
		MVPMatrixHandle = GLES20.glGetUniformLocation(GlProgram, "uMVPMatrix");
		LightVetHandle = GLES20.glGetUniformLocation(GlProgram, "u_LightVec");
		ContrastHandle = GLES20.glGetUniformLocation(GlProgram, "u_Contrast");
		BrightHandle = GLES20.glGetUniformLocation(GlProgram, "u_Bright");
		TransRotate = GLES20.glGetUniformLocation(GlProgram, "transrotate");
		Translate = GLES20.glGetUniformLocation(GlProgram, "translate");
		// Transrotate
		GLES20.glUniformMatrix4fv(TransRotate, 1, false, transrotate_, 0);
		GLES20.glUniformMatrix4fv(Translate, 1, false, translate_, 0);
		GLES20.glUniform3f(LightVetHandle, vetorDelumination[0], vetorDelumination[1], vetorDelumination[2]);
		GLES20.glUniform1f(ContrastHandle, contraste);
		GLES20.glUniform1f(BrightHandle, bright);
		GLES20.glUniformMatrix4fv(MVPMatrixHandle, 1, false, mVPMatrix, 0);
		mTextureUniformHandle = GLES20.glGetUniformLocation(GlProgram, "u_Texture");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(GlProgram, "a_TexCoordinate");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
		GLES20.glUniform1i(mTextureUniformHandle, 0);
		// A stride of 0 means tightly packed pairs, the same layout as the explicit stride of 8
		// bytes would give.
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, QUANTIDADE_DIMENSOES_TEXTURE, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		// Desenhando triangulos
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, qtdObjetosPintados * QUANTIDADE_VERTICES_OBJETO);
		GLES20.glDisableVertexAttribArray(PositionHandle);
		GLES20.glDisableVertexAttribArray(ColorHandle);
		GLES20.glDisableVertexAttribArray(NormalHandle);
	}

	public synchronized int getQtdVerticesObjeto() {
		return 3;
	}

	/**
	 * Each inner vector needs at least three points; only the first three are used, cast from
	 * double to float. textureCoord, when given, needs one entry of three pairs per triangle,
	 * matched by index.
	 */
	public synchronized void adicionar(Vector<Vector<double[]>> polyarray_a, Vector<Vector<float[]>> textureCoord, float red_, float green_, float blue_, float alpha_, float altitudeGap_, boolean calcularSombra, boolean estadoContaste) {
		Vector<Vector<float[]>> textureCoord_ = textureCoord;
		// When no coordinates are given, every triangle maps to texture corners (0,0), (0,1) and
		// (1,1).
		if (textureCoord_ == null) {
			textureCoord_ = new Vector<Vector<float[]>>();
			for (@SuppressWarnings("unused")
			Vector<double[]> triangulo : polyarray_a) {
				Vector<float[]> texture = new Vector<float[]>();
				texture.add(new float[] { 0, 0 });
				texture.add(new float[] { 0, 1 });
				texture.add(new float[] { 1, 1 });
				textureCoord_.add(texture);
			}
		}
		Ponto lightDirection = new Ponto("", new float[] { 0, 0, 1 });
		lightDirection.normalise();
		int posicao = 0;
		for (Vector<double[]> triangulo : polyarray_a) {
			float[] ponto1 = new float[] { (float) (triangulo.elementAt(0)[0]), (float) (triangulo.elementAt(0)[1]), (float) (triangulo.elementAt(0)[2]) };
			float[] ponto2 = new float[] { (float) (triangulo.elementAt(1)[0]), (float) (triangulo.elementAt(1)[1]), (float) (triangulo.elementAt(1)[2]) };
			float[] ponto3 = new float[] { (float) (triangulo.elementAt(2)[0]), (float) (triangulo.elementAt(2)[1]), (float) (triangulo.elementAt(2)[2]) };
			Ponto tri2_a = new Ponto("", ponto1);
			Ponto tri2_b = new Ponto("", ponto2);
			Ponto tri2_c = new Ponto("", ponto3);
			// The estadoContaste flag takes precedence: each triangle is coloured black or white
			// at random, and the given RGB is ignored.
			if (estadoContaste) {
				if (random.nextBoolean()) {
					adicionar(new Ponto[] { tri2_a, tri2_b, tri2_c }, textureCoord_.get(posicao), 0, 0, 0, alpha_, 0);
				} else {
					adicionar(new Ponto[] { tri2_a, tri2_b, tri2_c }, textureCoord_.get(posicao), 1, 1, 1, alpha_, 0);
				}
			} else if (calcularSombra) {
				// Shading darkens each RGB channel by the square of the distance between the face
				// normal and the light direction (0,0,1). Channels are not clamped at this step.
				float[] normal = Ponto.getNormal(tri2_a.getPontos(), tri2_b.getPontos(), tri2_c.getPontos());
				final Ponto n1 = new Ponto("n", normal);
				final Ponto lightDir = new Ponto("n", lightDirection.getPontos());
				final float distancia = Ponto.getDistancia(n1, lightDir);
				final float decremento = (distancia * distancia) / 1f;
				adicionar(new Ponto[] { tri2_a, tri2_b, tri2_c }, textureCoord_.get(posicao), red_ - decremento, green_ - decremento, blue_ - decremento, alpha_, 0);
			} else {
				adicionar(new Ponto[] { tri2_a, tri2_b, tri2_c }, textureCoord_.get(posicao), red_, green_, blue_, alpha_, 0);
			}
			posicao++;
		}
	}

	public synchronized void adicionar(Ponto[] triangulo, Vector<float[]> coordenadaTextura, float red_, float green_, float blue_, float alpha_, float altitudeGap_) {
		if (primeiroRegistro) {
			adicionar_(triangulo, coordenadaTextura, red_, green_, blue_, alpha_, altitudeGap_);
			primeiroRegistro = false;
		}
		adicionar_(triangulo, coordenadaTextura, red_, green_, blue_, alpha_, altitudeGap_);
	}

	/**
	 * Builds one triangle's data, then appends it at the stored offsets and advances the offsets
	 * by 9, 12, 6 and 9 floats.
	 */
	public synchronized void adicionar_(Ponto[] triangulo, Vector<float[]> coordenadaTextura, float red_, float green_, float blue_, float alpha_, float altitudeGap_) {
		r = red_;
		g = green_;
		b = blue_;
		a = alpha_;
		altitudeGap = altitudeGap_;
		float vertexData[] = new float[QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_VERTICE];
		float colorData[] = new float[QUANTIDADE_VERTICES_OBJETO * 1* QUANTIDADE_DIMENSOES_COR];
		float normalData[] = new float[QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_NORMAL];
		float textureData[] = new float[QUANTIDADE_VERTICES_OBJETO * 1 * QUANTIDADE_DIMENSOES_TEXTURE];
		textureData = new float[] { coordenadaTextura.get(0)[0], coordenadaTextura.get(0)[1], coordenadaTextura.get(1)[0], coordenadaTextura.get(1)[1], coordenadaTextura.get(2)[0], coordenadaTextura.get(2)[1] };
		// One face normal is repeated for all three vertices, so lighting is flat across each
		// triangle.
		float[] normal = Ponto.getNormal(triangulo[0].getPontos(), triangulo[1].getPontos(), triangulo[2].getPontos());
		int contageVertices = 0;
		int contagemCor = 0;
		int contagemNormal = 0;
		for (Ponto p : triangulo) {
			// Preenchendo com os vertices
			vertexData[contageVertices++] = p.getX();
			vertexData[contageVertices++] = p.getY();
			// altitudeGap_ lifts only z.
			vertexData[contageVertices++] = p.getZ() + altitudeGap_;
			// Preenchendo com cores
			colorData[contagemCor++] = red_;
			colorData[contagemCor++] = green_;
			colorData[contagemCor++] = blue_;
			colorData[contagemCor++] = alpha_;
			// Preenchendo com normais
			normalData[contagemNormal++] = normal[0];
			normalData[contagemNormal++] = normal[1];
			normalData[contagemNormal++] = normal[2];
		}
		// The count is incremented before the data is written, so growth happens just before the
		// write that would reach the end of the buffer.
		qtdObjetosPintados++;
		// Example: with capacity 10, the 10th triangle makes the count 10, so the capacity becomes
		// 20. The new buffers hold 19 triangles, the 10 old triangle slots are copied, and the
		// 10th triangle is written at float 81. Next, growth happens when the 20th triangle is
		// added, and it is written at float 171 of a 39-triangle buffer.
		if (qtdObjetosPintados == qtdMaximoObjetosLinhaUtilizadosPontos) {
			FloatBuffer anterior_pontoBuffer = pontoBuffer;
			FloatBuffer anterior_corBuffer = corBuffer;
			FloatBuffer anterior_textureBuffer = textureBuffer;
			FloatBuffer anterior_normalBuffer = normalBuffer;
			qtdMaximoObjetosLinhaUtilizadosPontos *= 2;
			// Alocando mais espaço e copiando os dados anteriores
			ByteBuffer bb = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos - 1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_VERTICE * QUANTIDADE_BYTES_FLOAT);
			bb.order(ByteOrder.nativeOrder());
			ByteBuffer cores = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos - 1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_COR * QUANTIDADE_BYTES_FLOAT);
			cores.order(ByteOrder.nativeOrder());
			ByteBuffer textureBuffer_ = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos - 1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_TEXTURE * QUANTIDADE_BYTES_FLOAT);
			textureBuffer_.order(ByteOrder.nativeOrder());
			ByteBuffer normalBuffer_ = ByteBuffer.allocateDirect((qtdMaximoObjetosLinhaUtilizadosPontos - 1) * QUANTIDADE_VERTICES_OBJETO * QUANTIDADE_DIMENSOES_NORMAL * QUANTIDADE_BYTES_FLOAT);
			normalBuffer_.order(ByteOrder.nativeOrder());
			pontoBuffer = bb.asFloatBuffer();
			corBuffer = cores.asFloatBuffer();
			textureBuffer = textureBuffer_.asFloatBuffer();
			normalBuffer = normalBuffer_.asFloatBuffer();
			int aux1 = anterior_pontoBuffer.position(), aux2 = anterior_corBuffer.position(), auxTexture = anterior_textureBuffer.position(), auxNormal = anterior_normalBuffer.position();
			// Each old buffer is rewound, and its limit is still its capacity, so put copies its
			// whole content, unwritten tail included.
			anterior_pontoBuffer.position(0);
			anterior_corBuffer.position(0);
			anterior_textureBuffer.position(0);
			anterior_normalBuffer.position(0);
			pontoBuffer.put(anterior_pontoBuffer);
			corBuffer.put(anterior_corBuffer);
			textureBuffer.put(anterior_textureBuffer);
			normalBuffer.put(anterior_normalBuffer);
			pontoBuffer.position(aux1);
			corBuffer.position(aux2);
			textureBuffer.position(auxTexture);
			normalBuffer.position(auxNormal);
		}
		// Writes go to an absolute offset and the position is then set back to 0, so the next
		// write and glVertexAttribPointer both start from known positions.
		pontoBuffer.position(lengthPontoFloatAnterior);
		pontoBuffer.put(vertexData, 0, vertexData.length);
		pontoBuffer.position(0);
		corBuffer.position(lengthCoresAnterior);
		corBuffer.put(colorData, 0, colorData.length);
		corBuffer.position(0);
		textureBuffer.position(lengthtextureAnterior);
		textureBuffer.put(textureData, 0, textureData.length);
		textureBuffer.position(0);
		normalBuffer.position(lengthnormalAnterior);
		normalBuffer.put(normalData, 0, normalData.length);
		normalBuffer.position(0);
		lengthPontoFloatAnterior+=vertexData.length;
		lengthCoresAnterior+=colorData.length;
		lengthtextureAnterior+=textureData.length;
		lengthnormalAnterior+=normalData.length;
	}

	/**
	 * Replaces the geometry with empty buffers and forces GL setup on the next draw, which deletes
	 * the program and texture built before.
	 */
	public synchronized void reset() {
		// Handles are only stashed if they were built. Two resets without a draw in between keep
		// the first stash, because the second reset finds executouInicializacao false.
		if (executouInicializacao) {
			programaDescartado = GlProgram;
			texturaDescartada = mTextureDataHandle;
		}
		this.executouInicializacao = false;
		reinicializarBuffer();
	}
	
	/**
	 * The next draw rebuilds the program and reloads the texture in the new context, while the
	 * buffered geometry is kept.
	 */
	public synchronized void resetOpenGL() {
		// The objects built before went with the old GL context.
		programaDescartado = 0;
		this.executouInicializacao = false;
	}
}
