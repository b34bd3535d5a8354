#!/usr/bin/env bash
# Android build step for Maven (exec-maven-plugin runs it in phase generate-sources):
#  1. unzips every AAR that maven-dependency-plugin:build-classpath listed (main and test-only ones apart),
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
#     so javac, kotlinc and surefire all see them with no class-path tricks,
#  3. rewrites what Debian's aapt (v1, API 29 framework) rejects in the AARs' res/ (scripts/aapt1-compat.pl),
#  4. runs aapt once over src/main/res + every AAR's res/ -> the app's R.java, R.txt and a resources apk
#     (manifest + resources.arsc + res/ + assets/) that Robolectric loads in binary resources mode,
#  5. writes an R.java for every AAR package with the app's ids (from each AAR's R.txt; or, with
#     LIBRARY_R=extra-packages, aapt's own --extra-packages, which copies the whole R into every package),
#  6. writes com/android/tools/test_config.properties for Robolectric,
#  7. writes BuildConfig.java (the flags the pom passes as BUILDCONFIG_*),
#  8. stages the sources that compile (src/main/java and stubs/, less the pom's EXCLUDES) into
#     target/staged-src, the one source root of kotlinc and javac.
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=${APP_PACKAGE:-hk.com.quavonex.netzhome}
LIBRARY_R=${LIBRARY_R:-symbols}            # symbols | extra-packages

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
APK=$OUT/resources.apk
CONFIG_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools

# 8. stage the sources: a symlink for each file of src/main/java and stubs/ that no EXCLUDES pattern matches
STAGED=$TARGET/staged-src
rm -rf "$STAGED"; mkdir -p "$STAGED"
read -r -a patterns <<< "$(echo "${EXCLUDES:-}" | tr '\n' ' ')"
staged=0; left=0
for root in "$BASEDIR/src/main/java" "$BASEDIR/stubs"; do
  [ -d "$root" ] || continue
  while IFS= read -r -d '' f; do
    rel=${f#"$root"/}; skip=
    for pat in "${patterns[@]}"; do
      # shellcheck disable=SC2053
      if [[ $rel == $pat ]]; then skip=1; break; fi
    done
    if [ -n "$skip" ]; then left=$((left + 1)); continue; fi
    mkdir -p "$STAGED/$(dirname "$rel")"; ln -s "$f" "$STAGED/$rel"; staged=$((staged + 1))
  done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \) -print0)
done
echo "[android] sources: $staged staged, $left left out by the pom's exclusion list"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }

# unzip_aars LIST_FILE OUT_DIR CLASSES_DIR: unpack the AARs named in LIST_FILE (':'-separated, in class-path
# order) into OUT_DIR/NNN-name/, their classes into CLASSES_DIR, and list the AAR dirs in OUT_DIR.list
unzip_aars() {
  local list=$1 out=$2 classes=$3 i=0 aar dir jar
  rm -rf "$out"; mkdir -p "$out" "$classes"; : > "$out.list"
  [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    i=$((i + 1))
    dir=$out/$(printf '%03d' "$i")-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    echo "$dir" >> "$out.list"
  done
  rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
}

unzip_aars "$TARGET/aar/main.classpath" "$TARGET/aar/main" "$TARGET/classes"
unzip_aars "$TARGET/aar/test.classpath" "$TARGET/aar/test" "$TARGET/test-classes"
mapfile -t AARS < "$TARGET/aar/main.list"
echo "[android] AARs: ${#AARS[@]} main, $(wc -l < "$TARGET/aar/test.list") test-only; their classes unpacked into target/classes, target/test-classes"

# aapt v1 + API 29 framework reject some of what AndroidX/material res/ hold (made for aapt2, newer SDKs):
# rewrite the unpacked copies (rules and the libraries that needed them: scripts/aapt1-compat.pl)
for dir in "${AARS[@]}"; do
  if [ -d "$dir/res" ]; then perl "$BASEDIR/scripts/aapt1-compat.pl" "$dir/res"; fi
done

# aapt: the app's res first (the first -S wins over later ones), then each AAR's res in class-path order
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK" --output-text-symbols "$OUT")
# RuleTimerActivity.kt reads the ids through the R of another application package: aapt copies the app's R there
if [ -n "${APP_EXTRA_PACKAGES:-}" ]; then args+=(--extra-packages "$APP_EXTRA_PACKAGES"); fi
if [ -d "$RES" ]; then args+=(-S "$RES"); fi
if [ -d "$ASSETS" ]; then args+=(-A "$ASSETS"); fi
libs=()                                     # PACKAGE=R.txt of every AAR whose R class has symbols
for dir in "${AARS[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then args+=(-A "$dir/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -s "$dir/R.txt" ]; then libs+=("$pkg=$dir/R.txt"); fi
done
if [ "$LIBRARY_R" = extra-packages ] && [ ${#libs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${libs[@]%%=*}" | sort -u | paste -sd: -)")
fi

rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
printf '%q ' "$AAPT" "${args[@]}" > "$OUT/aapt-command.txt"
"$AAPT" "${args[@]}"
if [ "$LIBRARY_R" != extra-packages ]; then
  perl "$BASEDIR/scripts/gen-library-r.pl" "$OUT/R.txt" "$GEN" "${libs[@]}"
fi
# 7. BuildConfig: the flags the pom passes (BUILDCONFIG_NAME=value becomes a boolean NAME, APP_ID a String)
BC=$GEN/${APP_PACKAGE//.//}/BuildConfig.java
{
  echo "/* Generated by scripts/android-resources.sh from the pom's buildconfig properties. Do not edit. */"
  echo "package $APP_PACKAGE;"
  echo
  echo "public final class BuildConfig {"
  echo "  public static final String APPLICATION_ID = \"$APP_PACKAGE\";"
  echo "  public static final String APP_ID = \"${APP_ID:?}\";"
  for v in $(compgen -e | grep '^BUILDCONFIG_' || true); do
    echo "  public static final boolean ${v#BUILDCONFIG_} = ${!v};"
  done
  echo "}"
} > "$BC"

echo "[android] aapt: $(find "$GEN" -name R.java | wc -l) R.java files ($(du -sk "$GEN" | cut -f1) KiB), resources apk $(du -k "$APK" | cut -f1) KiB"

# Robolectric (binary resources mode) reads this file from the test class path; it needs only
# android_resource_apk (it parses the binary manifest inside it); the other keys are what AGP also writes.
mkdir -p "$CONFIG_DIR"
cat > "$CONFIG_DIR/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$ASSETS
android_custom_package=$APP_PACKAGE
PROPS
