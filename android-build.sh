#!/usr/bin/env bash
# Android resource/library step for a plain Maven build. Run by exec-maven-plugin in the
# generate-sources phase, after maven-dependency-plugin has copied every AAR to target/aar;
# cwd = project basedir. Argument: the app's package (the R class Robolectric should use).
#  1. unpacks each AAR to target/aar-unpacked/<name>/;
#  2. extracts its classes.jar (and libs/*.jar) into target/classes, so javac and surefire
#     see the library classes with no further class path configuration;
#  3. runs aapt over src/main/res + every AAR's res: R.java for the app package and for each
#     library package that has resources, plus a binary resources apk (with assets);
#  4. writes com/android/tools/test_config.properties for Robolectric into target/test-classes;
#  5. builds the stand-in native libraries (stubs/native) into target/native.
set -euo pipefail
APP_PACKAGE="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T="$PWD/target"

# copy-dependencies refills target/aar on every build; emptying it afterwards keeps old versions out.
trap 'rm -rf "$T/aar"' EXIT
# target/classes is wiped so no class of an older library version survives (the compile
# phase runs after this one and rebuilds the app's own classes).
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes"
mkdir -p "$T/native" "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library whose R.txt is not empty has resources, and its classes use its own R class
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | { grep -vx -e "$APP_PACKAGE" -e '' || true; } | paste -sd: -)

args=(-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}")
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
if [ -n "$extra" ]; then args+=(--extra-packages "$extra"); fi

aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" "${args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS

for lib in JNIEncrypt androidbridge; do
  gcc -shared -fPIC -o "$T/native/lib$lib.so" stubs/native/empty.c
done
