#!/usr/bin/env bash
# Compiles the work tree in a private copy (/tmp/try-NAME), so that several people can check at once.
# Usage: build/try.sh NAME [EXCLUDES] [MAVEN GOALS...]   EXCLUDES: ant patterns, comma separated ("-": the pom's).
set -uo pipefail
src=$(cd "$(dirname "$0")/.." && pwd)
name=${1:?name}; shift
dst=/tmp/try-$name
mkdir -p "$dst"
rsync -a --delete --exclude target --exclude .git "$src"/ "$dst"/
args=()
if [ $# -gt 0 ]; then [ "$1" = - ] || args+=("-Dbuild.excludes=$1"); shift; fi
goals=("$@"); [ ${#goals[@]} -gt 0 ] || goals=(compile)
cd "$dst" && mvn -o -q -B "${args[@]}" "${goals[@]}" 2>&1 | grep -vE '^\[(0m|INFO)' | sed "s|$dst/target/build-src/|src/main/java/|g"
