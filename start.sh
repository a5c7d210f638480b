#!/usr/bin/env bash
# Starts the stand-in game/news server on this machine, then the app in its host here (Robolectric);
# the screens are saved as PNGs under target/. LAUNCH_SECONDS sets how long the app runs (default 20).
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
gson=$(grep -o '/[^ ]*gson-[0-9.]*\.jar' target/artifacts.txt | head -1)
java -cp "target/classes:$gson" server.GameServer &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.seconds="${LAUNCH_SECONDS:-20}"
ls target/screen-*.png
