#!/bin/bash
# Unpacks the AARs (classes onto the class path), compiles the app's and the AARs' resources with aapt into R classes and a resource APK,
# and tells Robolectric where they are. Args: AAR folder, target folder, framework-res.apk.
set -e
aars=$1 target=$2 framework=$3
res=(-S src/main/res)
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}; rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" && cd "$target/classes" && [ ! -f "$dir/classes.jar" ] || jar xf "$dir/classes.jar")
done
rm -rf "$target/classes/META-INF"
# this aapt knows no <id/> tag: the same resource as an item
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +
# nor android:lStar (API 31), which framework-res.apk lacks
grep -rlZ 'android:lStar' "$aars"/*/res | xargs -0 -r sed -i -E 's#<attr name="android:lStar"/>##g; s#android:lStar="[^"]*"##g'
packages=com.torroren.android.sdk
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  manifest_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$manifest_package" ] && packages+=":$manifest_package"
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/aapt" "$target/classes/com/android/tools"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$target/aapt" -F "$target/resources.ap_"
# one R a package (the app's, the capture screens' resources.R and each AAR's), all with the ids of this APK
for package in uc.unicredit.plugin resources ${packages//:/ }; do
  mkdir -p "$target/generated-sources/r/${package//.//}"
  sed "s/^package .*;/package $package;/" "$target/aapt/R.java" > "$target/generated-sources/r/${package//.//}/R.java"
done
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=uc.unicredit.plugin.example
PROPS
