#!/bin/bash
# Unpack AARs (copied by maven-dependency-plugin to target/aars), merge classes, run aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
S=(); P=()
# androidx/other AARs first, old support library (com.android.support / android.arch) last
AARS=$(ls "$T"/aars/*.aar | grep -v -e 'com.android.support\.' -e 'android.arch\.'; ls "$T"/aars/*.aar | grep -e 'com.android.support\.' -e 'android.arch\.' || true)
for aar in $AARS; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); P+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${P[*]}")
python3 dedupe-attrs.py src/main/res $(printf '%s\n' "${S[@]}" | grep -v '^-S$')
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$EXTRA" -I "$FW" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.gotech.gotubemanager
EOP
