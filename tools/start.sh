#!/usr/bin/env bash
# Starts the backend stand-in and launches the app under Robolectric (src/test/java/com/rennolix/Launcher.kt):
# prints the screen the app reaches with its texts and writes its window to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.printSummary=false
sed -n '/^On screen:/,$p' target/surefire-reports/com.rennolix.Launcher-output.txt
