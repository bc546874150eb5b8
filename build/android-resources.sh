#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no aapt step: this unpacks the AARs that
# maven-dependency-plugin copied to target/aars (and target/test-aars), puts their classes
# into target/classes (target/test-classes), and links the app's resources with theirs
# through Debian's aapt into target/generated-sources/r and target/resources.ap_.
set -euo pipefail
framework="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

unpack() { # aar, class folder
  local name out
  name=$(basename "$1" .aar); out="$t/aar/$name"
  [ -d "$out" ] && return 0
  mkdir -p "$out"; unzip -qo "$1" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$out/res" ]; then
    find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    if [[ $name == constraintlayout-* ]]; then
      sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$out"/res/values/values.xml
    fi
  fi
}

for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/test-classes"; done

res=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  out="$t/aar/$(basename "$aar" .aar)"
  [ -d "$out/res" ] && res+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -A "$base/src/main/assets" "${res[@]}" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=healthy.recipes.mealplans
PROPS
