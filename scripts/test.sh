#!/usr/bin/env bash
# Builds ECMS and runs all tests: starts MariaDB and the stand-in server first.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
# each run starts on an empty test database
mysql -uroot -e "DROP DATABASE IF EXISTS ecms_test; CREATE DATABASE ecms_test DEFAULT CHARACTER SET utf8mb4"
mvn -q -B compile
bash scripts/standin.sh
mvn -B test
