#!/usr/bin/env python3
"""Stand-in data for the elevation and map-tile servers, which can't be reached here.

Writes into FOLDER what the app fetches, for a plain local file server over FOLDER
(python3 -m http.server 8000 --bind localhost --directory FOLDER):
  FOLDER/htg/NAME.hgt.zip    for every NAME of a NomesArquivos*.java list: a flat 3 x 3 SRTM tile
                             (big-endian 16-bit) HEIGHT metres high, as entry NAME.hgt
  FOLDER/tiles/Z/X/Y.png     zoom 9 and 12 tiles covering the one-degree cell NAME, one colour each
Usage: mapas_locais.py FOLDER NomesArquivosIslands.java [HEIGHT [CELL]]   (e.g. CELL S23W044)
"""
import math, os, re, struct, sys, zipfile, zlib

pasta, lista = sys.argv[1], sys.argv[2]
altura = int(sys.argv[3]) if len(sys.argv) > 3 else 200
nomes = re.findall(r'add\("([NS]\d\d[EW]\d\d\d)"\)', open(lista).read())
os.makedirs(os.path.join(pasta, "htg"), exist_ok=True)
for nome in nomes:
	with zipfile.ZipFile(os.path.join(pasta, "htg", nome + ".hgt.zip"), "w") as z:
		z.writestr(nome + ".hgt", struct.pack(">9h", *[altura] * 9))
print(len(nomes), "zips in", os.path.join(pasta, "htg"))

def png(cor):
	linha = b"\0" + bytes(cor) * 256
	partes = [(b"IHDR", struct.pack(">IIBBBBB", 256, 256, 8, 2, 0, 0, 0)), (b"IDAT", zlib.compress(linha * 256)), (b"IEND", b"")]
	return b"\x89PNG\r\n\x1a\n" + b"".join(struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d)) for t, d in partes)

def tile(lat, lon, z):
	n = 1 << z
	y = (1 - math.log(math.tan(math.radians(lat)) + 1 / math.cos(math.radians(lat))) / math.pi) / 2 * n
	return min(n - 1, int((lon + 180) / 360 * n)), min(n - 1, int(y))

if len(sys.argv) > 4:
	c = sys.argv[4]
	lat = int(c[1:3]) * (-1 if c[0] == "S" else 1)
	lon = int(c[4:7]) * (-1 if c[3] == "W" else 1)
	for z in (9, 12):
		(x0, y0), (x1, y1) = tile(lat + 1, lon, z), tile(lat, lon + 1, z)
		for x in range(x0, x1 + 1):
			for y in range(y0, y1 + 1):
				os.makedirs(os.path.join(pasta, "tiles", str(z), str(x)), exist_ok=True)
				with open(os.path.join(pasta, "tiles", str(z), str(x), "%d.png" % y), "wb") as f:
					f.write(png((60 + x * 37 % 160, 120 + y * 53 % 120, 60)))
		print("tiles of", c, "zoom", z, ": x", x0, "-", x1, " y", y0, "-", y1)
