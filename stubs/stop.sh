#!/usr/bin/env bash
# Stops the stand-ins that start.sh started.
cd "$(dirname "$0")/.."
STUB_ROOT="${STUB_ROOT:-$PWD/stubs/run}"
for name in api sftp; do
  [ -f "$STUB_ROOT/$name.pid" ] && kill "$(cat "$STUB_ROOT/$name.pid")" 2>/dev/null
  rm -f "$STUB_ROOT/$name.pid"
done
exit 0
