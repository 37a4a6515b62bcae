# Unpacks the AARs and links all resources and assets into target/app.apk.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
pkgs=com.getcapacitor.android
mkdir -p target/gen
for a in target/aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  if [ -d $d/res ]; then
    grep -rlZ '<id name=' $d/res | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S $d/res)
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -A $cap/assets \
  --extra-packages $pkgs -J target/gen -F target/app.apk
rm target/gen/com/bellazo/social/R.java
