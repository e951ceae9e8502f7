#!/usr/bin/env bash
# Does for Maven what Android's Gradle plugin would: puts each unpacked AAR's classes on the
# class path (target/classes) with their service registrations (target/aar-services), makes R for
# the app and its libraries with Debian's aapt, packages the resources, and tells Robolectric where
# they are (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res" "$target/test-classes/com/android/tools"

packages=()
res_args=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name/
  if [ ! "$target/aar-res/$name.stamp" -nt "$aar" ]; then
    rm -rf "$dir"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      rm -rf "$target/aar-res/$name"; cp -r "$dir/res" "$target/aar-res/$name"
      # resources for APIs newer than the framework that aapt links against (29) are left out
      find "$target/aar-res/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
      python3 "$base/build/fix-res.py" "$target/aar-res/$name"
    fi
    touch "$target/aar-res/$name.stamp"
  fi
  [ -d "$target/aar-res/$name" ] && res_args+=(-S "$target/aar-res/$name")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# the libraries' service registrations (META-INF/services), same-named files joined, on the test
# class path (surefire's additionalClasspathElements), as Android's build merges Java resources
rm -rf "$target/aar-services"; mkdir -p "$target/aar-services/META-INF/services"
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  for svc in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    { unzip -p "$jar" "$svc"; echo; } >> "$target/aar-services/$svc"
  done
done

extra=$(printf '%s:' com.search.gurbani "${packages[@]}"); extra=${extra%:}
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.search.gurbani.ui
PROPS
