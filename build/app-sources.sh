#!/usr/bin/env bash
# Copies src/main/java to $2, less the files that README.md lists under "Files out of the build".
set -euo pipefail
BASEDIR=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"; cp -r "$BASEDIR/src/main/java/." "$OUT/"
sed -n '/^## Files out of the build/,/^## /s/^- `\([^`]*\)`.*/\1/p' "$BASEDIR/README.md" | while read -r f; do
  [ -e "$OUT/$f" ] || { echo "README lists $f, which is not in src/main/java" >&2; exit 1; }
  rm -rf "${OUT:?}/$f"
done
