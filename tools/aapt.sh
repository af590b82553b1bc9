#!/bin/sh
# Compiles the app's res with every library's res through Debian's aapt; writes R.java for the app and
# each library package, target/aapt/resources.ap_ and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
A=$T/aapt
mkdir -p "$A/lib-res" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
[ -s "$A/framework-attrs.txt" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$A/framework-attrs.txt"
resargs=""; pkgs=""
for dir in "$T"/aars/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.cardview.R is the first commit's own R.java (its ids pinned by res/values/public.xml).
  # The old support libraries (pulled in by older AARs) define the same attrs as AndroidX: their classes
  # are kept, their res left out.
  case $name in support-*|recyclerview-v7-*|runtime-1.0.*) continue ;; esac
  if [ -d "$dir/res" ]; then
    if [ ! -d "$A/lib-res/$name" ]; then
      cp -r "$dir/res" "$A/lib-res/$name.tmp"
      perl tools/sanitize-res.pl "$A/lib-res/$name.tmp" "$A/framework-attrs.txt"
      mv "$A/lib-res/$name.tmp" "$A/lib-res/$name"
    fi
    resargs="$resargs -S $A/lib-res/$name"
  fi
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then
    case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="${pkgs:+$pkgs:}$pkg" ;; esac
  fi
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
cp src/main/AndroidManifest.xml "$A/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$A/AndroidManifest.xml" -S src/main/res $resargs $assets \
  -I "$FW" -J "$T/generated-sources/aapt" -F "$A/resources.ap_" --extra-packages "$pkgs"
# Library code reads R.styleable.X_android_lStar, which the API 29 framework lacks: alias the library's own lStar.
find "$T/generated-sources/aapt" -name R.java -exec perl -0pi -e \
  's/(public static (?:final )?int )(\w+)_lStar(\s*=\s*\w+;)/$1$2_lStar$3\n        $1$2_android_lStar = $2_lStar;/g' {} +
{
  echo "android_merged_manifest=$A/AndroidManifest.xml"
  echo "android_resource_apk=$A/resources.ap_"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
  echo "android_custom_package=com.garmefen.play"
} > "$T/test-classes/com/android/tools/test_config.properties"
