#!/usr/bin/env bash
# 1. unpack target/aar-files/*.aar into target/aars/<group.artifact>/
# 2. compile Android resources with Debian's aapt (v1):
#  - R.java for the app package, the extra packages given as $3 and every AAR package;
#    res/ of the AARs that have resources is merged (-S ..., app res first = highest priority)
#  - a resource apk (resources.arsc + compiled xml + res files) for Robolectric
# usage: android-res.sh <project.basedir> <project.build.directory> <extra-packages (colon separated)>
set -euo pipefail
BASE=$1
OUT=$2
EXTRA=${3:-}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

JAR=${JAR:-jar}

# --- 1. unpack AARs (jar from the running JDK: no unzip needed, arch-neutral) ---
rm -rf "$OUT/aars"
mkdir -p "$OUT/aars"
shopt -s nullglob
for a in "$OUT"/aar-files/*.aar; do
  d="$OUT/aars/$(basename "$a" .aar)"
  mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$a")
done

# --- 2. aapt ---
GEN=$OUT/generated-sources/r
APK=$OUT/robolectric/resources.ap_
rm -rf "$GEN"
mkdir -p "$GEN" "$(dirname "$APK")"

res_args=()
[ -d "$BASE/src/main/res" ] && res_args=(-S "$BASE/src/main/res")
pkgs=()
[ -n "$EXTRA" ] && pkgs+=("$EXTRA")
for d in "$OUT"/aars/*/; do
  d=${d%/}
  # an R class for every library package (its classes.jar references <pkg>.R, which AARs don't ship)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || { echo "android-res.sh: no package in $d/AndroidManifest.xml" >&2; exit 1; }
  pkgs+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 compatibility fixes on our unpacked copy of the library res/ (AARs are built by aapt2):
  #  - framework-res.apk from Debian is API 29: drop refs to framework attrs added later (android:lStar, API 31)
  #  - aapt v1 does not know the <id name=".."/> shorthand: rewrite to <item type="id" name=".."/>
  find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e '/name="android:lStar"/d' \
    -e 's#<id ([^>]*)/>#<item type="id" \1/>#g'
  res_args+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$APK"
