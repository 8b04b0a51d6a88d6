#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and links every resource into R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/test-config"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes" || [ $? = 11 ]  # 11: the jar holds only META-INF
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-test/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  mkdir -p "$T/aar-test/classes"
  unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/aar-test/classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
here=$(pwd)
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$here/$T/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=com.apps.playmusaic
PROPS
