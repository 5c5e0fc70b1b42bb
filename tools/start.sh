#!/bin/bash
# Starts the stand-in API server, then the launcher activity (LoginActivity) under Robolectric,
# pointed at the server; prints the screen's texts and saves target/start.png.
set -e
cd "$(dirname "$0")/.."
port=${PORT:-8080}
mvn -q -B test-compile
mvn -q -B exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.args=$port &
pid=$!
trap 'kill $pid' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 1; done
mvn -q -B surefire:test -Dtest=StartScreen -Dapi.base.url=http://127.0.0.1:$port/api
