#!/usr/bin/env bash
# Build step run by Maven (generate-sources): explodes the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the main (or, for test-only AARs, the test) classpath, and
# compiles the app's and the AARs' resources with Debian's aapt into target/resources.ap_, which
# Robolectric reads. The library R classes go to target/generated-sources/r; the app's R stays the
# committed src/main/java/ch/haben/webcams/anniviers/R.java, its ids pinned by res/values/public.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/assets"

res_args=()
packages=()
for aar in "$t"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    if [[ -e "$t/aars/main/$name.aar" ]]; then classes="$t/classes"; else classes="$t/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    [[ $classes == "$t/classes" ]] || continue
    if [[ -n $(ls -A "$dir/res" 2>/dev/null) ]]; then
        # aapt v1 refuses <id name=".."/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_"
rm "$t/generated-sources/r/ch/haben/webcams/anniviers/R.java"
