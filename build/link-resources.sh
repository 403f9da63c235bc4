#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars: their classes go to
# TARGET/classes (Maven puts no AAR on a class path), and aapt links the app's resources with
# theirs into TARGET/resources.ap_, the table that Robolectric loads, writing an R.java for each
# package into R_SOURCES. The app's own R.java is hand-written in src/main/java and stays.
# Usage: link-resources.sh TARGET FRAMEWORK_RES_APK R_SOURCES
set -euo pipefail
target=$1 framework=$2 rsources=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$rsources"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] || continue
    # aapt v1 reads only the long form of an id declaration.
    find "$dir/res" -name '*.xml' -path '*/values*' \
        -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$rsources" --extra-packages "$extra" -F "$target/resources.ap_"
rm -f "$rsources/com/example/jumpingjoe/R.java"
