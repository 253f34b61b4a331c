#!/usr/bin/env bash
# Called by Maven in generate-sources: explodes the AARs that the dependency plugin copied into
# target/aar, unzips their classes onto the class paths (androidx last, so its copies win) and runs
# Debian's aapt for R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/exploded

explode() { # $1: folder of AARs, $2: classes folder
    for aar in $(ls "$1"/*.aar | grep -v /androidx) $(ls "$1"/*.aar | grep /androidx); do
        dir=$T/exploded/$(basename "$aar" .aar)
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
explode $T/aar/main $T/classes
explode $T/aar/test $T/test-classes

res=(-S src/main/res)
pkgs=()
for dir in $T/exploded/*/; do
    name=$(basename "$dir")
    [ -d "$dir/res" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -d "$dir/res/values" ] && pkgs+=("$pkg")
    case "$name" in com.android.support.support-compat-28*|com.android.support.support-media-compat-28*) continue ;; esac
    res+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=raltalix.videobar.play
EOF
