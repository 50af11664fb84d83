#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# 1. unpacks each library AAR's classes.jar (and libs/*.jar) into target/aar-classes, which the pom puts
#    on the compile and test class paths;
# 2. links src/main/res with the AARs' res/ by Debian's aapt against the framework APK given as $1,
#    writing R for com.rennolix and each library package (target/r-gen) and the resource APK that
#    Robolectric loads (target/res.apk, named in com/android/tools/test_config.properties);
# 3. writes com.rennolix.BuildConfig (version name $2, version code $3, LOCAL_BACKEND $4);
# 4. copies android-all ($5) without the newer kotlin-stdlib it carries, whose metadata Kotlin 1.7 cannot
#    read, as target/android-all-compile.jar for the compilers.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1 version_name=$2 version_code=$3 backend=${4:-} android_all=${5:-}
t=target
mkdir -p $t/aar-classes $t/aar-res $t/r-gen/com/rennolix $t/test-classes/com/android/tools

extra=()
res_dirs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/aar-res/$name
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    (cd "$out" && unzip -q -o "../../../$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true)
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -d $t/aar-classes -x 'META-INF/*' 'module-info.class' || [ $? = 11 ]
      # Kotlin finds top-level functions through the module files.
      unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d $t/aar-classes 2>/dev/null || true
    done
    rm -rf "$out"/classes.jar "$out"/libs "$out"/res/navigation*
    touch "$out/.done"
  fi
  if [ -d "$out/res" ] || [ -s "$out/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
  # The old support library's res clash with androidx's; its R fields come from the androidx names.
  [ -d "$out/res" ] && [[ $name != com.android.support.* ]] && res_dirs+=(-S "$out/res")
done

# Old aapt cannot read some newer resource syntax; rewrite the libraries' copies and collect all ids.
python3 tools/fixres.py $t/aar-res src/main/res $t/aar-res-ids

rm -f $t/res.apk
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
[ -d src/main/assets ] && app_res+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${app_res[@]}" "${res_dirs[@]}" -S $t/aar-res-ids \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J $t/r-gen -F $t/res.apk --min-sdk-version 21 --target-sdk-version 34 \
  --version-name "$version_name" --version-code "$version_code" 2>&1 | grep -v -i 'warn' >&2 || true
[ -f $t/res.apk ] || { echo "aapt failed" >&2; exit 1; }

cat > $t/r-gen/com/rennolix/BuildConfig.java <<EOF
package com.rennolix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final boolean DEV_ENVIRONMENT = false;
  public static final String APPLICATION_ID = "com.rennolix";
  public static final String VERSION_NAME = "$version_name";
  public static final int VERSION_CODE = $version_code;
  public static final String LOCAL_BACKEND = "$backend";
}
EOF

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/res.apk
android_custom_package=com.rennolix
EOF

if [ -n "$android_all" ] && [ ! -f $t/android-all-compile.jar ]; then
  cp "$android_all" $t/android-all-compile.jar.tmp
  zip -q -d $t/android-all-compile.jar.tmp 'kotlin/*' 'META-INF/*.kotlin_module' >/dev/null
  mv $t/android-all-compile.jar.tmp $t/android-all-compile.jar
fi
