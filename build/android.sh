#!/bin/sh
# Run by the pom at generate-sources: unpacks the AndroidX AARs that Maven copied to target/aars
# (test-only ones from target/test-aars) onto the class path, makes R with Debian's aapt and
# writes the resource set that Robolectric reads. Needs aapt, android-framework-res and unzip.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=""
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  case "$aar" in
    */test-aars/*) [ -f "$T/aars/$name.aar" ] && continue; out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  dir=$T/aar/$name
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> tag.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res="$res -S $dir/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages lib.core.ads:com.google.android.gms.ads:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.preference:androidx.recyclerview:androidx.savedstate
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valsara.lampsos
END
