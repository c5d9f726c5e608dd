#!/usr/bin/env bash
# Links the app's and the libraries' resources with aapt2, as shared/GUIDE.md "Build facts" says,
# makes the R classes (compiled into target/r-classes.jar when the symbols change) and writes
# Robolectric's test_config.properties.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
out=target/aapt; aar=target/aar
rm -rf target/generated-sources/r
mkdir -p "$out/lib" "$out/flat" target/generated-sources/r target/robolectric/com/android/tools
packages=(); overlays=()
for dir in "$aar"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  overlays+=(-R "$out/flat/$name.zip")
  [ -f "$out/flat/$name.zip" ] && continue   # compiled by an earlier build
  res=$out/lib/$name; rm -rf "$res"; cp -r "$dir/res" "$res"
  # aapt2 of API 29 knows neither values folders from -v30 on nor android:lStar nor <macro>.
  find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  python3 build/fix_res.py "$res"
  aapt2 compile --dir "$res" -o "$out/flat/$name.zip"
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.torbevex | paste -sd:)
aapt2 link -I "$framework" --auto-add-overlay --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$out/flat/app.zip" --extra-packages "$extra" \
  --java target/generated-sources/r --output-text-symbols "$out/R.txt" -o "$out/resources.apk"
python3 build/fix_res.py --r-classes target/generated-sources/r
symbols=$(sha1sum "$out/R.txt" | cut -d' ' -f1)
if [ ! -f target/r-classes.jar ] || [ "$(cat "$out/R.sha1" 2>/dev/null)" != "$symbols" ]; then
  rm -rf "$out/r-classes"; find target/generated-sources/r -name R.java > "$out/r-sources"
  javac -J-Xmx3g -nowarn -d "$out/r-classes" @"$out/r-sources"
  (cd "$out/r-classes" && jar cf ../../r-classes.jar .)
  echo "$symbols" > "$out/R.sha1"
fi
cat > target/robolectric/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torbevex
PROPS
