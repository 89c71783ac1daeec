#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar (their classes go to target/classes),
# then links src/main/res with theirs through Debian's aapt into target/app.ap_, which Robolectric
# loads, and the libraries' R classes into target/gen. The app's R is the committed R.java.
set -e
cd "$(dirname "$0")/target"
res=() pkgs=()
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  mkdir -p "$d" classes gen
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F app.ap_
rm gen/com/ixralio/app/R.java
