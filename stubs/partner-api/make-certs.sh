#!/bin/bash
# Part of the Partner API stand-in: makes its self-signed TLS certificate for localhost
# (SAN dns:localhost) with keytool, once. Usage: make-certs.sh <output dir>
# Writes <dir>/keystore.jks (the server's key) and <dir>/truststore.jks (the certificate, for
# javax.net.ssl.trustStore), both with password changeit. Nothing here is committed.
set -e
dir="${1:-target/stub-tls}"
[ -f "$dir/keystore.jks" ] && [ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.jks" "$dir/truststore.jks" "$dir/localhost.cer"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost" \
  -keystore "$dir/keystore.jks" -storetype JKS -storepass changeit -keypass changeit -noprompt
keytool -exportcert -rfc -alias localhost -keystore "$dir/keystore.jks" -storepass changeit -file "$dir/localhost.cer"
keytool -importcert -alias localhost -file "$dir/localhost.cer" \
  -keystore "$dir/truststore.jks" -storetype JKS -storepass changeit -noprompt
