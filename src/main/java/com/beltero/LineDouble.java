package com.beltero;

/**
 * Dois segmentos de reta (GL_LINES), cada um com a sua cor. O construtor faz chamadas GL, então
 * deve rodar na thread com contexto GL, como LinhasTeste.
 */
public class LineDouble extends Line {

	public LineDouble() {
		super(4);
	}

	/**
	 * Os quatro vértices, x,y,z de cada: o 1o segmento vai do vértice 0 ao 1, o 2o do 2 ao 3.
	 */
	public void SetVerts(float v0, float v1, float v2, float v3, float v4, float v5,
			float v6, float v7, float v8, float v9, float v10, float v11) {
		pontoBuffer.position(0);
		pontoBuffer.put(new float[]{v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11});
		pontoBuffer.position(0);
	}

	/**
	 * RGBA do 1o segmento, depois RGBA do 2o.
	 */
	public void SetColor(float red, float green, float blue, float alpha,
			float red2, float green2, float blue2, float alpha2) {
		corBuffer.position(0);
		corBuffer.put(new float[]{red, green, blue, alpha, red, green, blue, alpha,
				red2, green2, blue2, alpha2, red2, green2, blue2, alpha2});
		corBuffer.position(0);
	}
}
