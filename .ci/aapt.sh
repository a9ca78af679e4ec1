#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, test AARs into
# target/test-classes), then links the resources with aapt: R into target/generated-sources/r,
# the resource APK (with the tests' assets) into target/resources.ap_, and Robolectric's test_config.properties.
set -e
fw="$1"; t=target; base=$(pwd)
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=(); pkgs=()
for f in $t/aars/all/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out=$t/test-classes; [ -f "$t/aars/main/$n.aar" ] && out=$t/classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ "$out" = $t/classes ]; then
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
# the tests' assets (a clip for PlayerAudio) join the resource APK, which only Robolectric reads
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -A src/test/assets -I "$fw" ${extra:+--extra-packages $extra} -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.norvarix.tigerselfpos
P
