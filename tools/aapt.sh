#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes to target/aar-classes) and builds R and the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aars $t/aar-classes $t/generated-sources/r
mkdir -p $t/aars $t/aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for f in $t/aar/*.aar; do
    d=$t/aars/$(basename "$f" .aar)
    if [ "$f" = $t/aar/support-fragment.aar ]; then unzip -q -o -p "$f" classes.jar > $t/support-fragment.jar; continue; fi
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/aar-classes; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
done
rm -rf $t/aar-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.norvara.user\n' \
    "$PWD/$t/resources.apk" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
