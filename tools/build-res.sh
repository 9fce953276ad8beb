#!/usr/bin/env bash
# Build step (called by pom.xml): puts the unpacked AARs' and the relocated jars' classes on the class path,
# then has aapt make R.java for the app and every library package and pack the resources into an apk
# that Robolectric reads (test_config.properties).
set -euo pipefail
b=$1
cd "$(dirname "$0")/.."
mkdir -p "$b/classes" "$b/test-classes/com/android/tools" "$b/generated-sources/r"
res=()
pk=(com.valnoro.android.sdk com.solmetro.launcher com.solmetro.gd.resources com.solmetro.gd)
for a in "$b"/aar/*.aar; do
  d=${a%.aar}
  if [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$b/classes" || [ $? = 11 ]; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx 1.0 and material 1.0 hold the support and design libraries 28's resources under the same names:
  # their R classes come from those
  if [ -d "$d/res" ] && [[ $p != androidx.* && $p != com.google.android.material ]]; then res+=(-S "$d/res"); fi
  if [ -n "$p" ]; then pk+=("$p"); fi
done
for j in "$b"/relocated/*.jar; do unzip -qo "$j" -d "$b/classes" -x 'META-INF/*'; done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -J "$b/generated-sources/r" -F "$b/resources.ap_"
cat > "$b/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$b/resources.ap_
android_custom_package=com.valnoro.android
PROPS
