#!/bin/bash
# Maven resolves AARs but puts none on a class path: this unpacks each one's classes, makes R with
# Debian's aapt, tells Robolectric where the resources are, and readies the synthetic-views plugin.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
main=$(tr ':' '\n' < $T/aar-main.txt)
res=() pkgs=()
for a in $(tr ':' '\n' < $T/aar-all.txt); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if grep -qxF "$a" <<< "$main"; then
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    [ ! -s "$d/R.txt" ] || pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  else
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/test-classes
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties << P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velbedor.weather.perspective
P
java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar build/Remap.java $T/tools/kotlin-android-extensions.jar $T/tools/kae.jar
