#!/usr/bin/env bash
# The app's start: the stand-ins first, then the app under Robolectric from its launcher, following a
# file of user steps (src/test/java/start/StartApp.java lists them). Prints each screen's texts and
# saves its picture in OUT. The stand-ins stop when the app ends.
#   scripts/start.sh [STEPS_FILE] [OUT_DIR]      (SEED=<json> picks the cloud stand-in's first data)
set -euo pipefail
cd "$(dirname "$0")/.."
STEPS=$(realpath -m "${1:-/dev/null}")
OUT=$(realpath -m "${2:-target/start}")
SEED=${SEED:-stubs/standin/cloud/seed-example.json}
PORT=${PORT:-18080}

mvn -B -ntp -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath
java -cp "target/classes:$(cat target/start.classpath)" standin.cloud.CloudServer --port "$PORT" --seed "$SEED" \
  > target/cloud-standin.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q "cloud stand-in at" target/cloud-standin.log && break; sleep 0.2; done

rm -rf "$OUT"; mkdir -p "$OUT"
mvn -B -ntp -q surefire:test -Dtest=start.StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$STEPS" -Dout="$OUT" -Dnetzhome.server="http://127.0.0.1:$PORT/" \
  -Dsurefire.useFile=false -DtrimStackTrace=false
