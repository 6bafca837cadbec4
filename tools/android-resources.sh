#!/usr/bin/env bash
# Called by pom.xml in generate-sources: javac reads no .aar, so each AAR's classes.jar is unpacked
# onto the classpath; aapt then makes R for the app and for the AARs whose classes use their own R,
# and the resource file that Robolectric loads through test_config.properties.
# Arguments: project dir, aar dir, classes dir, test-classes dir, generated sources dir, build dir.
set -e
base=$1 aars=$2 classes=$3 testClasses=$4 gen=$5 target=$6
cd "$aars"
mkdir -p x "$classes" "$testClasses" "$gen" "$testClasses/com/android/tools"
for f in compile/*.aar test/*.aar; do
    n=$(basename "$f" .aar)
    rm -rf "x/$n" && unzip -qo "$f" -d "x/$n"
    d=$classes; case $f in test/*) d=$testClasses;; esac
    if [ -f "x/$n/classes.jar" ]; then unzip -qo "x/$n/classes.jar" -d "$d" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S x/core/res -S x/fragment/res -S x/androidplot-core/res \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/app.ap_" --extra-packages androidx.core:androidx.fragment:com.androidplot
cat > "$testClasses/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.briroza.augmentedrealityviewer.app
END
