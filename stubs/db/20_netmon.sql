-- Stand-in for the network monitor database (es) that reader/ConfigReader.connectedHost reads
-- through jdbc:mysql://netmon-db.example/es as user ronly; loaded by stubs/db/mariadb.sh,
-- which points netmon-db.example at 127.0.0.1 in /etc/hosts. See stubs/README.md.
CREATE DATABASE IF NOT EXISTS es;

CREATE TABLE IF NOT EXISTS es.core_device (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);

-- one row per cable: the device's interface and the device at its other end
CREATE TABLE IF NOT EXISTS es.core_interface (
	id INT NOT NULL PRIMARY KEY,
	device_id INT NOT NULL,
	peer_device VARCHAR(255)
);

CREATE USER IF NOT EXISTS 'ronly'@'%' IDENTIFIED BY '<password>';
CREATE USER IF NOT EXISTS 'ronly'@'localhost' IDENTIFIED BY '<password>';
GRANT SELECT ON es.* TO 'ronly'@'%';
GRANT SELECT ON es.* TO 'ronly'@'localhost';
