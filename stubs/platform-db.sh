#!/usr/bin/env bash
# Stand-in for the bot platform's database server: starts a local MariaDB server (Debian's
# mariadb-server) on 127.0.0.1:3307 with its data in a folder of its own, or reuses the one that is
# already up there, then creates the database and user that application.properties names and loads
# stubs/platform-schema.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=${PLATFORM_DB_DIR:-/tmp/urt-platform-db}
me=$(id -un)
client=(--socket="$data/mysqld.sock" --user="$me")

if ! mariadb-admin "${client[@]}" ping >/dev/null 2>&1; then
    if [ ! -d "$data/mysql" ]; then
        mkdir -p "$data"
        mariadb-install-db --no-defaults --datadir="$data" --user="$me" --skip-test-db >"$data/install.log" 2>&1
    fi
    setsid mariadbd --no-defaults --datadir="$data" --socket="$data/mysqld.sock" \
        --pid-file="$data/mysqld.pid" --bind-address=127.0.0.1 --port=3307 --user="$me" \
        --log-error="$data/error.log" </dev/null >/dev/null 2>&1 &
    for _ in $(seq 60); do
        mariadb-admin "${client[@]}" ping >/dev/null 2>&1 && break
        sleep 1
    done
    mariadb-admin "${client[@]}" ping >/dev/null || { cat "$data/error.log"; exit 1; }
fi

mariadb "${client[@]}" <<SQL
create database if not exists platform;
create user if not exists 'urt'@'%' identified by 'urt';
grant all on platform.* to 'urt'@'%';
SQL
mariadb "${client[@]}" platform <"$here/platform-schema.sql"
echo "platform database stand-in is up on 127.0.0.1:3307 (data in $data)"
