#!/usr/bin/env bash
# Does the Android build plugin's part for the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar: classes.jar and libs/*.jar
#     into target/classes (so that javac and surefire see them), res/ and assets/ beside;
#  2. runs Debian's aapt over src/main/res and the libraries' res: R.java for the app package and for each
#     library package (and the app's own packages that read their own R), and the resources apk;
#  3. writes the test_config.properties through which Robolectric finds that manifest and apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAR=$T/aar
UNPACKED=$T/aar-unpacked
mkdir -p "$T/classes" "$UNPACKED" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# The app's own packages that read an R of their own (aapt gives them the app's ids)
OWN_R_PACKAGES="com.umeng:com.huawei.updatesdk:ics.datepicker:chat.icloudsoft.userwebchatlib"
# Libraries whose res stays out of aapt (support-compat's attrs clash with androidx.core's)
RES_LEFT_OUT="support-compat"

res_args=()
packages="$OWN_R_PACKAGES"
if [ -d "$AAR" ]; then
  for dir in "$AAR"/*/; do
    for aar in "$dir"*.aar; do
      [ -f "$aar" ] || continue
      name=$(basename "$aar" .aar)
      out="$UNPACKED/$name"
      if [ ! -f "$out/.done" ] || [ "$aar" -nt "$out/.done" ]; then
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out/classes.jar" "$out"/libs/*.jar; do
          [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' 'module-info.class' -d "$T/classes"
        done
        # aapt v1 doesn't know aapt2's <id name="..."/> form
        if [ -d "$out/res" ]; then
          find "$out/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$out/.done"
      fi
      skip=
      for left in $RES_LEFT_OUT; do case "$name" in "$left"-*) skip=1;; esac; done
      if [ -z "$skip" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
      fi
      if [ -z "$skip" ] && [ -f "$out/AndroidManifest.xml" ]; then
        pkg=$(tr '\n' ' ' < "$out/AndroidManifest.xml" | grep -oE '<manifest[^>]*' | grep -oE '[[:space:]]package="[^"]+"' | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && packages="$packages:$pkg"
      fi
    done
  done
fi

# Jetifier's part for ARouter (built against the support library): its router and its route processor
# name AndroidX's Fragment. The processor's patched classes go first on javac's class path, where javac
# finds annotation processors.
LOCAL_REPO=${1:-$HOME/.m2/repository}
unzip -qo "$LOCAL_REPO/com/alibaba/arouter-compiler/1.5.2/arouter-compiler-1.5.2.jar" 'com/alibaba/android/arouter/compiler/*' -d "$T/classes"
python3 tools/jetify.py "$T"/classes/com/alibaba/android/arouter/launcher/_ARouter.class \
  "$T"/classes/com/alibaba/android/arouter/compiler/processor/*.class "$T"/classes/com/alibaba/android/arouter/compiler/utils/Consts.class


asset_args=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$packages" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
# The first commit holds the app's Manifest.java already
rm -f "$T/generated-sources/r/com/evrodor/yeemiao/Manifest.java"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.evrodor.yeemiao
PROPS
