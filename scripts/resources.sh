#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars (their classes into <target>/classes), compiles their
# resources and the app's with aapt2, and links them against Debian's framework-res.apk into
# <target>/resources.ap_ with the R classes of the app and of every library in <target>/generated-sources/r.
set -euo pipefail
target=$1 framework=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/res"
packages=() overlays=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$target/classes" || [ $? = 11 ]; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir.zip"
    overlays+=(-R "$dir.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$target/res/app.zip"
aapt2 compile --dir src/main/res -o "$target/res/app.zip"
# The assets, with Debian's Roboto (fonts-roboto) as the fonts the screens load; reading-room.ttf is a Roboto copy.
roboto=/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF
rm -rf "$target/assets" && mkdir -p "$target/assets/onboarding"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
cp "$roboto/Roboto-Regular.ttf" "$roboto/Roboto-Light.ttf" "$target/assets/"
cp "$roboto/Roboto-Regular.ttf" "$target/assets/reading-room.ttf"
cp "$roboto/Roboto-Regular.ttf" "$target/assets/onboarding/"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --java "$target/generated-sources/r" --extra-packages "$extra" \
  "${overlays[@]}" -R "$target/res/app.zip" -A "$target/assets"
