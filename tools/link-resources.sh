#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, and links the app's resources with theirs through Debian's aapt: R classes go
# to target/generated-sources/r, the linked resources to target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$dir/res" ]; then
      # Android 10's aapt can't read three newer forms: rewrite them.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
         s#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?#<attr name="$2"#g' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
