#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AAR dependencies that dependency:copy-dependencies left
# in target/aars (classes onto target/aar-classes, which the pom puts on the class paths), links the
# app's resources with theirs through Debian's aapt into R.java and a resources apk, and writes the
# test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/aar-classes $t/generated-sources/r $t/res-fonts
mkdir -p $t/aar $t/aar-classes $t/generated-sources/r $t/res-fonts/font $t/test-classes/com/android/tools

# The fonts the code names are copies of a font that the machine has (Debian's fonts-dejavu-core).
for name in iran_sans_medium iran_sans_light; do
    cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $t/res-fonts/font/$name.ttf
done

res=(-S src/main/res -S $t/res-fonts)
packages=()
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $t/aar-classes; fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/aar-classes; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads an older form of a few things that newer AAR resources use.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<id name="([^"]*)"><\/id>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.gartemex.chat$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.gartemex.chat --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.gartemex.chat
PROPS
