#!/usr/bin/env bash
# Starts the backend stand-in and launches the app under Robolectric, printing each screen.
# Options: -Duser=... -Dpassword=... (Moro Connect login), -Dport=... (backend port).
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dsurefire.useFile=false -DredirectTestOutputToFile=false "$@"
