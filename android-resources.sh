#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class path, makes R with
# aapt from the app's and the AARs' resources, and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
res=()
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-res/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
