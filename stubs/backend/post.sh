#!/usr/bin/env bash
# Stand-in for the app's chat backend and update server, used for local runs and tests.
# Usage: post.sh TOKEN JSON [DIR]  - posts a message by hand, DIR as given to up.sh (default /tmp/bk).
# Example: post.sh tok-bob '{"group_id":42,"content":"hi"}'
set -euo pipefail
[ $# -ge 2 ] || { echo "usage: $0 TOKEN JSON [DIR]" >&2; exit 2; }
curl -sS --cacert "${3:-/tmp/bk}/cert.pem" --resolve backend.example:443:127.0.0.1 \
  -H "Authorization: Bearer $1" -H 'Content-Type: application/json' -d "$2" \
  https://backend.example/api/v1/messages
echo
