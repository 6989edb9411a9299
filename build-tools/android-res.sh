#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that Maven copied to target/aars, puts their classes on the
# class path and compiles the app's resources with theirs into R classes and target/android/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
jar_into() { unzip -qo "$1" -d "$2" -x META-INF/MANIFEST.MF 2>/dev/null || [ $? -eq 11 ]; } # 11: nothing to exclude
unpack() { # $1: folder of .aar files, $2: where their classes go
  local aar name
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$1/$name" && mkdir -p "$1/$name" "$2"
    unzip -qo "$aar" -d "$1/$name"
    [ ! -f "$1/$name/classes.jar" ] || jar_into "$1/$name/classes.jar" "$2"
    for jar in "$1/$name"/libs/*.jar; do [ ! -e "$jar" ] || jar_into "$jar" "$2"; done
  done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes

res_args=() packages=()
for dir in $T/aars/main/*/; do
  [ -d "$dir/res" ] || continue
  # aapt v1 rewrites: <id> tags, redefined android: attrs, forward @id references
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/generated-sources/aapt $T/android
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/aapt -F $T/android/resources.ap_
