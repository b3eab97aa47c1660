#!/usr/bin/env bash
# Start command of the kiosk on the device stand-in (KioskDevice): builds the app, then boots it in
# Robolectric and plays the script named (standard input when none). Screens go to screens/.
# Usage: stubs/device/run.sh [script]
set -euo pipefail
cd "$(dirname "$0")/../.."
script="${1:--}"
[ "$script" = "-" ] || script="$(cd "$(dirname "$script")" && pwd)/$(basename "$script")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -Djavax.net.ssl.trustStore=target/stub-tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    -Djdk.net.hosts.file=stubs/hosts \
    -cp "target/test-classes:target/classes:$(cat target/device.classpath)" stubs.device.KioskDevice "$script"
