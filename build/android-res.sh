#!/usr/bin/env bash
# Android build step for Maven (exec-maven-plugin runs it in generate-sources):
#   1. unpacks each AAR that maven-dependency-plugin copied to target/aars (compile scope)
#      and target/aars-test (test-only scope) into target/aar/<groupId.artifactId>/;
#   2. puts every AAR's classes.jar and libs/*.jar on the class path by unzipping them into
#      target/classes (compile AARs) or target/test-classes (test-only AARs);
#   2b. compiles the native stand-ins (stubs/native) into target/native;
#   3. runs aapt: R.java (final ids) for the app package and for every library package that
#      has an R.txt (--extra-packages), and the resource package target/resources.ap_ that
#      Robolectric loads (test_config.properties: android_resource_apk).
# Usage: android-res.sh <basedir> <build dir>
# Needs: a C compiler (cc), aapt and /usr/share/android-framework-res/framework-res.apk (Debian packages
#        aapt, android-framework-res), unzip.
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: no $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

# -- 1 + 2: unpack the AARs, their jars onto the class path ------------------------------
unpack() { # <folder of *.aar> <classes folder>
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$OUT/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit code 11: nothing but META-INF/ in the jar (support-v4 is an empty umbrella)
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
    done
  done
}
unpack "$OUT/aars" "$OUT/classes"
unpack "$OUT/aars-test" "$OUT/test-classes"

# -- native stand-ins: the libraries util/Logger loads, built empty for this machine --------
mkdir -p "$OUT/native"
for lib in c++_shared marsxlog; do
  [ "$OUT/native/lib$lib.so" -nt "$BASE/stubs/native/empty.c" ] || cc -shared -fPIC -o "$OUT/native/lib$lib.so" "$BASE/stubs/native/empty.c"
done

# -- 3: aapt ----------------------------------------------------------------------------------
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(manifest_package "$MANIFEST")
res_args=(-S "$RES")   # first -S wins: the app's res/ overrides any library's
pkgs=()
for aar in "$OUT"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$OUT/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  # a library with a non-empty R.txt reads its own <package>.R at run time
  if [ -s "$dir/R.txt" ]; then
    p=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
done
extra_args=()
[ ${#pkgs[@]} -gt 0 ] && mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u) \
  && extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

# skip aapt when no input is newer than the last resource package
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "$MANIFEST" "$RES" "$OUT/aars" "${asset_args[@]:1}" "$0" -newer "$APK" -print -quit)" ]; then
  echo "android-res.sh: resources up to date"; exit 0
fi
rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
cmd=("$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}"
     -I "$FRAMEWORK_RES" -J "$GEN" "${extra_args[@]}" -F "$APK")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
echo "android-res.sh: aapt: R for $app_pkg and ${#pkgs[@]} library packages, $((${#res_args[@]} / 2)) res folders -> $APK"
"${cmd[@]}" || { echo "android-res.sh: aapt failed: $(cat "$OUT/aapt-command.txt")" >&2; exit 1; }
