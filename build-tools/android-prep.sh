#!/usr/bin/env bash
# Maven 'initialize' step (called from maven-antrun-plugin), after maven-dependency-plugin has copied
# the AARs to target/aar-files/{main,all}/:
#  1. unzip each AAR to target/aar/<groupId>.<artifactId>-<version>/
#  2. unzip its classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes),
#     so AAR classes are on the compile and test class paths (kotlinc, kapt, javac, surefire)
#  3. Debian's aapt: R.java for the app package, the extra packages and every (main) AAR's package
#     (same ids), and a resources apk for Robolectric's binary resource mode
# usage: android-prep.sh <basedir> <builddir> <app package> <extra packages, ':'-separated>
set -euo pipefail
base=$1 out=$2 pkg=$3 extra=$4
files=$out/aar-files aar=$out/aar classes=$out/classes testclasses=$out/test-classes gen=$out/generated-sources/aapt apkdir=$out/aapt
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for t in aapt unzip; do command -v $t >/dev/null || { echo "$t missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Resources written for aapt2 (every AAR, and likely the app's own), made readable by aapt (v1):
#  values: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in declare-styleable
#  other xml (layouts...): forward references @id/x -> @+id/x (aapt v1 wants the id declared first)
fix_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

mkdir -p "$aar" "$classes" "$testclasses"
mainaars=()
for f in "$files"/all/*.aar; do
  name=$(basename "$f" .aar); d=$aar/$name
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    fix_res "$d/res"
  fi
  # compile/runtime-scope AARs -> target/classes; test-only AARs (androidx.test:monitor...) -> target/test-classes
  #   (test-only ones lose META-INF/*.kotlin_module: androidx.test:monitor 1.8's is Kotlin 1.9 and crashes kotlinc 1.7)
  dest=$testclasses skip='META-INF/*.kotlin_module'
  if [ -f "$files/main/$name.aar" ]; then dest=$classes skip='META-INF/MANIFEST.MF'; mainaars+=("$d"); fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' "$skip"; fi
  done
done

rm -rf "$gen" "$apkdir" "$out/res-app"; mkdir -p "$gen" "$apkdir"
cp -r "$base/src/main/res" "$out/res-app"; fix_res "$out/res-app"
res=(-S "$out/res-app")
pkgs=$extra
for d in "${mainaars[@]}"; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" "${assets[@]}" \
  -J "$gen" --custom-package "$pkg" --extra-packages "${pkgs#:}" \
  -F "$apkdir/resources.ap_"
