package com.beltero;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Alturas dos arquivos SRTM .hgt em ArquivoMapa.caminhoDiretorio. Cada arquivo cobre uma célula de
 * 1 grau cujo canto sudoeste dá o nome (S23W044.hgt vai de -23 a -22 de latitude e de -44 a -43 de
 * longitude): N x N alturas em metros, inteiros de 16 bits com sinal big-endian, linhas do norte
 * para o sul e colunas do oeste para o leste, com N tirado do tamanho do arquivo (1201 ou 3601).
 */
public class SrtmHelper {

	/**
	 * Arquivos já abertos. Um arquivo que falta não entra aqui, então ele é procurado de novo na
	 * próxima leitura (pode ter chegado por download).
	 */
	private final Map<String, ByteBuffer> arquivos = new HashMap<String, ByteBuffer>();

	public static String getFileNameSemExtensao(double lat, double lon) {
		int latGraus = (int) Math.floor(lat);
		int lonGraus = (int) Math.floor(lon);
		int latAbs = Math.abs(latGraus);
		int lonAbs = Math.abs(lonGraus);
		return (latGraus < 0 ? "S" : "N") + (latAbs < 10 ? "0" : "") + latAbs
				+ (lonGraus < 0 ? "W" : "E") + (lonAbs < 100 ? "0" : "") + (lonAbs < 10 ? "0" : "") + lonAbs;
	}

	public static String getFileName(double lat, double lon) {
		return getFileNameSemExtensao(lat, lon) + ".hgt";
	}

	/**
	 * Centro da célula do nome, por exemplo S23W044 dá {-22.5, -43.5}.
	 */
	public static double[] getMidleLatLonFromFileName(String nome) {
		double lat = Integer.parseInt(nome.substring(1, 3));
		double lon = Integer.parseInt(nome.substring(4, 7));
		if (nome.startsWith("S")) lat = -lat;
		if (nome.substring(3, 4).equals("W")) lon = -lon;
		return new double[]{lat + 0.5, lon + 0.5};
	}

	public static boolean existeInformacao(double lat, double lon) {
		return new File(ArquivoMapa.caminhoDiretorio + getFileName(lat, lon)).exists();
	}

	/**
	 * Altura em metros no ponto, interpolada entre as quatro amostras vizinhas. Sem o arquivo
	 * lança FileNotFoundException.
	 */
	public double srtmHeight(double lat, double lon) throws IOException {
		ByteBuffer alturas = getArquivo(getFileName(lat, lon));
		int n = (int) Math.round(Math.sqrt(alturas.capacity() / 2));
		double linha = (Math.floor(lat) + 1 - lat) * (n - 1);
		double coluna = (lon - Math.floor(lon)) * (n - 1);
		int linha0 = Math.min((int) linha, n - 2);
		int coluna0 = Math.min((int) coluna, n - 2);
		double fLinha = linha - linha0;
		double fColuna = coluna - coluna0;
		double noroeste = alturas.getShort((linha0 * n + coluna0) * 2);
		double nordeste = alturas.getShort((linha0 * n + coluna0 + 1) * 2);
		double sudoeste = alturas.getShort(((linha0 + 1) * n + coluna0) * 2);
		double sudeste = alturas.getShort(((linha0 + 1) * n + coluna0 + 1) * 2);
		return (noroeste * (1 - fColuna) + nordeste * fColuna) * (1 - fLinha)
				+ (sudoeste * (1 - fColuna) + sudeste * fColuna) * fLinha;
	}

	private synchronized ByteBuffer getArquivo(String nome) throws IOException {
		ByteBuffer alturas = arquivos.get(nome);
		if (alturas == null) {
			RandomAccessFile arquivo = new RandomAccessFile(ArquivoMapa.caminhoDiretorio + nome, "r");
			try {
				long tamanho = arquivo.length();
				long n = Math.round(Math.sqrt(tamanho / 2));
				// ainda sendo descompactado
				if (tamanho < 8 || n * n * 2 != tamanho) throw new IOException(nome + " incompleto: " + tamanho + " bytes");
				alturas = arquivo.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, tamanho);
			} finally {
				arquivo.close();
			}
			arquivos.put(nome, alturas);
		}
		return alturas;
	}
}
