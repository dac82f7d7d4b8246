#!/usr/bin/env bash
# Starts Treasure Island in MicroEmulator's window (builds the MIDlet first if it is not built yet).
set -e
cd "$(dirname "$0")"
[ -f target/TreasureIsland.jar ] || mvn -B -q package -DskipTests
EMULATOR="${M2_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
exec java -cp "$EMULATOR:target/TreasureIsland.jar" org.microemu.app.Main \
  --propertiesjad target/TreasureIsland.jad game.TIMIDlet
