#!/usr/bin/env bash
# Stand-in for the app's chat backend and update server, used for local runs and tests.
# Usage: down.sh DIR - stops the server started by up.sh DIR (pid in DIR/backend.pid).
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 DIR" >&2; exit 2; }
PIDFILE=$1/backend.pid
[ -f "$PIDFILE" ] || exit 0
PID=$(cat "$PIDFILE")
if grep -qs server.js "/proc/$PID/cmdline"; then
  kill "$PID"
  for _ in $(seq 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
fi
rm -f "$PIDFILE"
