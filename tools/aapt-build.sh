#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin).
# Inputs: AAR files copied by maven-dependency-plugin (copy-dependencies) to target/aar/main (runtime scope) and
# target/aar/all (all scopes). Outputs:
#   target/generated-sources/r/**/R.java   (full R: app package + APP_EXTRA_PACKAGES; per-AAR R: its own symbols)
#   target/resources.ap_                  (compiled manifest + resources.arsc + res/, for Robolectric BINARY mode)
#   target/classes        <- classes.jar (+ libs/*.jar) of every main-scope AAR
#   target/test-classes   <- classes.jar of every test-scope AAR (androidx.test:monitor, ...)
set -euo pipefail
BASE=$1; OUT=$2; EXCLUDES=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_EXTRA_PACKAGES="com.umeng.umzid com.talrevo.luck.mergedep"
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

# --- TEMPORARY: src/main/java without the files that do not compile yet (pom.xml temporary.excludes) ---
rm -rf "$OUT/src-main"; cp -r "$BASE/src/main/java" "$OUT/src-main"
( cd "$OUT/src-main" && shopt -s globstar nullglob && for pat in $EXCLUDES; do rm -f -- $pat; done )

# --- unzip each AAR (copied by maven-dependency-plugin:copy-dependencies) into a dir of its own ---
unpack_one() { # $1 = aar file, $2 = dir
  rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$1")
  # aapt v1 does not know aapt2's short form <id name="x"/>: rewrite to <item type="id" name="x"/>
  if [ -d "$2/res" ]; then
    find "$2/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  touch "$2"
}
unpack_aars() { # $1 = dir holding *.aar
  local a d jet=()
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    case "$a" in *.jetified.aar) continue;; esac
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      unpack_one "$a" "$d"
      # AARs still compiled against the old support library (Gradle would run Jetifier on them)
      case "$(basename "$a")" in androidx.*) ;; *)
        if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -a -c 'android/support/' >/dev/null; then
          jet+=("$a" "$d.jetified.aar")
        fi;;
      esac
    fi
  done
  if [ ${#jet[@]} -gt 0 ]; then
    echo "aapt-build: jetifying $(( ${#jet[@]} / 2 )) AAR(s): ${jet[*]}"
    java -cp "$(ls "$OUT"/tools/jetifier/*.jar | paste -sd: -)" "$BASE/tools/Jetify.java" "${jet[@]}"
    local i
    for ((i = 0; i < ${#jet[@]}; i += 2)); do unpack_one "${jet[i+1]}" "${jet[i]%.aar}"; done
  fi
}
unpack_aars "$OUT/aar/main"
# test-only AARs (e.g. androidx.test:monitor brought by Robolectric) = aar/all minus aar/main
mkdir -p "$OUT/aar/test"
for a in "$OUT"/aar/all/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$OUT/aar/main/$(basename "$a")" ] || cp -p "$a" "$OUT/aar/test/"
done
unpack_aars "$OUT/aar/test"

# --- AAR classes onto the class path (Maven puts no AAR on it) ---
extract_classes() { # $1 = aar dir root, $2 = destination
  mkdir -p "$2"
  local stamp="$2/.aar-classes.stamp" sig
  sig=$(cd "$1" && ls -l --time-style=+%s ./*.aar 2>/dev/null | awk '{print $5, $6, $7}')
  [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sig" ] && return 0
  local j
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    case "$j" in *.jetified/*) continue;; esac
    (cd "$2" && jar xf "$j")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  printf '%s' "$sig" > "$stamp"
}
extract_classes "$OUT/aar/main" "$OUT/classes"
extract_classes "$OUT/aar/test" "$OUT/test-classes"

# --- resources: app res first (wins), then every AAR's res as overlay ---
res_args=(-S "$BASE/src/main/res")
for d in "$OUT"/aar/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
# full R for the app package and the app's extra packages (aapt writes a complete copy for each)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" -F "$APK" \
  --extra-packages "$(echo $APP_EXTRA_PACKAGES | tr ' ' :)" \
  --output-text-symbols "$OUT"

# --- per-AAR R class holding only that library's own symbols (from its R.txt), values from the final
#     R.txt: what AGP does; one full R copy per library package (aapt --extra-packages) was 65 MB of source ---
gen_lib_r() { # $1 = package, $2 = library R.txt
  local dir="$GEN/${1//.//}"
  [ -f "$dir/R.java" ] && return 0
  mkdir -p "$dir"
  awk -v pkg="$1" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3; if (!(k in val) || (k in done)) next; done[k] = 1; t = $2
      if (!(t in seen)) { seen[t] = 1; order[++n] = t }
      body[t] = body[t] "        public static " (arr[k] ? "int[] " $3 " = new int[] " : "int " $3 " = ") val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n    private R() {}\n", pkg
          for (i = 1; i <= n; i++) { t = order[i]; printf "    public static final class %s {\n        private %s() {}\n%s    }\n", t, t, body[t] }
          print "}" }' "$OUT/R.txt" "$2" > "$dir/R.java"
}
for d in "$OUT"/aar/main/*/; do
  d=${d%/}
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && gen_lib_r "$pkg" "$d/R.txt"
done

# --- com.talrevo.luck.mergedep ships a hand-written top-level class R$drawable: same binary name as the
#     nested R.drawable aapt generates -> "duplicate class". Drop the generated nested class. ---
for hw in $(cd "$BASE/src/main/java" && find . -name 'R$*.java'); do
  dir=$(dirname "$hw"); type=$(basename "$hw" .java); type=${type#R\$}
  r="$GEN/$dir/R.java"
  [ -f "$r" ] && sed -i "/^    public static final class $type {/,/^    }/d" "$r" && echo "aapt-build: removed nested R.$type from $dir/R.java (hand-written R\$$type.java present)"
done
echo "aapt-build: $(find "$GEN" -name R.java | wc -l) R.java files, apk $(du -k "$APK" | cut -f1) KiB"
