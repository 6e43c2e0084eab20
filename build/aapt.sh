#!/usr/bin/env bash
# Unpacks each AAR in $1 under $2/aar-unpacked (and the test-only AARs of $3 under
# $2/test-aar-unpacked) and compiles the app's resources (first, so they win)
# with the AARs' resources through Debian's aapt: R classes into $2/generated-sources/r and the
# packaged resources into $2/resources.ap_, which Robolectric loads.
set -euo pipefail
aars=$1 target=$2 test_aars=$3
out=$target/aar-unpacked
rm -rf "$out" "$target/test-aar-unpacked" "$target/generated-sources/r"
mkdir -p "$out" "$target/test-aar-unpacked" "$target/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$aars"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$test_aars"/*.aar; do
    unzip -q -o "$aar" classes.jar -d "$target/test-aar-unpacked/$(basename "$aar" .aar)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
