#!/usr/bin/env bash
# Stand-in for the outside weather feeds and geocoders: runs CMD... while stubs/server/StandInServer.java
# answers for them on 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS), then stops that server.
# Point a JVM at it with -Djdk.net.hosts.file=stubs/server/hosts
# -Djavax.net.ssl.trustStore=target/standins-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit.
# Usage: stubs/standins.sh CMD [ARGS...]   (exits with CMD's status; server log in target/standins.log)
# STANDINS_HTTP_PORT / STANDINS_HTTPS_PORT move the server off 80 / 443 (only for trying it out).
set -u
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TARGET="$ROOT/target"
KEYSTORE="$TARGET/standins.p12"
TRUSTSTORE="$TARGET/standins-trust.p12"
CERT="$TARGET/standins.pem"
PASS=changeit
HTTP_PORT=${STANDINS_HTTP_PORT:-80}
HTTPS_PORT=${STANDINS_HTTPS_PORT:-443}
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"

if [ $# -eq 0 ]; then
    echo "usage: $0 CMD [ARGS...]" >&2
    exit 2
fi
mkdir -p "$TARGET"

# Runs keytool quietly, showing its output only when it fails.
quiet_keytool() {
    local out
    out=$("$KEYTOOL" "$@" 2>&1) || { echo "standins: keytool failed: $out" >&2; exit 1; }
}

# The server's key pair and a truststore holding its certificate, made when missing (target/ is not
# committed). A lock and temporary files keep runs that start together from mixing two keys.
exec 9>"$TARGET/standins.lock"
flock 9
if [ ! -f "$KEYSTORE" ]; then
    rm -f "$KEYSTORE.tmp"
    quiet_keytool -genkeypair -alias standins -keyalg RSA -keysize 2048 -validity 36500 \
        -dname "CN=maps.googleapis.com, O=Stand-in server" \
        -ext "SAN=dns:maps.googleapis.com,dns:geocoder.example,dns:forecast.weatherfeed.example,dns:htc2.accu-weather.com" \
        -storetype PKCS12 -keystore "$KEYSTORE.tmp" -storepass "$PASS" -keypass "$PASS"
    mv "$KEYSTORE.tmp" "$KEYSTORE"
fi
if [ ! -f "$CERT" ] || [ ! -f "$TRUSTSTORE" ] || [ "$CERT" -ot "$KEYSTORE" ] || [ "$TRUSTSTORE" -ot "$KEYSTORE" ]; then
    rm -f "$CERT.tmp" "$TRUSTSTORE.tmp"
    quiet_keytool -exportcert -rfc -alias standins -keystore "$KEYSTORE" -storepass "$PASS" -file "$CERT.tmp"
    quiet_keytool -importcert -noprompt -alias standins -file "$CERT.tmp" \
        -storetype PKCS12 -keystore "$TRUSTSTORE.tmp" -storepass "$PASS"
    mv "$CERT.tmp" "$CERT"
    mv "$TRUSTSTORE.tmp" "$TRUSTSTORE"
fi
flock -u 9
exec 9>&-

port_open() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}
for port in "$HTTP_PORT" "$HTTPS_PORT"; do
    if port_open "$port"; then
        echo "standins: port $port on 127.0.0.1 is already in use" >&2
        exit 1
    fi
done

"$JAVA" -Dstandins.http="$HTTP_PORT" -Dstandins.https="$HTTPS_PORT" "$ROOT/stubs/server/StandInServer.java" "$KEYSTORE" "$PASS" "$ROOT/stubs/server/cities.tsv" \
    >"$TARGET/standins.log" 2>&1 &
SERVER_PID=$!
stop_server() {
    kill "$SERVER_PID" 2>/dev/null
    wait "$SERVER_PID" 2>/dev/null
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

# Wait (at most 30 s) until the server answers on both ports.
for _ in $(seq 1 60); do
    if ! kill -0 "$SERVER_PID" 2>/dev/null; then
        echo "standins: the server did not start:" >&2
        cat "$TARGET/standins.log" >&2
        exit 1
    fi
    if port_open "$HTTP_PORT" && port_open "$HTTPS_PORT"; then
        break
    fi
    sleep 0.5
done
if ! port_open "$HTTP_PORT" || ! port_open "$HTTPS_PORT"; then
    echo "standins: the server did not answer within 30 s" >&2
    exit 1
fi

"$@"
exit $?
