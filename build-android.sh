#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars/{main,test}, puts their classes on the class
# paths (target/classes, target/test-classes), makes R with Debian's aapt from src/main/res and
# the AARs' res, and writes the config Robolectric reads the resources from.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar-folder classes-folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

# resource folders, users before the libraries they use
order="material appcompat-resources appcompat navigation-ui navigation-fragment navigation-runtime
  navigation-common dexter glide play-services-base play-services-basement fragment activity
  recyclerview coordinatorlayout drawerlayout viewpager2 transition cardview library zxing-android-embedded
  core"
res=(-S src/main/res); pkgs=()
seen=" "
for n in $order $(ls "$T/aar" | sed "s/-[0-9][^-]*$//"); do
  for d in "$T"/aar/"$n"-[0-9]*; do
    [ -d "$d" ] || continue
    case "$seen" in *" $d "*) continue;; esac
    seen="$seen$d "
    # the old support library's attributes clash with androidx's: its R comes from theirs
    case "$n" in support-*|recyclerview-v7) ;; *)
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res");; esac
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.telreno.ww.smartfoodscale
P
