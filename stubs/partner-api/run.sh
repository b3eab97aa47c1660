#!/bin/bash
# Starts the Partner API stand-in on its own: run.sh [port] [seed file]
# (defaults 8443 and stubs/partner-api/seed.json). Run from anywhere; it works in the project root.
# Builds the test classes (which include the stand-in) and makes the TLS certificate if missing.
set -e
cd "$(dirname "$0")/../.."
port="${1:-8443}"
seed="${2:-stubs/partner-api/seed.json}"
exec mvn -q -B test-compile exec:java -Dexec.classpathScope=test \
  -Dexec.mainClass=stubs.partnerapi.PartnerApiServer -Dexec.arguments="$port,$seed"
