#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class paths and runs Debian's
# aapt (v1) over the app's and the libraries' resources: R classes and the resource APK.
# Arguments: main AARs in Maven's resolution order (':'-separated), all test-scope AARs, the
# framework-res.apk to link against. Run from the project folder (Maven's antrun does).
set -euo pipefail
main_aars="$1"; test_aars="$2"; framework="$3"
target=target; aar_dir=$target/aar
mkdir -p "$aar_dir" $target/classes $target/test-classes $target/generated-sources/r

unpack() { # AAR path -> its folder under target/aar
    local dir=$aar_dir/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects <id name="x"/> and a format on an android: attr in a declare-styleable.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]+" name="(android:[^"]+)"#<attr name="\1"#g' {} +
            # cropper's sample theme AppBaseTheme would replace QMUI's theme of that name.
            case "$dir" in *cropper*) rm -rf "$dir/res/values-v11" "$dir/res/values-v14";; esac
        fi
    fi
    echo "$dir"
}

classes_into() { # folder, class output folder
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}

res_args=(); packages=()
IFS=':' read -ra mains <<< "$main_aars"
for aar in "${mains[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar")
    classes_into "$dir" $target/classes
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

IFS=':' read -ra tests <<< "$test_aars"
for aar in "${tests[@]}"; do
    [ -n "$aar" ] || continue
    case ":$main_aars:" in *":$aar:"*) continue;; esac
    classes_into "$(unpack "$aar")" $target/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J $target/generated-sources/r \
    --extra-packages "$extra" -F $target/app-resources.ap_
