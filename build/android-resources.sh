#!/usr/bin/env bash
# Does, inside the Maven build, what the Android Gradle plugin would: unpacks the AARs that Maven
# leaves off the class path (classes into target/classes, test AARs into target/test-classes),
# jetifies those made for com.android.support, links src/main/res with their res folders under
# Debian's aapt, writes R for the app and for each library, and tells Robolectric where the linked
# resources and the manifest are. Called by pom.xml in generate-sources with the target folder.
set -euo pipefail
target=$(realpath "$1")
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar
gen=$target/generated-sources/android
stamp=$target/android-resources.stamp

inputs=("$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$base/build" "$target/aars-main.txt" "$target/aars-test.txt")
if [ -f "$stamp" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" 2>/dev/null | head -n 1)" ] \
    && [ -f "$target/classes/androidx/appcompat/app/AppCompatActivity.class" ]; then
  exit 0
fi
rm -rf "$work" "$gen"
mkdir -p "$work/assets" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/symbols"

# unpack AAR DIR CLASSES: the AAR's files into DIR, its classes into CLASSES
unpack() {
  local aar=$1 dir=$2 classes=$3
  unzip -q -o "$aar" -d "$dir"
  if unzip -p "$dir/classes.jar" 2>/dev/null | grep -a 'android/support/' >/dev/null \
      || grep -rqs 'android\.support\.' "$dir/res"; then
    java -cp "$target/jetifier/*" "$base/build/Jetify.java" "$aar" "$dir.jetified.aar" 2>/dev/null
    rm -rf "$dir" && unzip -q -o "$dir.jetified.aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  done
  # This aapt predates three forms that newer ones accept.
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
}

res_args=(-S "$base/src/main/res")
libraries=()
n=0
for aar in $(tr ':' ' ' < "$target/aars-main.txt"); do
  n=$((n + 1)); dir=$work/main$n-$(basename "$aar" .aar)
  unpack "$aar" "$dir" "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && libraries+=("$dir")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$work/assets/"
done
cp -r "$base/src/main/assets/." "$work/assets/"
for aar in $(tr ':' ' ' < "$target/aars-test.txt"); do
  grep -qF "$aar" "$target/aars-main.txt" && continue
  n=$((n + 1)); unpack "$aar" "$work/test$n-$(basename "$aar" .aar)" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  -A "$work/assets" -J "$gen" --output-text-symbols "$target/symbols" \
  -F "$target/resources.ap_"

# One R per library, with the symbols of its own R.txt valued as in the app's.
for dir in "${libraries[@]}"; do
  package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$package" = com.allevia.menshawy ] && continue
  out=$gen/$(echo "$package" | tr . /)/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v package="$package" '
    FNR == NR { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); app[key] = line; next }
    { key = $2 " " $3; if (!(key in app) || seen[key]++) next
      type = ($1 == "int[]") ? "int[]" : "int"; value = app[key]
      if (type == "int[]") { gsub(/[{}]/, "", value); value = "new int[] {" value "}" }
      body[$2] = body[$2] "    public static " type " " $3 " = " value ";\n" }
    END { print "package " package ";\n\npublic final class R {"
      for (c in body) print "  public static final class " c " {\n" body[c] "  }"
      print "}" }' "$target/symbols/R.txt" "$dir/R.txt" > "$out"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.allevia.menshawy
EOF
touch "$stamp"
