#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars/{main,test} on the class paths, makes the R classes
# and the resources apk with Debian's aapt, and writes Robolectric's test_config.properties.
# Called by the pom in the initialize phase: bash build/android-resources.sh <project dir>
set -euo pipefail
base="$1"
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
# The classes are laid out anew each build: kapt leaves out Hilt's component when it finds the
# app's classes of an earlier build.
rm -rf "$t/aar-res" "$t/generated-sources" "$t/classes" "$t/test-classes" "$t/kapt-classes" "$t/kaptStubs"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

packages=()
res_args=()
unpack() { # aar, class dir
    local aar="$1" dest="$2" name tmp pkg
    name=$(basename "$aar" .aar)
    tmp="$t/aar-res/$name"
    mkdir -p "$tmp"
    unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$tmp/res" ]; then
        # aapt 10 knows API 29 at most and an older syntax for ids.
        find "$tmp/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        find "$tmp/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res_args+=(-S "$tmp/res")
    fi
}
for aar in "$t"/aars/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'rocks.langhaarschneider.subsonicster' | paste -sd:)
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

# core's ColorStateListInflaterCompat reads the attribute that aapt 10 could not compile.
core_r="$t/generated-sources/r/androidx/core/R.java"
sed -i 's/\(public static final int ColorStateListItem_lStar=\)\([^;]*\);/&\n        public static final int ColorStateListItem_android_lStar=\2;/' "$core_r"
find "$t/generated-sources/r" -name R.java > "$t/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$t/classes" @"$t/r-sources.txt"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=rocks.langhaarschneider.subsonicster
EOF
