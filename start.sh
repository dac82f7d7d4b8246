#!/usr/bin/env bash
# Starts the game server stand-in (stubs/GameServer.java) on 127.0.0.1 and Treasure Island in
# MicroEmulator's window, which reaches the stand-in through the JVM's proxy settings.
# Builds the MIDlet first if it is not built yet. PORT=... picks the stand-in's port (8123).
set -e
cd "$(dirname "$0")"
[ -f target/TreasureIsland.jar ] || mvn -B -q package -DskipTests
PORT="${PORT:-8123}"
EMULATOR="${M2_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
java stubs/GameServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$EMULATOR:target/TreasureIsland.jar" \
  org.microemu.app.Main --propertiesjad target/TreasureIsland.jad game.TIMIDlet
