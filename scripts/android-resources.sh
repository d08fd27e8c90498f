#!/usr/bin/env bash
# Called by pom.xml before compiling: puts the classes of each AAR on the class paths (compile-scope
# ones in target/classes, the others in target/test-classes), builds the resources apk with Debian's
# aapt and the libraries' R classes from that same run, and points Robolectric at them.
set -eu
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/r
res=() packages=()
for aar in $t/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$t/test-classes
  [ -f $t/aars/main/$name.aar ] && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither the <id name="x"/> shorthand nor attributes newer than API 29.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' -e 's# *android:lStar="[^"]*"##g' \
      -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java is the app's R.
rm $t/r/com/example/d2chronicleguide/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.d2chronicleguide
PROPERTIES
