#!/usr/bin/env bash
# Run by Maven at generate-sources: makes the support-library AARs AndroidX, makes the
# android-extensions compiler plugin load in kotlin-maven-plugin, unpacks every AAR's classes into
# target/classes, makes R and the resource file with Debian's aapt, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

[ -f $T/kext/android-extensions.jar ] ||
    java scripts/UnshadeExtensions.java $T/kext/kotlin-android-extensions-*.jar $T/kext/android-extensions.jar
[ -f $T/aars/core-0.9.6.0.aar ] ||
    java -cp "$(ls $T/jetifier/*.jar | tr '\n' :)" scripts/Jetify.java $T/prejetify $T/aars

rm -rf $T/aar $T/assets
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() packages=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A $T/assets \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.dranezo.ltcplay
PROPS
