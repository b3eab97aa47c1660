#!/usr/bin/env bash
# Start command of the kiosk on the device stand-in (KioskDevice): builds the app, then boots it in
# Robolectric (through surefire, which gives it the pom's trust store and hosts file) and plays the
# script named, or standard input when none is named. Screens are saved under screens/.
# Usage: stubs/device/run.sh [script]
set -euo pipefail
cd "$(dirname "$0")/../.."
if [ $# -gt 0 ]; then
    script="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
else
    script="$(mktemp)"
    cat > "$script"
fi
exec mvn -q -B test -Dtest=KioskDevice -Dsurefire.failIfNoSpecifiedTests=false -Ddevice.script="$script"
