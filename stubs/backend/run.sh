#!/usr/bin/env bash
# Starts the store backend stand-in (a stand-in for the store's backend, not part of the app):
#   stubs/backend/run.sh PORT [--bind ADDRESS] [--catalogue FILE]
# Compiles it first (Maven, offline) when target/ lacks it. Runs in the foreground until killed.
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ ! -f target/classes/se/pridatro/backend/Main.class ]; then
    mvn -o -q -f pom.xml compile
fi
port="${1:-8080}"
shift || true
exec java -cp "target/classes:$(cat target/classpath.txt)" se.pridatro.backend.Main --port "$port" "$@"
