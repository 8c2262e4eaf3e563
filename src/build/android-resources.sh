#!/bin/sh
# The Android build steps plain Maven has no plugin for. Run by exec-maven-plugin in
# generate-sources, right after maven-dependency-plugin copied every AAR dependency to
# target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#
#   1. explode each AAR next to itself: target/aar/<scope>/<name>/
#   2. classes.jar of compile-scope AARs -> target/classes; of the others (test scope:
#      androidx.test:monitor and espresso-idling-resource, brought by Robolectric)
#      -> target/test-classes. javac and surefire then see them like any class.
#   3. aapt: R.java for the app and for every AAR package whose R.txt lists symbols
#      -> target/generated-sources/r (a source root via build-helper-maven-plugin),
#      and the resource APK Robolectric loads -> target/resources.ap_
#   4. com/android/tools/test_config.properties on the test class path, which is how
#      Robolectric finds the manifest, the resource APK and the package.
#
# usage: android-resources.sh <basedir> <build directory> <app package> <jar tool>
# needs: aapt and android-framework-res (apt-get install -y aapt android-framework-res)
set -eu
basedir=$1
target=$2
package=$3
jar=$4
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 1 + 2
mkdir -p "$target/classes" "$target/test-classes"
count=0
for aar in "$target"/aar/*/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    case "$aar" in
        "$target"/aar/compile/*) out="$target/classes" ;;
        *) out="$target/test-classes" ;;
    esac
    (cd "$out" && "$jar" xf "$dir/classes.jar" && rm -f META-INF/MANIFEST.MF)
    count=$((count + 1))
done

# 3: the app's res/ first (it wins), then each library's res/ as an overlay
set -- -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res"
packages=""
for dir in "$target"/aar/compile/*/; do
    [ -d "$dir" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        set -- "$@" -S "$dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
extra=$(printf '%s\n' $packages | sort -u | paste -sd: -)
if [ -d "$basedir/src/main/assets" ]; then
    set -- "$@" -A "$basedir/src/main/assets"
fi

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay "$@" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

# 4
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS

echo "android-resources: $count AARs unpacked; R for $package and $extra; $target/resources.ap_"
