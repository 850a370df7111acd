#!/usr/bin/env bash
# Builds ECMS and runs all tests: starts MariaDB and the stand-in server first.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -q -B compile
bash scripts/standin.sh
mvn -B test
