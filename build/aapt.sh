#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes and
# makes R (app and library packages) and the resources apk that Robolectric loads, with aapt.
set -euo pipefail
cd "$(dirname "$0")/../target"
shopt -s nullglob
# skipped when no resource changed since the last run
[ -f resources.ap_ ] && [ -z "$(find ../src/main/res ../src/main/assets ../src/main/AndroidManifest.xml -newer resources.ap_ | head -1)" ] && exit 0
mkdir -p classes generated-sources/r
for a in aar/*.aar; do [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"; done
for j in aar/*/classes.jar aar/*/libs/*.jar; do unzip -qo "$j" -d classes; done
# aapt 10 (API 29) refuses re-declared framework attrs and android:lStar (newer than API 29)
sed -i -E -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
    -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/' aar/*/res/values*/*.xml
set +o pipefail
pk=com.mivovel.self_submit
for d in aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  unzip -p "$d/classes.jar" | grep -aqF "${p//.//}/R\$" && pk=$pk:$p || true
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $(printf -- '-S %s ' aar/*/res) -A ../src/main/assets \
  --extra-packages "$pk" -J generated-sources/r -F resources.ap_
