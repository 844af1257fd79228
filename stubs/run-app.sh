#!/usr/bin/env bash
# Starts the stand-ins, then the app against them; stops the stand-ins when the app ends.
set -e
cd "$(dirname "$0")/.."
[ -f target/gpuuploadervn-2.0.1.3.jar ] || mvn -q -B -DskipTests package
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
java -Dapp.profile=local -Dapp.webapp.domain=http://localhost:5500 \
  -Dapp.sftp.server=127.0.0.1 -Dapp.sftp.port=2222 \
  -Dapp.speedtest.upload=http://localhost:5500/upload/upload-data \
  -Dapp.speedtest.download=http://localhost:5500/upload/download-data/test_download.exe \
  -Dapp.socket.gpuhub=http://localhost:5500/ -Dapp.check.internet=http://localhost:5500/ \
  -jar target/gpuuploadervn-2.0.1.3.jar "$@"
