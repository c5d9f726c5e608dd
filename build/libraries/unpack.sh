#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied to DIR/<artifact>/library.aar, so that the
# app finds its classes.jar (and libs/*.jar) at the system paths it names.
set -euo pipefail
for aar in "$1"/*/library.aar "$1"/test/*/library.aar; do
  dir=$(dirname "$aar")
  [ -f "$dir/AndroidManifest.xml" ] || unzip -q -o "$aar" -d "$dir"
  rm "$aar"
  [ -f "$dir/classes.jar" ] || (cd "$dir" && zip -q classes.jar AndroidManifest.xml)
done
