#!/usr/bin/env bash
# The app's start: the stand-ins first, then the app under Robolectric from its launcher, following a
# file of user steps (src/test/java/start/StartApp.java lists them). Prints each screen's texts and
# saves its picture in OUT. The stand-ins stop when the app ends. Everything runs in a network
# namespace whose only interface is loopback (the pairing screen sends UDP to 239.x.y.z), so Maven
# runs offline: build once outside (mvn -B -ntp test-compile) if ~/.m2 lacks the dependencies.
#   scripts/start.sh [STEPS_FILE] [OUT_DIR]      (SEED=<json> picks the cloud stand-in's first data;
#   DEVICE="--id <serial> --user <email> [--fail customer]" starts a stand-in device, see
#   stubs/standin/device/DeviceStandin.java; APP_ID=110 builds the brand whose user guide has help videos)
set -euo pipefail
if [ -z "${IN_NETNS:-}" ]; then exec unshare -n env IN_NETNS=1 "$0" "$@"; fi
ip link set lo up
ip route add 239.0.0.0/8 dev lo
cd "$(dirname "$0")/.."
STEPS=$(realpath -m "${1:-/dev/null}")
OUT=$(realpath -m "${2:-target/start}")
SEED=${SEED:-stubs/standin/cloud/seed-example.json}
PORT=${PORT:-18080}

mvn -B -ntp -o -q -DskipTests -Dbuildconfig.app.id="${APP_ID:-200}" test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath
rm -f target/cloud-standin.log
java -cp "target/classes:$(cat target/start.classpath)" standin.cloud.CloudServer --port "$PORT" --seed "$SEED" \
  > target/cloud-standin.log 2>&1 &
PIDS=$!
trap 'kill $PIDS 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q "cloud stand-in at" target/cloud-standin.log && break; sleep 0.2; done
if [ -n "${DEVICE:-}" ]; then
  # shellcheck disable=SC2086
  java -cp target/classes standin.device.DeviceStandin $DEVICE --cloud "http://127.0.0.1:$PORT/" \
    > target/device-standin.log 2>&1 &
  PIDS="$PIDS $!"
fi

rm -rf "$OUT"; mkdir -p "$OUT"
mvn -B -ntp -o -q surefire:test -Dtest=start.StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$STEPS" -Dout="$OUT" -Dnetzhome.server="http://127.0.0.1:$PORT/" -Dnetzhome.seed="$SEED" \
  -Dsurefire.useFile=false -DtrimStackTrace=false
if [ -n "${DEVICE:-}" ]; then sed 's/^/  /' target/device-standin.log; fi
