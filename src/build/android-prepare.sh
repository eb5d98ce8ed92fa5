#!/usr/bin/env bash
# Android build steps Maven can't do by itself (run by maven-antrun-plugin in generate-sources):
#  1. explode every .aar copied by maven-dependency-plugin (target/aars/{main,test}/*.aar)
#  2. extract each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. aapt (v1, Debian) -> R.java for the app and every library package with resources,
#     and a binary resource APK target/android/resources.ap_
#  4. com/android/tools/test_config.properties for Robolectric's binary resources mode
# Usage: android-prepare.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$(cd "$1" && pwd)
TARGET=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=${APP_PACKAGE:-com.openvision.come}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
OUT="$TARGET/android"
GEN="$TARGET/generated-sources/r"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

explode() { # $1 = dir with *.aar, $2 = classes output dir
  local aar d
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode "$TARGET/aars/main" "$TARGET/classes"
explode "$TARGET/aars/test" "$TARGET/test-classes"

rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT"
# aapt v1 doesn't know aapt2's <id name="x"/> shorthand
find "$TARGET/aars/main" -path '*/res/values*/*.xml' -exec grep -l '<id ' {} + 2>/dev/null \
  | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# android:lStar (API 31) is not in Debian's API 29 framework-res.apk: drop it from androidx.core's
# ColorStateListItem styleable here and put it back into the generated R classes below
find "$TARGET/aars/main" -path '*/res/values*/*.xml' -exec grep -l 'name="android:lStar"' {} + 2>/dev/null \
  | xargs -r sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d'
res_args=(-S "$BASE/src/main/res")   # first -S wins on conflicts: app resources override libraries
pkgs=()
for d in "$TARGET"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then pkgs+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets="$BASE/src/main/assets"
asset_args=(); [ -d "$assets" ] && asset_args=(-A "$assets")

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# Re-insert android:lStar (0x01010647) into every R.styleable.ColorStateListItem, as aapt would have
# generated against an API 31+ framework (androidx.core reads ColorStateListItem_android_lStar).
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e '
  my $L = 0x01010647;
  if (/int\[\] ColorStateListItem = \{([^}]*)\}/) {
    my @ids = map { hex } ($1 =~ /0x([0-9a-fA-F]+)/g);
    unless (grep { $_ == $L } @ids) {
      my @new = sort { $a <=> $b } (@ids, $L);
      my %ix; $ix{$new[$_]} = $_ for 0..$#new;
      my $arr = join(", ", map { sprintf("0x%08x", $_) } @new);
      s/(int\[\] ColorStateListItem = \{)[^}]*\}/$1\n            $arr\n        }/;
      s/(public static final int ColorStateListItem_\w+ = )(\d+);/$1.$ix{$ids[$2]}.";"/ge;
      s/(public static final int ColorStateListItem_android_alpha = \d+;)/$1\n        public static final int ColorStateListItem_android_lStar = $ix{$L};/;
    }
  }'

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
[ -d "$assets" ] || { assets="$OUT/assets"; mkdir -p "$assets"; }
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prepare: $(( ${#res_args[@]} / 2 )) res dirs, ${#pkgs[@]} library R packages"
