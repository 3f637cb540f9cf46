#!/bin/sh
# Links src/main/res with the unpacked AARs' res/ against Debian's framework-res.apk: writes R.java for the
# app package and the extra packages into target/generated-sources/r and the resource package that Robolectric
# loads into target/resources.ap_. Run from build/app by Maven (generate-sources).
set -e
root=../..
aars=../aars/target/aars
out=target/generated-sources/r
rm -rf "$out"; mkdir -p "$out"
res="-S $root/src/main/res"
pkgs="com.alreza.common:com.alreza.main:com.alreza.device:com.alreza.chat:com.alreza.discovery:com.alreza.map:com.sun.mappal:com.bumptech.glide:com.handmark.pulltorefresh"
for d in "$aars"/*/; do
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
assets=""
if [ -d "$root/src/main/assets" ]; then assets="-A $root/src/main/assets"; fi
aapt package -f -m -J "$out" -M "$root/src/main/AndroidManifest.xml" $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
    --auto-add-overlay --extra-packages "$pkgs"
