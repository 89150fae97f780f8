#!/usr/bin/env bash
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PACKAGE=$3; FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
CLASSES=$TARGET/classes; TEST_CLASSES=$TARGET/test-classes; GEN=$TARGET/generated-sources/r; APK=$TARGET/resources.ap_; X=$TARGET/aar-x
rm -rf "$X" "$GEN"; mkdir -p "$X/main" "$X/test" "$X/app" "$X/ids/res/values" "$CLASSES" "$TEST_CLASSES/com/android/tools" "$GEN"
extract() { local d="$X/$2/$(basename "$1" .aar)"; mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$3"; done ; return 0; }
shopt -s nullglob
for a in "$TARGET"/aar/compile/*.aar "$TARGET"/aar/runtime/*.aar; do extract "$a" main "$CLASSES"; done
for a in "$TARGET"/aar/test/*.aar; do extract "$a" test "$TEST_CLASSES"; done
rm -f "$CLASSES"/META-INF/MANIFEST.MF "$TEST_CLASSES"/META-INF/MANIFEST.MF
# Robolectric reads target/AndroidManifest.xml, aapt a fixed copy
sed "s/\${applicationId}/$APP_PACKAGE/g" "$BASEDIR/src/main/AndroidManifest.xml" > "$TARGET/AndroidManifest.xml"
cp "$TARGET/AndroidManifest.xml" "$X/app/"; cp -r "$BASEDIR/src/main/res" "$X/app/res"
RES=(); PKGS=(); ASSETS=()
for d in "$X"/main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
perl "$BASEDIR/build/fix-res.pl" "$FRAMEWORK_RES" "$X/ids/res/values/ids.xml" "$X/app" "$X"/main/*/res
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets" "${ASSETS[@]}")
EXTRA=$(IFS=:; echo "${PKGS[*]}")   # -S: the first one given wins, so the app goes first
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$X/app/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S "$X/app/res" "${RES[@]}" -S "$X/ids/res" "${ASSETS[@]}" --extra-packages "$EXTRA" -J "$GEN" -F "$APK"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$TARGET/AndroidManifest.xml" "$APK" \
  "$APP_PACKAGE" > "$TEST_CLASSES/com/android/tools/test_config.properties"
