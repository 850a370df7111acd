#!/usr/bin/env bash
# Starts MariaDB, the stand-in server and ECMS on http://localhost:8080/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -q -B compile
bash scripts/standin.sh
exec mvn -B jetty:run
