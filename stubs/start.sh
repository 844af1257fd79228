#!/usr/bin/env bash
# Starts the two stand-ins (api_stub.py on 5500, SftpStub.java on 2222) in the background and
# waits until both listen. State and logs go to $STUB_ROOT (stubs/run by default).
set -e
cd "$(dirname "$0")/.."
export STUB_ROOT="${STUB_ROOT:-$PWD/stubs/run}"
mkdir -p "$STUB_ROOT"
if [ ! -s target/test-classpath.txt ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
fi
/usr/bin/python3 stubs/api_stub.py > "$STUB_ROOT/api.log" 2>&1 &
echo $! > "$STUB_ROOT/api.pid"
java -cp "$(cat target/test-classpath.txt)" stubs/SftpStub.java > "$STUB_ROOT/sftp.log" 2>&1 &
echo $! > "$STUB_ROOT/sftp.pid"
for port in 5500 2222; do
  for _ in $(seq 1 120); do
    (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 0.5
  done
  (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null || { echo "stub on port $port did not start"; cat "$STUB_ROOT"/*.log; exit 1; }
done
echo "stubs are up (state in $STUB_ROOT)"
