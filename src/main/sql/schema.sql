-- Tables that freedb-insert.sql inserts into; the same file serves PostgreSQL and MariaDB.
-- No keys: one disc id can stand in several genre folders, and any value can be empty.
CREATE TABLE albums
(
	discid	TEXT,
	dtitle	TEXT,
	dyear	TEXT,
	dgenre	TEXT,
	extd	TEXT
);

CREATE TABLE tracks
(
	fkey			TEXT,
	track_number	INTEGER,
	track_name		TEXT,
	track_info		TEXT
);
