#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go to
# target/classes (main) or target/test-classes (test only), their res/ to aapt, which makes R for the app
# and for each AAR's package, and the resource apk that Robolectric reads.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
t=target
res=(-S src/main/res)
packages=()
unpack() { # $1: scope dir, $2: classes dir
  mkdir -p "$2"
  for aar in "$t/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$1" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
    dir="$t/aar/unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    if [ -f "$dir/classes.jar" ]; then
      (cd "$2" && jar xf "$OLDPWD/$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack main "$t/classes"
unpack test "$t/test-classes"
mkdir -p "$t/generated-sources/aapt"
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  "${extra[@]}" -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
