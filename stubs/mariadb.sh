#!/usr/bin/env bash
# Stand-in for the SQL Server: starts Debian's MariaDB (package mariadb-server) on 127.0.0.1:3306, creates
# the user of orcamento.properties (rights on the databases orcamento*) and loads the schema and seed rows
# into the database named by $1 (default: orcamento).
set -euo pipefail
cd "$(dirname "$0")/.."
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo -n"
BANCO="${1:-orcamento}"
$SUDO mariadb-admin ping >/dev/null 2>&1 || $SUDO service mariadb start </dev/null
$SUDO mariadb <<SQL
CREATE USER IF NOT EXISTS 'orcamento'@'localhost' IDENTIFIED BY 'orcamento';
CREATE USER IF NOT EXISTS 'orcamento'@'127.0.0.1' IDENTIFIED BY 'orcamento';
GRANT ALL ON \`orcamento%\`.* TO 'orcamento'@'localhost';
GRANT ALL ON \`orcamento%\`.* TO 'orcamento'@'127.0.0.1';
CREATE DATABASE IF NOT EXISTS \`$BANCO\`;
SQL
$SUDO mariadb "$BANCO" < app/src/main/resources/sql/orcamento.sql
