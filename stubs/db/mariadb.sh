#!/bin/bash
# Stand-in for the archive servers (Oracle, the network monitor's MySQL): brings up Debian's
# MariaDB on 127.0.0.1:3306 and loads stubs/db/*.sql (see stubs/README.md). Run as root;
# installs mariadb-server when missing, starts the server without systemd when it does not
# answer, points netmon-db.example at 127.0.0.1 in /etc/hosts. Safe to run again.
set -e
here=$(cd "$(dirname "$0")" && pwd)

if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

grep -q '[[:space:]]netmon-db\.example\([[:space:]]\|$\)' /etc/hosts || echo "127.0.0.1 netmon-db.example" >> /etc/hosts

if ! mariadb-admin --protocol=tcp -h 127.0.0.1 -P 3306 ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	setsid /usr/sbin/mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 \
		</dev/null >>/var/log/mariadb-standin.log 2>&1 &
	for i in $(seq 60); do
		mariadb-admin --protocol=tcp -h 127.0.0.1 -P 3306 ping >/dev/null 2>&1 && break
		sleep 1
	done
	mariadb-admin --protocol=tcp -h 127.0.0.1 -P 3306 ping >/dev/null 2>&1 || {
		echo "mariadb.sh: MariaDB does not answer on 127.0.0.1:3306, see /var/log/mariadb-standin.log" >&2
		exit 1
	}
fi

for f in "$here"/*.sql; do
	mariadb < "$f"
done
echo "mariadb.sh: MariaDB up on 127.0.0.1:3306 with $(cd "$here" && echo *.sql)"
