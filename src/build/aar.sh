#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and makes
# R and target/resources.ap_ with Debian's aapt. Usage: bash src/build/aar.sh <project dir>
set -e
base="$1"
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
unpack() {  # <aar> <classes dir>: unzips the AAR to $d, then its jars into the classes dir
    d="$t/aar/unpacked/$(basename "$1" .aar)"
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
}
for a in "$t"/aar/main/*.aar; do
    unpack "$a" "$t/classes"
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in "$t"/aar/test/*.aar; do
    if [ ! -f "$t/aar/main/$(basename "$a")" ]; then unpack "$a" "$t/test-classes"; fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.telnedex.routine
END
