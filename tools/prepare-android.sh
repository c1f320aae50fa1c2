#!/usr/bin/env bash
# Unpacks the androidx aars copied by maven-dependency-plugin and makes R with Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/androidx
mkdir -p "$target/classes" "$target/generated-sources/r"
tmp=$(mktemp -d)
(cd "$tmp" && mkdir ktx monitor && cd ktx && jar xf "$aars/core-ktx.aar" classes.jar && jar xf classes.jar)
cp -r "$tmp/ktx/androidx" "$tmp/ktx/META-INF" "$target/classes/"
(cd "$tmp/monitor" && jar xf "$aars/monitor.aar" classes.jar && cp classes.jar "$aars/monitor-classes.jar")
rm -rf "$tmp"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
