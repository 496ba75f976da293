#!/bin/bash
# Unpacks the AAR dependencies (classes on the class path, res/ to aapt), compiles the app's
# resources with Debian's aapt into R sources and a resource package, and writes the
# test_config.properties through which Robolectric finds them.
# Usage: scripts/resources.sh <target dir>   (run by Maven in generate-sources)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
[[ -f $framework ]] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
for scope in main test; do
  out=$target/classes; [[ $scope == test ]] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [[ -f $aar ]] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [[ ! -d $dir ]]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    [[ $scope == main ]] || continue
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg ]] && packages+=("$pkg")
  done
done
# The SDK's MRAID code reads its own R.
packages+=(com.belbelix.sdk.mraid it.neokree.materialtabs com.yuyakaido.android.cardstackview hyogeun.github.com.colorratingbarlib)
extra=$(IFS=:; echo "${packages[*]}")
# stand-ins of outside libraries may bring resources of their own
[[ -d $base/stubs/res ]] && res_args+=(-S "$base/stubs/res")
asset_args=(); [[ -d $base/src/main/assets ]] && asset_args=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
# The committed Manifest class stays the only one of its name.
rm -f "$target/generated-sources/r/com/selvidex/belgium/Manifest.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.selvidex.belgium
PROPS
