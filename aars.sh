#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar-files: their classes go into
# target/classes, their resources are compiled with the app's by aapt into target/resources.ap_,
# and R classes for their packages go to target/generated-sources/r.
set -euo pipefail
t=target
rm -rf $t/aars $t/generated-sources/r && mkdir -p $t/aars $t/generated-sources/r $t/classes
res=(); pkgs=()
for aar in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    # Debian's aapt predates <id/> tags and the android:lStar attribute.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/generated-sources/r
# Packages that commit their own R.java (with fixed ids) keep it: drop aapt's copy.
rm -f $t/generated-sources/r/ru/fenvalin/pf/R.java $t/generated-sources/r/androidx/viewpager/R.java
