#!/usr/bin/env bash
# Prepares the Android parts Maven cannot: unpacks the AARs that Maven resolved (their classes into
# target/classes, test-only ones into target/test-classes) and runs Debian's aapt over the app's and the
# libraries' resources, making the R classes and target/resources.ap_ that Robolectric loads.
# Arguments: the base directory, then the files listing the compile and the test AARs (path-separated).
set -euo pipefail
base=$1; compile_list=$2; test_list=$3
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
unpack() { # aar, destination of its classes
  local aar=$1 dest=$2 dir
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  return 0
}
IFS=: read -r -a compile_aars < <(cat "$compile_list"; echo)
for aar in "${compile_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/classes"; done
IFS=: read -r -a test_aars < <(cat "$test_list"; echo)
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  case ":$(cat "$compile_list"):" in *":$aar:"*) ;; *) unpack "$aar" "$target/test-classes";; esac
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.creator.unicornisland' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
