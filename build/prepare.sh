#!/usr/bin/env bash
# Run by Maven (generate-sources): lays out target/src, the sources less build/left-out.txt and R.java; puts the AARs'
# classes on the class path (target/classes, test-only ones in target/test-classes); makes R.java with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. The sources that are in the build, as symbolic links.
rm -rf "$T/src" && mkdir -p "$T/src"
(cd src/main/java && find . -type f | sed 's|^\./||') | awk 'NR == FNR { if ($0 !~ /^(#|$)/) out[++n] = $0; next }
  { for (i = 1; i <= n; i++) if ($0 == out[i] || (out[i] ~ /\/$/ && index($0, out[i]) == 1)) next; print }' \
  build/left-out.txt - | while read -r f; do
  mkdir -p "$T/src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/src/$f"
done
mkdir -p "$T/src/stubs/billing" && ln -s "$PWD"/stubs/billing/*.kt "$T/src/stubs/billing/" # the Play Billing stand-in, which the app calls
mkdir -p "$T/src/stubs/programguide" && ln -s "$PWD"/stubs/programguide/*.kt "$T/src/stubs/programguide/" # the program-guide library stand-in

# 2. The AARs: classes.jar (and libs/*.jar) unpacked, res/ patched for Debian's aapt (v1).
unpack() { # $1 = folder of .aar files, $2 = where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g; s|android:lStar|android_lStar|g'
        { grep -rl '<attr format="[^"]*" name="android:' "$dir/res" || true; } | xargs -r sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g'
      fi
    fi
    mkdir -p "$2"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    echo "$dir"
  done
}
rm -rf "$T/classes" "$T/test-classes"   # no class of a file now left out may linger
mkdir -p "$T/aars/main" "$T/aars/test"
main_aars=$(unpack "$T/aars/main" "$T/classes")
for aar in "$T"/aars/test/*.aar; do if [ -e "$T/aars/main/$(basename "$aar")" ]; then rm "$aar"; fi; done
unpack "$T/aars/test" "$T/test-classes" >/dev/null

# 3. R.java for the app (prirelor.quasi.tv) and for each library that has resources.
res=(-S src/main/res)
packages=()
for dir in $main_aars; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$T/aapt" src/main/res
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/src" ${extra:+--extra-packages "$extra"} -F "$T/aapt/resources.ap_"

# 4. Robolectric reads the resources aapt made.
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=prirelor.quasi.tv\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/aapt/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
