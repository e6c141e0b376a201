#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has written
# target/aar/main.cp (AARs of scope compile+runtime) and target/aar/test.cp (all AARs), in Maven's order.
#  1. unzips every AAR once into target/aar/<id>/ (classes.jar, libs/*.jar, res/, AndroidManifest.xml, R.txt)
#  2. puts the AAR classes on the class path by unzipping them into target/classes (test-only AARs: target/test-classes)
#  3. makes the library res linkable here (fix_res), compiles and links app + library res with Debian's aapt2
#     against framework-res.apk (API 29) -> target/android/resources.ap_ + R.txt + the app's R.java; writes one
#     R.java per library package holding that library's R.txt symbols with the final ids; javac's them into target/classes
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: bash, unzip, sed, find, javac (JDK), aapt + android-framework-res (apt-get install aapt android-framework-res).
set -euo pipefail
base=${1:?usage: android-prepare.sh BASEDIR APP_PACKAGE}; pkg=${2:?app package}
t=$base/target; w=$t/aar; out=$t/android; gen=$out/r-src
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
for tool in aapt2 unzip javac; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-prepare: $fw not found (apt-get install android-framework-res)" >&2; exit 1; }

cp_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t main_aars < <(cp_list "$w/main.cp")
mapfile -t all_aars < <(cp_list "$w/test.cp")

# Make AAR res written for a newer aapt2 / API 30+ linkable against the API 29 framework-res.
fix_res() {
  local r=$1 files
  # 1. drop -v30+ qualified dirs: they need framework symbols newer than API 29 (runtime falls back)
  find "$r" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  # 2. aapt1 sees ids only once declared: make forward references in layouts etc. declare them (@+id)
  { grep -rl --exclude-dir='values*' '"@id/' "$r" || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
  files=$(grep -rlE '<macro |@macro/|<id name=|%</dimen>|android:lStar|<attr [^>]*format="[^"]*" name="android:|<attr name="android:[^"]*" format=' "$r" || true)
  [ -n "$files" ] || return 0
  # 3. aapt2 <macro>s: inline @macro/NAME references, then delete the definitions
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$r" \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$r/../macros.sed" || true
  # 4. <id name=".."/> -> <item type="id">; android: attrs may not be redefined with a format;
  #    <attr name="android:lStar"/> (API 31) -> local attr "android_lStar" (keeps R.styleable.*_android_lStar)
  xargs sed -i -E -f "$r/../macros.sed" -f "$r/../macros.sed" \
    -e '/<macro name=/d' \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#' \
    -e 's#[[:space:]]android:lStar="[^"]*"##' <<<"$files"
}

res_dirs=(); pkgs=(); pkg_rtxt=()
explode() { # $1 = path of the .aar in the local repository, $2 = class output dir
  local aar=$1 dest=$2 id d p
  id=$(awk -F/ '{print $(NF-3)"."$(NF-2)"-"$(NF-1)}' <<<"$aar")   # <group tail>.<artifact>-<version>
  d=$w/$id
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then fix_res "$d/res"; fi
    touch "$d/.stamp"
  fi
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=("$d/res"); fi
  if [ -s "$d/R.txt" ]; then     # the library's code uses <its package>.R
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$pkg" ]; then pkgs+=("$p"); pkg_rtxt+=("$d/R.txt"); fi
  fi
}
declare -A is_main=()
for a in "${main_aars[@]}"; do is_main[$a]=1; explode "$a" "$t/classes"; done
for a in "${all_aars[@]}"; do [ -n "${is_main[$a]:-}" ] || explode "$a" "$t/test-classes"; done

# --- resources: aapt2 (aapt1 numbers attr as type 01, where the code's literal ids have anim): each res dir
#     compiled, then one link; a later overlay wins (libraries from last to first in Maven order, the app last)
rm -rf "$gen" "$out/flat"; mkdir -p "$gen" "$out/flat"
[ -d "$base/src/main/res" ] && res_dirs=("$base/src/main/res" "${res_dirs[@]}")
overlays=()
for ((i=${#res_dirs[@]}-1; i>=0; i--)); do
  aapt2 compile --dir "${res_dirs[$i]}" -o "$out/flat/$i.flata"; overlays+=(-R "$out/flat/$i.flata")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link --auto-add-overlay --no-version-vectors --manifest "$manifest" "${overlays[@]}" "${assets[@]}" -I "$fw" \
  --java "$gen" --output-text-symbols "$out/R.txt" -o "$out/resources.ap_"
# library R classes: only the symbols of the library's own R.txt, with the final ids (like AGP does)
for i in "${!pkgs[@]}"; do
  p=${pkgs[$i]}; f=$gen/${p//.//}/R.java
  [ -f "$f" ] && continue                      # two AARs with the same package: first one wins
  mkdir -p "$(dirname "$f")"
  awk -v pkg="$p" '
    FNR==NR { k=$2" "$3; if ($1=="int[]") { v=$0; sub(/^[^{]*/,"",v); arr[k]=v } else val[k]=$4; next }
    { k=$2" "$3; if (seen[k]++) next
      if ($1=="int[]") { if (!(k in arr)) { miss++; next }; l="public static final int[] "$3" = "arr[k]";" }
      else { if (!(k in val)) { miss++; next }; l="public static final int "$3" = "val[k]";" }
      body[$2]=body[$2] "    " l "\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}"
          if (miss) printf "android-prepare: warning: %d R.txt symbols of %s are not in the linked resources\n", miss, pkg > "/dev/stderr" }
  ' "$out/R.txt" "${pkg_rtxt[$i]}" > "$f"
done
find "$gen" -name R.java > "$out/r-files.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$t/classes" @"$out/r-files.txt"

# --- Robolectric: where the manifest and the binary resources are
cfg=$t/test-classes/com/android/tools; mkdir -p "$cfg"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$out/resources.ap_"
  echo "android_custom_package=$pkg"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$cfg/test_config.properties"
echo "android-prepare: ${#all_aars[@]} AARs, ${#pkgs[@]} R packages, $(wc -l < "$out/r-files.txt") R files -> $out/resources.ap_"
