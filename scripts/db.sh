#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it without systemd and creates the ECMS database and
# its user. Safe to run again.
set -euo pipefail

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mysqladmin --protocol=socket -uroot status >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	(mysqld_safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for _ in $(seq 1 60); do
		mysqladmin --protocol=socket -uroot status >/dev/null 2>&1 && break
		sleep 1
	done
fi

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS ecms DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS ecms_test DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ecms'@'127.0.0.1' IDENTIFIED BY 'ecms';
CREATE USER IF NOT EXISTS 'ecms'@'localhost' IDENTIFIED BY 'ecms';
GRANT ALL PRIVILEGES ON ecms.* TO 'ecms'@'127.0.0.1';
GRANT ALL PRIVILEGES ON ecms.* TO 'ecms'@'localhost';
GRANT ALL PRIVILEGES ON ecms_test.* TO 'ecms'@'127.0.0.1';
GRANT ALL PRIVILEGES ON ecms_test.* TO 'ecms'@'localhost';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is up: databases ecms and ecms_test (for the tests), user ecms"
