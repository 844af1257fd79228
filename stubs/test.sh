#!/usr/bin/env bash
# Builds the app and runs every test against fresh stand-ins, under Xvfb when no display is set.
set -e
cd "$(dirname "$0")/.."
export STUB_ROOT="$PWD/stubs/run"
if [ -z "$DISPLAY" ]; then
  Xvfb :97 -screen 0 1600x1000x24 > /dev/null 2>&1 &
  XVFB_PID=$!
  export DISPLAY=:97
fi
trap 'bash stubs/stop.sh; [ -n "$XVFB_PID" ] && kill $XVFB_PID' EXIT
bash stubs/stop.sh
rm -rf "$STUB_ROOT" target/prefs target/test-classpath.txt
bash stubs/start.sh
mvn -B package
