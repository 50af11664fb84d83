#!/usr/bin/env bash
# Starts the local stand-in for the app's backend (the real one is not part of the project; see
# README): PostgreSQL with PostGIS (Debian packages postgresql and postgresql-15-postgis-3), creating
# its cluster, role, database and extension when missing, then `npm ci` when node_modules is missing,
# then the Node server in the background on 127.0.0.1:1337. Returns once /v1/services answers.
# Safe to run twice. Run as root (or as postgres) on a fresh machine. stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"
RUN=$PWD/runtime PORT=${PORT:-1337}
PID_FILE=$RUN/server.pid URL="http://127.0.0.1:$PORT/v1/services"
mkdir -p "$RUN"
up() { node -e "fetch('$URL').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; }
running() { [ -f "$PID_FILE" ] && grep -q index.js "/proc/$(cat "$PID_FILE")/cmdline" 2>/dev/null; }

if up; then
  running && echo "backend stand-in already running (pid $(cat "$PID_FILE"))" || echo "something already answers on $URL"
  exit 0
fi

# ---- PostgreSQL + PostGIS ----
as_pg() { # run a shell command as the postgres user
  if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$1"
  elif [ "$(id -un)" = postgres ]; then sh -c "$1"
  else sudo -u postgres sh -c "$1"; fi
}
PGV=$(ls /usr/lib/postgresql | sort -n | tail -1)
cluster() { pg_lsclusters -h | awk -v v="$PGV" -v f="$1" '$1 == v && $2 == "main" {print $f}'; }
[ -n "$(cluster 3)" ] || pg_createcluster "$PGV" main
PGPORT=$(cluster 3)
case "$(cluster 4)" in
  online*) ;;
  *) pg_ctlcluster "$PGV" main start; echo "$PGV" > "$RUN/pg.started" ;;
esac
for _ in $(seq 1 60); do pg_isready -q -h 127.0.0.1 -p "$PGPORT" && break; sleep 0.5; done
as_pg "psql -q -v ON_ERROR_STOP=1 -p $PGPORT" <<'SQL'
SET client_min_messages = warning;
SELECT 'CREATE ROLE rennolix LOGIN PASSWORD ''rennolix''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'rennolix')\gexec
SELECT 'CREATE DATABASE rennolix OWNER rennolix' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'rennolix')\gexec
\c rennolix
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS postgis;
SQL

# ---- Node server ----
[ -d node_modules ] || npm ci --no-audit --no-fund
rm -f "$PID_FILE"
PID_FILE=$PID_FILE PORT=$PORT DATABASE_URI="postgres://rennolix:rennolix@127.0.0.1:$PGPORT/rennolix" \
  setsid nohup node index.js >> "$RUN/server.log" 2>&1 < /dev/null &
starter=$!
for _ in $(seq 1 120); do
  if up; then echo "backend stand-in up on http://127.0.0.1:$PORT (pid $(cat "$PID_FILE"))"; exit 0; fi
  if ! kill -0 "$starter" 2>/dev/null && ! running; then break; fi
  sleep 0.5
done
echo "backend stand-in failed to start; see $RUN/server.log:" >&2
tail -n 30 "$RUN/server.log" >&2
exit 1
