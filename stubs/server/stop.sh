#!/usr/bin/env bash
# Stops the local stand-in for the app's backend started by start.sh (see README), and PostgreSQL
# too when start.sh was the one that started it. Safe to run twice.
set -u
cd "$(dirname "$0")"
RUN=$PWD/runtime PID_FILE=$PWD/runtime/server.pid
if [ -f "$PID_FILE" ] && grep -q index.js "/proc/$(cat "$PID_FILE")/cmdline" 2>/dev/null; then
  pid=$(cat "$PID_FILE")
  kill "$pid"
  for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  echo "backend stand-in stopped"
else
  echo "backend stand-in not running"
fi
rm -f "$PID_FILE"
if [ -f "$RUN/pg.started" ]; then
  pg_ctlcluster "$(cat "$RUN/pg.started")" main stop && rm -f "$RUN/pg.started"
fi
exit 0
