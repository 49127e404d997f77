#!/usr/bin/env bash
# Stands in for the Android Gradle plugin's resource steps: unpacks every AAR that Maven copied to
# target/aars (classes onto target/classes, res/ for aapt), fixes the two constructs that Debian's
# aapt rejects, builds target/resources.ap_ with the library packages' R classes, and writes the
# test_config.properties that points Robolectric at the manifest and that apk.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
stamp=$target/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find "$target/aars" "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
rm -rf "$target/aar" "$target/r-src"
mkdir -p "$target/classes" "$target/r-src" "$target/aar"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.briredor.mobile' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" --extra-packages "$extra" -J "$target/r-src" -F "$target/resources.ap_.tmp"
# The app's own R is the committed src/main/java/com/briredor/mobile/R.java.
rm -f "$target/r-src/com/briredor/mobile/R.java"
find "$target/r-src" -name R.java > "$target/r-sources.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briredor.mobile
PROPS
mv "$target/resources.ap_.tmp" "$target/resources.ap_"
