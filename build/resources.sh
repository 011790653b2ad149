#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would: jetifies the two AARs built on
# the old support library, unpacks every AAR (classes into target/aar-classes), packages the
# resources and their assets with Debian's aapt, keeping the ids of the committed R.java, and tells Robolectric
# where the manifest and the packaged resources are.
# Usage: build/resources.sh <jetifier classpath>   (run by Maven in generate-sources)
set -euo pipefail
target=$PWD/target
aars=$target/aar
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/aar-classes" "$target/generated-sources/r" "$target/assets"
mkdir -p "$unpacked" "$target/aar-classes" "$target/generated-sources/r" "$target/assets"

for aar in library-3.4.0 materialdatetimepicker-3.6.4; do
    java -cp "$1" build/Jetify.java "$aars/$aar.aar" "$target/$aar.jetified.aar"
    mv "$target/$aar.jetified.aar" "$aars/$aar.aar"
done

res=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# aapt1 refuses a non-attr type with type id 0x01, which R.java gives to anim: a copy of libaapt
# has that one check turned into a no-op, and only these exact bytes are accepted.
case "$(uname -m)" in
    aarch64) lib=/usr/lib/aarch64-linux-gnu/android/libaapt.so.0; offset=$((0x70484)); old='a10f0054'; new='\x1f\x20\x03\xd5' ;;
    x86_64) lib=/usr/lib/x86_64-linux-gnu/android/libaapt.so.0; offset=$((0x78a30)); old='0f85ce020000'; new='\x66\x0f\x1f\x44\x00\x00' ;;
    *) echo "no patched libaapt for $(uname -m)" >&2; exit 1 ;;
esac
mkdir -p "$target/aapt"
cp "$lib" "$target/aapt/libaapt.so.0"
found=$(od -An -tx1 -j "$offset" -N $(( ${#old} / 2 )) "$target/aapt/libaapt.so.0" | tr -d ' \n')
if [ "$found" != "$old" ]; then
    echo "unexpected bytes $found in $lib at $offset: refusing to patch" >&2
    exit 1
fi
printf "$new" | dd of="$target/aapt/libaapt.so.0" bs=1 seek="$offset" conv=notrunc status=none

LD_LIBRARY_PATH=$target/aapt aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A "$target/assets" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# The committed R.java holds the app's ids; aapt's copy would clash with it.
rm "$target/generated-sources/r/dorraro/jordan/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=dorraro.jordan
PROPERTIES
