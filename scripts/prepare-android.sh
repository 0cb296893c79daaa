#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
# the source tree to compile (src/main/java less the files pom.xml leaves out), the AARs' classes
# and resources, R.java and the resource table from Debian's aapt, Robolectric's
# test_config.properties, and the JNI stand-in library from stubs/.
# Arguments: <basedir> <build directory> <paths under src/main/java to leave out, space-separated>
set -euo pipefail
base=$1 target=$2 excluded=${3:-}
cd "$base"

# 1. Sources: a tree of links to src/main/java without the left-out files, and the stand-ins'
#    sources from stubs/java.
rm -rf "$target/main-src"
mkdir -p "$target/main-src"
cp -rs "$base/src/main/java/." "$target/main-src/"
for path in $excluded; do rm -rf "${target:?}/main-src/$path"; done
[ -d stubs/java ] && cp -rs "$base/stubs/java/." "$target/main-src/"

# 2. AARs: classes into target/classes, resources into a copy that Debian's aapt can read.
mkdir -p "$target/classes" "$target/aar" "$target/aar-res"
packages=()
res_args=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/*.EC' 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$target/aar-res/$name"
      find "$target/aar-res/$name" -path '*/values*/*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$target/aar-res/$name" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$target/aar-res/$name" ]; then
    res_args+=(-S "$target/aar-res/$name")
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done

# 3. R.java for the app and each library package (into the source tree), and the resource table.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/main-src" -F "$target/resources.ap_"

# 4. Robolectric reads the app's resources and manifest through this file.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS

# 5. The JNI stand-in for the native library streambridge, built for this machine.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libstreambridge.so" stubs/streambridge/streambridge.c
