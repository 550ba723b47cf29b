#!/usr/bin/env bash
# Installs and starts, on this machine (loopback only), what the program talks to:
# MariaDB from Debian's packages; s3proxy, the stand-in for MinIO; and server.py, the stand-in
# for the outpatient service, the center service and the cloud printer API.
# Run as root; running it again leaves what already runs alone.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p data/s3/checkup

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
    for _ in $(seq 120); do up "$1" && return; sleep 1; done
    echo "nothing answers on port $1" >&2; exit 1
}

if ! up 3306; then
    command -v mariadbd >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
    service mariadb start
fi
wait_for 3306
mariadb -e "CREATE DATABASE IF NOT EXISTS eltavel;
    CREATE USER IF NOT EXISTS 'eltavel'@'%' IDENTIFIED BY 'eltavel';
    GRANT ALL ON eltavel.* TO 'eltavel'@'%';"

if ! up 9000; then
    jar=data/s3proxy-2.6.0-jar-with-dependencies.jar
    [ -f "$jar" ] || mvn -B -q dependency:copy -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=data
    nohup java -jar "$jar" --properties s3proxy.conf >data/s3proxy.log 2>&1 &
fi
if ! up 9100; then
    nohup python3 server.py >data/server.log 2>&1 &
fi
wait_for 9000
wait_for 9100
