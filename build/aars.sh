#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aar: their jars into target/classes (test-only
# ones into target/test-classes), then runs aapt once over the app's and the libraries' resources
# to make the R classes and target/resources.ap_, the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd) res=() pkgs=()
for aar in target/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar)
  [ "$scope" = test ] && [ -e "target/aar/main/$name.aar" ] && continue
  dir=target/aar/unpacked/$name out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  rm -rf "$dir" && mkdir -p "$dir" "$out"
  (cd "$dir" && jar xf "$root/$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$root/$j")
  done
  if [ "$scope" = main ] && [ -d "$dir/res" ]; then
    # aapt 1 does not know the <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
