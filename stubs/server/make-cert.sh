#!/usr/bin/env bash
# Makes the replacement server's certificate (keystore.p12) and the trust store the app's runs
# use (truststore.p12), with every host name in the hosts file beside it as a SAN.
# Run it again after adding a host to that file.
set -e
cd "$(dirname "$0")"
san=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' hosts)ip:127.0.0.1
rm -f keystore.p12 truststore.p12 server.cer
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=food-db.example" \
    -ext "SAN=$san" -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore keystore.p12 -storepass changeit -file server.cer
keytool -importcert -noprompt -alias server -file server.cer -keystore truststore.p12 -storetype PKCS12 -storepass changeit
rm server.cer
