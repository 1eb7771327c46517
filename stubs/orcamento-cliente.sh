#!/usr/bin/env bash
# Starts the pharmacy client with what it needs from stubs/: MariaDB on 127.0.0.1 with the schema and seed rows
# (mariadb.sh; database $1, default orcamento) and the CEP stand-in server (standin.cep.ServidorCep) on port 8092.
set -euo pipefail
cd "$(dirname "$0")/.."
BANCO="${1:-orcamento}"
bash stubs/mariadb.sh "$BANCO"
# install: the relocated jars that the client compiles against are put into ~/.m2 on a clean checkout too.
mvn -B -q -pl app -am install dependency:build-classpath -Dmaven.test.skip=true -Dmdep.outputFile=target/classpath.txt </dev/null
CP="app/target/classes:$(cat app/target/classpath.txt)"
java -cp "$CP" standin.cep.ServidorCep 8092 &
CEP=$!
trap 'kill $CEP' EXIT
java -cp "$CP" -Ddb.url="jdbc:sqlserver://127.0.0.1:3306;databaseName=$BANCO" br.zenrotec.orcamento.client.Principal
