#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs that Maven copied to target/aar,
# runs aapt over the app's and the AARs' resources to make R and resources.ap_, and writes BuildConfig.
# Arguments: target dir, generated-sources dir, IS_ZXM (true/false).
set -euo pipefail
target=$1 gen=$2 zxm=$3
base=$(cd "$(dirname "$0")" && pwd)
res=(-S "$base/src/main/res")
packages=()

unpack() { # aar, classes dir
    local dir="$target/aar/x/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do # test scope also lists the runtime AARs
    if [ ! -f "$target/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done

mkdir -p "$gen/com/fentalio/qt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$gen" -F "$target/resources.ap_"

cat > "$gen/com/fentalio/qt/BuildConfig.java" <<EOF
package com.fentalio.qt;

public final class BuildConfig {
  public static final boolean IS_ZXM = $zxm;
}
EOF
