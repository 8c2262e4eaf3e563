#!/bin/sh
# Starts the local stand-in for the app's backend (see src/lrlsserver/LocalServer.java).
# Usage: stubs/server/run.sh [port (default 8209)] [dataDir (state kept there; default: memory only)]
set -e
cd "$(dirname "$0")"
GSON="${GSON:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}"
OUT="${LRLS_SERVER_BUILD:-${TMPDIR:-/tmp}/lrls-server-classes}"
mkdir -p "$OUT/lrlsserver"
javac -nowarn -encoding UTF-8 --release 8 -cp "$GSON" -d "$OUT" src/lrlsserver/*.java
cp src/lrlsserver/data.json "$OUT/lrlsserver/"
exec java -cp "$OUT:$GSON" lrlsserver.LocalServer "$@"
