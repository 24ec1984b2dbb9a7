#!/bin/bash
# Prepares what Maven can't: the AndroidX, Play Billing and Picasso AARs unpacked (each classes.jar in
# build/lib, which pom.xml names with system scope), R.java (build/gen) and the resources apk
# (build/resources.ap_) made by Debian's aapt, the test_config.properties that points Robolectric at
# them, and the stub download server's self-signed certificate (build/stub.jks).
set -eu
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] && command -v aapt >/dev/null || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
mkdir -p build/aar build/lib build/gen build/test-resources/com/android/tools
for a in androidx.appcompat:appcompat:1.2.0:aar androidx.appcompat:appcompat-resources:1.2.0:aar \
  androidx.core:core:1.3.0:aar androidx.drawerlayout:drawerlayout:1.1.1:aar androidx.viewpager:viewpager:1.0.0:aar \
  androidx.fragment:fragment:1.1.0:aar androidx.activity:activity:1.0.0:aar androidx.savedstate:savedstate:1.0.0:aar \
  androidx.customview:customview:1.1.0:aar androidx.cursoradapter:cursoradapter:1.0.0:aar androidx.loader:loader:1.0.0:aar \
  androidx.vectordrawable:vectordrawable:1.1.0:aar androidx.vectordrawable:vectordrawable-animated:1.1.0:aar \
  androidx.interpolator:interpolator:1.0.0:aar androidx.versionedparcelable:versionedparcelable:1.1.0:aar \
  androidx.arch.core:core-runtime:2.0.0:aar androidx.lifecycle:lifecycle-runtime:2.2.0:aar \
  androidx.lifecycle:lifecycle-viewmodel:2.2.0:aar androidx.lifecycle:lifecycle-livedata:2.2.0:aar \
  androidx.lifecycle:lifecycle-livedata-core:2.2.0:aar androidx.test:monitor:1.8.0:aar \
  androidx.lifecycle:lifecycle-common:2.2.0 androidx.arch.core:core-common:2.0.0 \
  androidx.annotation:annotation:1.1.0 androidx.collection:collection:1.0.0 \
  com.android.billingclient:billing:4.0.0:aar com.squareup.picasso:picasso:2.71828:aar \
  com.squareup.okhttp3:okhttp:3.10.0 com.squareup.okio:okio:1.14.0 com.android.support:support-annotations:28.0.0; do
  IFS=: read -r g n v t <<<"$a"
  [ -f "build/lib/$n.jar" ] && continue
  mvn -q dependency:copy -Dartifact="$a" -DoutputDirectory=build/aar -Dtransitive=false
  if [ "${t:-jar}" = aar ]; then
    rm -rf "build/aar/$n"; mkdir -p "build/aar/$n"; unzip -q -o "build/aar/$n-$v.aar" -d "build/aar/$n"
    cp "build/aar/$n/classes.jar" "build/lib/$n.jar"
  else
    mv "build/aar/$n-$v.jar" "build/lib/$n.jar"
  fi
done
S=""; PK=""
for d in build/aar/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
rm -rf build/gen/*
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I $FW -J build/gen -F build/resources.ap_ --extra-packages "${PK#:}"
cat > build/test-resources/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/build/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.raldanex.pearbible.asv.lite
EOT
[ -f build/stub.jks ] || keytool -genkeypair -keystore build/stub.jks -storepass stubpass -keypass stubpass \
  -alias stub -keyalg RSA -validity 3650 -dname CN=download.vendor.example \
  -ext SAN=dns:download.vendor.example,dns:www.downloads.example >/dev/null 2>&1
