#!/usr/bin/env bash
# The start: the app launched in its host, Robolectric. Usage: ./start.sh [storage-folder] [seconds] [nmea-track]
# nmea-track: a file of NMEA lines ($GPGGA, $GPRMC, $PTAS1 a fix) that the phone's GPS and barometer and
# the Bluetooth varios "SenseBox" and "XCTracer" play, one fix a second from when the app connects to each.
# Typed lines drive it (see the README); end of input or the time limit ends it.
set -euo pipefail
armazenamento=$(realpath -m "${1:-armazenamento}")
trilha=$([ -n "${3:-}" ] && realpath -m "$3" || true)
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Darmazenamento="$armazenamento" -Dduracao="${2:-3600}" -Dtrilha="$trilha" \
	${URL_ELEVACAO:+-DurlElevacao=$URL_ELEVACAO} ${URL_TILES:+-DurlTiles=$URL_TILES} \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.beltero.Iniciar
