#!/usr/bin/env bash
# Stand-in for the app's chat backend and update server, used for local runs and tests.
# Usage: up.sh DIR - makes a self-signed certificate, trust store and hosts file in DIR, starts
# server.js on 127.0.0.1:${PORT:-443} and writes the JVM flags to DIR/jvm.args.
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 DIR" >&2; exit 2; }
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
DIR=$(cd "$1" && pwd)
PORT=${PORT:-443}
KEYTOOL=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; echo "failed: $1" >&2; return 1; }; }

"$HERE/down.sh" "$DIR"
[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --silent)
rm -f "$DIR/truststore.p12" "$DIR/jvm.args"
quiet openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=backend.example \
  -addext "subjectAltName=DNS:backend.example,DNS:api.app.example,DNS:site.example" \
  -keyout "$DIR/key.pem" -out "$DIR/cert.pem"
quiet "$KEYTOOL" -importcert -noprompt -storetype PKCS12 -alias backend -storepass changeit \
  -file "$DIR/cert.pem" -keystore "$DIR/truststore.p12"
printf '127.0.0.1 backend.example api.app.example site.example localhost\n::1 localhost\n' >"$DIR/hosts"

TLS_CERT="$DIR/cert.pem" TLS_KEY="$DIR/key.pem" PORT="$PORT" nohup node "$HERE/server.js" >"$DIR/backend.log" 2>&1 &
PID=$!
echo "$PID" >"$DIR/backend.pid"
up() { curl -sf -o /dev/null --cacert "$DIR/cert.pem" --resolve "site.example:$PORT:127.0.0.1" "https://site.example:$PORT/"; }
for _ in $(seq 40); do
  up && break
  kill -0 "$PID" 2>/dev/null || break
  sleep 0.5
done
if ! kill -0 "$PID" 2>/dev/null || ! up; then
  echo "backend did not come up on port $PORT; log:" >&2
  cat "$DIR/backend.log" >&2
  "$HERE/down.sh" "$DIR"
  exit 1
fi
echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.p12" \
  "-Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12" >"$DIR/jvm.args"
echo "backend up on https://127.0.0.1:$PORT (pid $PID); JVM flags in $DIR/jvm.args"
