#!/usr/bin/env bash
# Unpacks the .aar libraries (classes into the build's classes folder, res/ for aapt) and packages the
# app's manifest, res/ and assets/ with them: R for the app and each library package but androidx.core,
# whose R is committed, and the resources Robolectric loads.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"; fi
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$top/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.selvitia.camera
PROPS
