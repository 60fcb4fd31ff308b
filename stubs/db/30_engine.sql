-- Stand-in for the databases the engine joins from EPL (nagios, netlog: CEPProvider's
-- validation query "select 1 from <testtable> limit 1" needs a row) and the database of the
-- alerts table (sa; the table's DDL ships with the cassandra module). User sa, password sa.
-- Loaded by stubs/db/mariadb.sh, see stubs/README.md.
CREATE DATABASE IF NOT EXISTS nagios;
CREATE TABLE IF NOT EXISTS nagios.hosts (
	host_name VARCHAR(255) NOT NULL PRIMARY KEY,
	state INT NOT NULL DEFAULT 0
);
INSERT IGNORE INTO nagios.hosts VALUES ('localhost', 0);

CREATE DATABASE IF NOT EXISTS netlog;
CREATE TABLE IF NOT EXISTS netlog.devices (
	name VARCHAR(255) NOT NULL PRIMARY KEY
);
INSERT IGNORE INTO netlog.devices VALUES ('localhost');

CREATE DATABASE IF NOT EXISTS sa;

CREATE USER IF NOT EXISTS 'sa'@'%' IDENTIFIED BY 'sa';
CREATE USER IF NOT EXISTS 'sa'@'localhost' IDENTIFIED BY 'sa';
GRANT ALL ON nagios.* TO 'sa'@'%';
GRANT ALL ON nagios.* TO 'sa'@'localhost';
GRANT ALL ON netlog.* TO 'sa'@'%';
GRANT ALL ON netlog.* TO 'sa'@'localhost';
GRANT ALL ON sa.* TO 'sa'@'%';
GRANT ALL ON sa.* TO 'sa'@'localhost';
