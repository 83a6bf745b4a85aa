#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
# 1. explodes every AAR that maven-dependency-plugin copied into target/aar/{main,test}
# 2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/aar-classes/main (main scope) or
#    target/aar-classes/test (test-only scope); pom.xml puts these on the kotlinc/javac/surefire
#    class paths (NOT into target/classes: kotlinc then fails to resolve nested classes)
# 3. compiles app + library resources with Debian's aapt (v1) against framework-res.apk
#    into target/android/resources.ap_ and R.java (app package + every library package)
# 4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
TARGET=$2
mkdir -p "$TARGET" && TARGET=$(cd "$TARGET" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
HERE=$(cd "$(dirname "$0")" && pwd)
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
# Support Library -> AndroidX class moves met so far (the full table is Jetifier's)
JETIFY=(
  android/support/annotation/=androidx/annotation/
  android/support/design/widget/CoordinatorLayout=androidx/coordinatorlayout/widget/CoordinatorLayout
  android/support/design/widget/AppBarLayout=com/google/android/material/appbar/AppBarLayout
  android/support/v4/view/ViewPager=androidx/viewpager/widget/ViewPager
  android/support/v4/view/=androidx/core/view/
  android/support/v4/widget/NestedScrollView=androidx/core/widget/NestedScrollView
  android/support/v4/content/ContextCompat=androidx/core/content/ContextCompat
  android/support/v7/widget/RecyclerView=androidx/recyclerview/widget/RecyclerView
)
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
EXPLODED=$TARGET/aar/exploded
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android
TEST_CFG_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$EXPLODED" "$GEN" "$OUT" "$TARGET/aar-classes/main" "$TARGET/aar-classes/test" "$TEST_CFG_DIR"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(-S "$APP_RES")
pkgs=()

explode() { # $1 = aar file, $2 = classes destination, $3 = "res" to use its resources
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # AARs still compiled against the Support Library (e.g. refresh-layout-kernel 2.0.6) need
    # Jetifier; AGP does that, we rewrite the class references we know of
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -a -c -E 'android/support/(annotation|design|v7|v4/(view|widget|content))/' >/dev/null; then
      "$JAVA" "$HERE/RelocateClasses.java" "$dir/classes.jar" "$dir/classes.jar" "${JETIFY[@]}"
      echo "jetified $name"
    fi
    [ -d "$dir/res" ] && python3 "$HERE/aapt2to1.py" "$dir/res"
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  if [ "$3" = res ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    local p
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
  return 0
}

shopt -s nullglob
main_aars=("$TARGET"/aar/main/*.aar)
for aar in "${main_aars[@]}"; do explode "$aar" "$TARGET/aar-classes/main" res; done
for aar in "$TARGET"/aar/test/*.aar; do
  [ -f "$TARGET/aar/main/$(basename "$aar")" ] && continue
  explode "$aar" "$TARGET/aar-classes/test" nores
done

# the app ships its own R$id for these four lifecycle packages (src/main/java/androidx/lifecycle)
own_r='^androidx\.lifecycle\.(ktx|runtime|viewmodel\.ktx|viewmodel\.savedstate)$'
# com.umeng.umzid: the Umeng SDK's R package, which its stand-in (stubs/) has no AAR for
pkgs+=(com.umeng.umzid)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -Ev "$own_r" | paste -sd: -)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

cat > "$TEST_CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "aapt: ${#main_aars[@]} AARs, ${#pkgs[@]} library R packages -> $OUT/resources.ap_"
