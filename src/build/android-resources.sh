#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources. Turns the AARs that
# maven-dependency-plugin copied to target/aar/{compile,test}/ into:
#   target/aars/<scope>/<aar>/...        (exploded AARs)
#   target/classes/                      (classes.jar of compile-scope AARs)
#   target/test-classes/                 (classes.jar of test-scope AARs, e.g. androidx.test:monitor)
#   target/generated-sources/r/          (R.java for the app and every AAR package)
#   target/app-res.apk                   (binary resources + manifest for Robolectric)
# Needs Debian's aapt and android-framework-res.
set -euo pipefail
BASEDIR=$1; BUILD=$2; JDK=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt/framework-res.apk missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# unzip is much faster than one JVM per archive; jar (JDK) is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && "$JDK/bin/jar" xf "$1"); }; fi

rm -rf "$BUILD/aars" "$BUILD/generated-sources/r"
mkdir -p "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r"
RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for scope in compile test; do
  [ -d "$BUILD/aar/$scope" ] || continue
  [ "$scope" = compile ] && CLASSES="$BUILD/classes" || CLASSES="$BUILD/test-classes"
  for aar in "$BUILD/aar/$scope"/*.aar; do
    d="$BUILD/aars/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"
    x "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && x "$j" "$CLASSES"
    done
    if [ "$scope" = compile ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      fi
    fi
  done
done
rm -rf "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$BUILD/generated-sources/r" \
  -F "$BUILD/app-res.apk"
