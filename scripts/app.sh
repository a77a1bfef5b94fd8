#!/usr/bin/env bash
# scripts/app.sh test   builds the app and runs every test;
# scripts/app.sh start [TOKEN UID]   boots cn.jtsq.home.MainActivity in its Robolectric host and
#                       prints the screen (with TOKEN, the page first signs in as that user).
# Both bring up the backend stand-in of stubs/backend for the run and take it down after.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
run_dir=$(mktemp -d)
trap 'bash stubs/backend/down.sh "$run_dir"' EXIT
PING_INTERVAL_MS=2000 bash stubs/backend/up.sh "$run_dir"
backend_args="-Dbackend.jvm.args=$(cat "$run_dir/jvm.args")"
case "${1:-test}" in
    test)
        mvn -B test "$backend_args"
        ;;
    start)
        mvn -B -q test "$backend_args" -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
            -Dlaunch.token="${2:-}" -Dlaunch.uid="${3:-0}"
        ;;
    *)
        echo "usage: scripts/app.sh test | start [TOKEN UID]" >&2
        exit 2
        ;;
esac
