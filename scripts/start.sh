#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: scripts/start.sh [Activity [key=value ...]]
# e.g. scripts/start.sh MainActivity   or   scripts/start.sh ConversationActivity CONTACT_ID=long:1
# Saves target/screen.png and prints the texts on screen.
set -euo pipefail
cd "$(dirname "$0")/.."
activity=${1:-}; shift || true
extras=$(IFS=,; echo "$*")
mvn -B -q test -Dtest=AppStarter -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dstart.activity=$activity" "-Dstart.extras=$extras" -DtrimStackTrace=false \
  | grep -v '^\[' || true
