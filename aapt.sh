#!/usr/bin/env bash
# Run by Maven (generate-sources): compiles src/main/res with the AARs' res by Debian's aapt into
# R.java (the app's package and every AAR's) and the resource apk, puts the AARs' classes on the
# class path (target/classes) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for file in "$t"/aars/*.aar; do
    aar=${file%.aar}
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    if [ -f "$aar/classes.jar" ]; then (cd "$t/classes" && jar xf "$aar/classes.jar"); fi
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f --auto-add-overlay -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=connect.the.dots.gifs.drawing.puzzle.deepdrafts
PROPS
