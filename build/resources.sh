#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars-runtime, target/aars-test), puts their classes on the
# class path and links the app's resources with the AARs' into R classes and target/resources.ap_ (aapt v1).
# Android wants a dot in the application id: the manifest says sb.dag, and sb.R, sb.core.R come as extra packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # $1 aar, $2 classes dir
  local name; name=$(basename "$1" .aar)
  local dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    # Debian's aapt 10 reads these forms of newer resource files only when rewritten.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
res=(); pkgs=()
for a in "$T"/aars-runtime/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$T"/aars-test/*.aar; do
  [ -f "$T/aars-runtime/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
extra=$(printf '%s\n' sb sb.core "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
