#!/usr/bin/env bash
# Starts the stand-in server of stubs/ (PCS signing, UniRA and TSA on 127.0.0.1) in the background,
# after the build has compiled it into target/classes. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

PORT="${STANDIN_PORT:-18090}"
DIR="${STANDIN_DIR:-$PWD/target/standin}"

if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
	echo "stand-in server already answers on port $PORT"
	exit 0
fi

[ -d target/classes/standin ] || mvn -q -B compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
mkdir -p "$DIR"
nohup java -cp "target/classes:$(cat target/classpath.txt)" -Dstandin.port="$PORT" -Dstandin.dir="$DIR" \
	standin.StandInServer > target/standin.log 2>&1 &
for _ in $(seq 1 60); do
	(exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && { echo "stand-in server on http://127.0.0.1:$PORT"; exit 0; }
	sleep 1
done
echo "stand-in server did not start, see target/standin.log" >&2
exit 1
