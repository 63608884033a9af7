#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (main) and target/aar-test (tests),
# runs aapt once to make R for the app and every library package, and writes the file
# that tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res_args=()
pkgs=()
unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
}
for a in "$t"/aar/*.aar; do [ -f "$a" ] && unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mivorio.dev22397.app142262
PROPS
