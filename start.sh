#!/usr/bin/env bash
# Starts the app: the backend stand-in (stubs/server) first, then the launcher activity under Robolectric.
# Prints which activity shows and its texts, and writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
