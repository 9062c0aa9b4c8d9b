#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes com.limelight.R with Debian's aapt
# (no Android SDK here). Called by the pom in generate-sources, with the project folder.
set -euo pipefail
cd "$1"
t=target
mkdir -p $t/aar/unpacked $t/classes $t/test-classes $t/generated-sources/r
res=() ; pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/unpacked/$name
  if [ -f "$t/aar/main/$name.aar" ]; then dest=$t/classes; main=1; else dest=$t/test-classes; main=0; fi
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # this aapt is older than the AARs: spell ids as items, drop lStar
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\/>/d' {} +
    fi
  fi
  if [ ! -f "$dest/.aar-$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    touch "$dest/.aar-$name"
  fi
  if [ $main = 1 ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    res+=(-S "$dir/res")
    [ "$pkg" = androidx.lifecycle.runtime ] || pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" --custom-package com.limelight \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.limelight
PROPS
