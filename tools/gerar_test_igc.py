#!/usr/bin/env python3
"""Writes src/main/res/raw/test.igc, the short track bundled for the IGC replay ("test.igc").

A simulated paraglider flight of six minutes, one B record per second, near 22°55'S 43°15'W:
one minute of glide, three minutes circling to the left in a thermal (about 1.8 m/s) while a
12 km/h wind from 150 degrees drifts it, then two minutes of glide. Run from the project root.
"""
import math, random

rnd = random.Random(4)
LAT0, LON0 = -(22 + 55.0 / 60), -(43 + 15.0 / 60)
VENTO_DE, VENTO_KMH = 150.0, 12.0
wx = VENTO_KMH / 3.6 * math.sin(math.radians(VENTO_DE + 180))
wy = VENTO_KMH / 3.6 * math.cos(math.radians(VENTO_DE + 180))

def coord(valor, graus_dig, pos, neg):
	a = abs(valor)
	g = int(a)
	mil = round((a - g) * 60000)
	if mil == 60000:
		g, mil = g + 1, 0
	return "%0*d%05d%s" % (graus_dig, g, mil, pos if valor >= 0 else neg)

linhas = ["AXXX001 simulated flight", "HFDTEDATE:040118,01", "HFPLTPILOTINCHARGE:test",
		"HFGTYGLIDERTYPE:paraglider", "HFDTMGPSDATUM:WGS84", "HFTZNTIMEZONE:-2"]
x = y = 0.0
alt = 520.0
rumo = 300.0
for t in range(360):
	if t < 60:
		ar, vario = 10.0, -1.1
	elif t < 240:
		ar = 9.0
		rumo -= 360.0 / 22 + rnd.uniform(-1.5, 1.5)
		vario = 1.8 + 0.8 * math.sin(math.radians(rumo - 150)) + rnd.gauss(0, 0.3)
	else:
		rumo = 60.0 + rnd.uniform(-3, 3)
		ar, vario = 11.0, -1.2 + rnd.gauss(0, 0.2)
	if t > 0:
		x += ar * math.sin(math.radians(rumo)) + wx
		y += ar * math.cos(math.radians(rumo)) + wy
		alt += vario
	lat = LAT0 + y / 111195.0
	lon = LON0 + x / (111195.0 * math.cos(math.radians(LAT0)))
	h, m, s = 15 + (t // 3600), (t // 60) % 60, t % 60
	gps = alt + 14 + rnd.uniform(-2, 2)
	linhas.append("B%02d%02d%02d%s%sA%05d%05d" % (h, m, s, coord(lat, 2, "N", "S"),
			coord(lon, 3, "E", "W"), round(alt), round(gps)))
linhas.append("LXXX end of simulated flight")
with open("src/main/res/raw/test.igc", "w", newline="\r\n") as f:
	f.write("\n".join(linhas) + "\n")
